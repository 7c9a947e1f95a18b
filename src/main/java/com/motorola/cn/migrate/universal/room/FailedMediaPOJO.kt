/*
 * Pairs an id and a path with an integer error code, defaulting to ErrorType.NOT_HANDLED.
 */
package com.motorola.cn.migrate.universal.room

data class FailedMediaPOJO(
    val id: Int,
    val path: String,
    var errorType: Int = ErrorType.NOT_HANDLED.value
)
