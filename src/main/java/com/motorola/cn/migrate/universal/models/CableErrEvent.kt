/*
 * Immutable record of an error code, message and source string, compared by all three.
 */
package com.motorola.cn.migrate.universal.models

data class CableErrEvent(
    val errCode: Int,
    val errMsg: String,
    val source: String
)
