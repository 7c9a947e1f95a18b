package com.motorola.cn.migrate.universal.message

import com.motorola.cn.migrate.universal.models.NetMessage

/**
 * This object construct the [NetMessage] to string message
 *
 * 描述: Format the NetMessage
 */

object NetMsgFormatter {
    fun formatNetMessage(netMsg: NetMessage): String {
        // Only extras that are not blank get the "?" suffix, for example "ack:UPLOAD_DATA:5" when
        // the extra is blank.
        val msg = if (netMsg.extra == null || netMsg.extra.isNullOrBlank()) {
            """
        ${netMsg.msgType}:${netMsg.actionName}:${netMsg.id}
      """.trimIndent().trim()
        } else {
            """
        ${netMsg.msgType}:${netMsg.actionName}:${netMsg.id}?${netMsg.extra}
      """.trimIndent().trim()
        }

        return msg
    }
}
