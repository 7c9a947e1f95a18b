/*
 * Immutable message record whose optional extra text defaults to null when omitted.
 */
package com.motorola.cn.migrate.universal.model

import com.motorola.cn.migrate.universal.message.ActionName

data class NetMessage(val msgType: String, val actionName: ActionName, val id: Long, val extra: String? = null)
