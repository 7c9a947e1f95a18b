package com.motorola.cn.migrate.universal.message

/**
 * SocketFrame
 *
 * 描述: Helper model to transmit data
 */

data class SocketFrame (
    val frameType: String,
    val actionType: String,
    val id: Long,
    val extra: String?
)
