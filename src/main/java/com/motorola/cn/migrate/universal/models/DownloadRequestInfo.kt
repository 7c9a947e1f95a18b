/*
 * Immutable request description made of an Int type code plus name and category strings.
 */
package com.motorola.cn.migrate.universal.models

data class DownloadRequestInfo(
    val dlType: Int,
    val dlName: String,
    val dlCategory: String,
)
