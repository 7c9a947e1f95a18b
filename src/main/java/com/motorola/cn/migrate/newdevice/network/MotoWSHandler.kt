/*
 * Passes the text of each inbound WebSocket text frame, with its channel context, to WsChannelMgr;
 * the base class releases the frame afterwards.
 */
package com.motorola.cn.migrate.newdevice.network

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame

class MotoWSHandler(private val wsChMgr: WsChannelMgr) : SimpleChannelInboundHandler<TextWebSocketFrame>() {
    override fun channelRead0(ctx: ChannelHandlerContext, msg: TextWebSocketFrame) {
        wsChMgr.acceptSocketMessage(ctx, msg.text())
    }

    companion object {
        const val TAG = "MotoWSHandler"
    }
}
