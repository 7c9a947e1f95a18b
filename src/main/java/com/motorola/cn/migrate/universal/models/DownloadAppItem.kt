/*
 * Immutable app entry whose versionCode is kept as a String, not a number.
 */
package com.motorola.cn.migrate.universal.models

data class DownloadAppItem(
    val name: String,
    val packageName: String,
    val versionCode: String,
    val size: Long
)
