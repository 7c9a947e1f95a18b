/*
 * Holds the fields of FailedApkAndData except category, without any Room annotations.
 */
package com.motorola.cn.migrate.universal.room

data class FailedApkPOJO (
    val id: Int,
    val fileName: String,
    var isTransferred: Boolean = false,
    var errorType: Int = ErrorType.NOT_HANDLED.value,
    var isApplied: Boolean
)
