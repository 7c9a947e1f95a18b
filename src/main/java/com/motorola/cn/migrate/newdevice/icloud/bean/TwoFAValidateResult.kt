/*
 * Immutable pair of a session id and an scnt string.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

data class TwoFAValidateResult(
    val sessionId: String,
    val scnt: String
)
