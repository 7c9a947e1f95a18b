/*
 * Adds channel lifecycle logging on top of Netty's debug-level LoggingHandler. Each override first
 * calls super, which does the LoggingHandler's own logging and passes the event on along the
 * pipeline. It then logs the channel's short id through DMLog.
 */
package com.motorola.cn.migrate.newdevice.network

import com.motorola.cn.migrate.universal.DMLog

import io.netty.channel.ChannelHandlerContext
import io.netty.handler.logging.LogLevel
import io.netty.handler.logging.LoggingHandler
import io.netty.handler.timeout.IdleState
import io.netty.handler.timeout.IdleStateEvent

class ChannelStateLogger : LoggingHandler(LogLevel.DEBUG) {

    companion object {
        const val TAG = "ChannelStateLogger"
    }

    override fun channelActive(ctx: ChannelHandlerContext?) {
        super.channelActive(ctx)
        val channelID = ctx?.channel()?.id()?.asShortText()
        DMLog.d(TAG, "Channel ACTIVE - $channelID")
    }


    override fun channelInactive(ctx: ChannelHandlerContext?) {
        super.channelInactive(ctx)
        val channelID = ctx?.channel()?.id()?.asShortText()
        DMLog.d(TAG, "Channel INACTIVE - $channelID")
    }

    override fun userEventTriggered(ctx: ChannelHandlerContext?, evt: Any?) {
        super.userEventTriggered(ctx, evt)

        // Only all-idle events are logged; reader-idle and writer-idle events pass through without
        // a DMLog entry.
        if (evt is IdleStateEvent && evt.state() == IdleState.ALL_IDLE) {
            ctx?.let {
                val channelID = it.channel().id().asShortText()
                DMLog.d(TAG, "Channel IDLE - $channelID")
            }
        }
    }

    override fun exceptionCaught(ctx: ChannelHandlerContext?, cause: Throwable?) {
        super.exceptionCaught(ctx, cause)
        // With a null context the id prints as null, and the stack trace still goes to standard
        // error.
        val channelID = ctx?.channel()?.id()?.asShortText()
        DMLog.e(TAG, "Channel $channelID exception: ${cause?.message}")
        cause?.printStackTrace()
    }
}
