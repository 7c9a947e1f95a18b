/*
 * Immutable message holding a type string, an action, an id that defaults to zero, and optional
 * extra text.
 */
package com.motorola.cn.migrate.universal.models

import com.motorola.cn.migrate.universal.message.ActionName

data class NetMessage(
    val msgType: String,
    val actionName: ActionName,
    val id: Long = 0,
    val extra: String? = null
)
