/*
 * Claims only POST requests to /upload on the Netty HTTP pipeline and reports body sizes to the
 * channel manager so it can track transfer progress.
 */
package com.motorola.cn.migrate.newdevice.network

import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.HttpContent
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus

class UploadHandler(channelMgr: HttpChannelManager) :
    HttpHandler(channelMgr) {

    private val channelMgr = channelMgr


    override fun postDataLength(httpData: HttpContent) {
        // A 4096-byte chunk adds 4096 to the transferred total.
        channelMgr.updateTransferred(httpData.content().readableBytes().toLong())
    }

    override fun postContentLength(len: Long) {
        channelMgr.updateCurrContentLen(len)
    }

    override fun isConsumeData(ctx: ChannelHandlerContext, httpData: HttpRequest): Boolean {
        // Exact match, so a URI with a query string such as /upload?id=1 is not claimed.
        val isUploadUri = httpData.uri() == "/upload"
        val isPost = httpData.method() == HttpMethod.POST
        // A GET to /upload gets a 405 reply and false; other URIs get false with no reply.
        if (isUploadUri && !isPost) {
            sendError(ctx, HttpResponseStatus.METHOD_NOT_ALLOWED)
        }

        return isUploadUri && isPost
    }


    companion object {
        const val TAG = "UploadHandler"
    }

    override fun getTag(): String {
        return TAG
    }
}
