/*
 * Holds an action's success flag and a message that defaults to a success text.
 */
package com.motorola.cn.migrate.universal.message

data class CommonResponseInfo(
    val success: Boolean,
    val message: String = "Action result success"
)
