/*
 * Counts HTTP body bytes and hands every non-WebSocket HTTP object to
 * ServerMessageManager.acceptHttpRequest. WebSocket upgrade requests and their chunks are retained
 * and passed down the pipeline instead. A flag set on the request head decides where the following
 * chunks go, and LastHttpContent clears it.
 */
package com.motorola.cn.migrate.newdevice.network

import com.motorola.cn.migrate.universal.DMLog
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.HttpContent
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpObject
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.LastHttpContent
import io.netty.util.ReferenceCountUtil

class MotoHttpPreHandler(private val serverMsgHandler: ServerMessageManager) : SimpleChannelInboundHandler<HttpObject>() {

    companion object {
        const val TAG = "MotoHttpHandler"
    }

    /**
     * True from a WebSocket request head until its LastHttpContent arrives.
     */
    private var isWebSocket = false

    override fun channelRead0(ctx: ChannelHandlerContext, httpData: HttpObject) {
        if (httpData is HttpRequest) {
            isWebSocket = isWebSocketRequest(httpData)
            if (isWebSocket) {
                // SimpleChannelInboundHandler releases the message after channelRead0 returns, so
                // forwarded messages are retained first. For the same reason, acceptHttpRequest
                // must retain any object it keeps past the call.
                ctx.fireChannelRead(ReferenceCountUtil.retain(httpData))
                return
            }
        } else if (httpData is LastHttpContent) {
            if (isWebSocket) {
                ctx.fireChannelRead(ReferenceCountUtil.retain(httpData))
                isWebSocket = false
                return
            }
        } else {
            if (isWebSocket) {
                ctx.fireChannelRead(ReferenceCountUtil.retain(httpData))
                return
            }
        }

        if (httpData is HttpContent) {
            // Only the readable bytes of content chunks, the last one included, are counted;
            // request heads add nothing. For example, chunks of 8192 and 100 bytes add 8292.
            serverMsgHandler.updateTransferred(httpData.content().readableBytes())
        }

        serverMsgHandler.acceptHttpRequest(ctx, httpData)
    }

    private fun isWebSocketRequest(httpData: HttpRequest): Boolean {
        return httpData.headers().get(HttpHeaderNames.UPGRADE) == HttpHeaderValues.WEBSOCKET.toString()
    }

    override fun channelInactive(ctx: ChannelHandlerContext?) {
        super.channelInactive(ctx)
        // After the inactive event is passed on, this logs at error level the channel's open and
        // active state and both of its addresses.
        DMLog.e(
            TAG,
            "${ctx?.channel()?.isOpen}, ${ctx?.channel()?.isActive}, ${ctx?.channel()?.localAddress()} ," +
                    "${ctx?.channel()?.remoteAddress()}"
        )
    }

    override fun exceptionCaught(ctx: ChannelHandlerContext?, cause: Throwable?) {
        super.exceptionCaught(ctx, cause)
        DMLog.e(TAG, "Failed: ${cause?.message}")
    }
}
