/*
 * Holds an id, a file name, a transfer flag and an error code, defaulting to untransferred and not
 * handled.
 */
package com.motorola.cn.migrate.universal.room

data class ReportInfoPOJO (
    val id: Int,
    var isTransferred: Boolean = false,
    var errorType: Int = ErrorType.NOT_HANDLED.value,
    val fileName: String
)
