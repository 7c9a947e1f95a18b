/*
 * Pairs an id with a transfer flag and an integer error code that defaults to not handled.
 */
package com.motorola.cn.migrate.universal.room

data class FailedFilePOJO (
    val id: Int,
    var isTransferred: Boolean = false,
    var errorType: Int = ErrorType.NOT_HANDLED.value
)
