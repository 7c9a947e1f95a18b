/*
 * Immutable record pairing a category string with an Int count and Long size.
 */
package com.motorola.cn.migrate.universal.models

data class CableReportPOJO(
    val category: String,
    val count: Int,
    val size: Long
)
