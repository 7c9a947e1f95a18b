/*
 * Decides which HTTP requests this HttpHandler subclass takes: only POST requests whose URI is
 * exactly /download.
 */
package com.motorola.cn.migrate.newdevice.network

import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.HttpContent
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus

class DownloadHandler(channelMgr: HttpChannelManager) : HttpHandler(channelMgr) {
    companion object {
        const val TAG = "DownloadHandler"
    }

    override fun getTag(): String {
        return TAG
    }

    override fun isConsumeData(ctx: ChannelHandlerContext, httpData: HttpRequest): Boolean {
        // This is an exact string match, so a URI with a query string, such as /download?id=1,
        // does not match.
        val target = httpData.uri() == "/download"
        val migrateReq = httpData.method() == HttpMethod.POST

        // A request to the right path with the wrong method gets a 405 reply here, and the method
        // still returns false.
        if (target && !migrateReq) {
            val response = HttpResponseStatus.METHOD_NOT_ALLOWED
            sendError(ctx, response)
        }
        return target && migrateReq
    }

    override fun postDataLength(httpData: HttpContent) {
    }

    override fun postContentLength(len: Long) {
    }
}
