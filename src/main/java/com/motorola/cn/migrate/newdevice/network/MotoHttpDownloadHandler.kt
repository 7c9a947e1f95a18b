/*
 * Routes inbound HTTP traffic on a Netty pipeline and answers POST requests to "/download" itself.
 * channelRead first passes WebSocket upgrades and "/upload" requests, with their following content
 * chunks, down the pipeline. channelRead0 forwards any other URI the same way. For "/download" it
 * feeds the body into a form decoder, and when the last chunk arrives it hands the "name" and
 * "type" fields to ServerMessageManager.acceptDownloadRequest, or sends an error reply that closes
 * the connection. The boolean flags carry state from a request head to its chunks, so they assume
 * those chunks follow it in order on this handler instance.
 */
package com.motorola.cn.migrate.newdevice.network

import com.motorola.cn.devicemigration.brcommon.CommLog
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.DefaultHttpRequest
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpContent
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpObject
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.LastHttpContent
import io.netty.handler.codec.http.multipart.Attribute
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder
import io.netty.util.ReferenceCountUtil
import java.io.IOException
import java.nio.charset.StandardCharsets

class MotoHttpDownloadHandler(private val serverMsgManager: ServerMessageManager): SimpleChannelInboundHandler<HttpObject>() {

    companion object {
        const val TAG = "MotoHttpDownloadHandler"
    }

    /**
     * Holds the decoder for a "/download" body between the request head and its last chunk. It is
     * null when no download body is being decoded, so stray content chunks match no branch in
     * channelRead0 and are only released.
     */
    var decoder: HttpPostRequestDecoder? = null

    private var isWebSocket = false
    private var isUpload = false
    /**
     * Set while a request other than "/download" is being forwarded by channelRead0; its content
     * chunks follow it until LastHttpContent clears the flag.
     */
    private var isForwarded = false

    // WebSocket and upload traffic is passed on untouched; everything else is handled here.
    @Throws(Exception::class)
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        // Messages that are not HttpObject skip all flag logic and go to the next handler without
        // being released here.
        if (acceptInboundMessage(msg)) {
            try {
                if (msg is HttpObject) {
                    if (msg is HttpRequest) {
                        // The flags are recomputed on each request head. The WebSocket check runs
                        // first, so a "/upload" request that also asks for a WebSocket upgrade is
                        // forwarded as WebSocket traffic.
                        isWebSocket = isWebSocketRequest(msg)
                        if (isWebSocket) {
                            ctx!!.fireChannelRead(ReferenceCountUtil.retain(msg))
                            return
                        }
                        isUpload = isUploadRequest(msg)
                        if (isUpload) {
                            ctx!!.fireChannelRead(ReferenceCountUtil.retain(msg))
                            return
                        }
                    } else if (msg is LastHttpContent) {
                        if (isWebSocket) {
                            ctx!!.fireChannelRead(ReferenceCountUtil.retain(msg))
                            isWebSocket = false
                            return
                        }
                        if (isUpload) {
                            ctx!!.fireChannelRead(ReferenceCountUtil.retain(msg))
                            isUpload = false
                            return
                        }
                    } else {
                        if (isWebSocket) {
                            ctx!!.fireChannelRead(ReferenceCountUtil.retain(msg))
                            return
                        }
                        if (isUpload) {
                            ctx!!.fireChannelRead(ReferenceCountUtil.retain(msg))
                            return
                        }
                    }
                    // Because channelRead is overridden, SimpleChannelInboundHandler's own release
                    // never runs, and channelRead0 is reached only through this call.
                    if(!isWebSocket && !isUpload && ctx != null) {
                        channelRead0(ctx, msg)
                    }
                }
            } finally {
                // Release always runs here. Messages forwarded with fireChannelRead were retained
                // first, so downstream handlers keep their own reference.
                ReferenceCountUtil.release(msg)
            }
        } else {
            ctx!!.fireChannelRead(msg)
        }
    }

    @Throws(IOException::class)
    override fun channelRead0(ctx: ChannelHandlerContext, httpData: HttpObject) {
        CommLog.d(TAG, "MotoHttpDownloadHandler called !!! data = $httpData")
        if (httpData is HttpRequest) {
            CommLog.d(TAG, "MotoHttpDownloadHandler called !!! uri = ${httpData.uri()}")
            // Any other URI is forwarded so a later handler can answer it. No decoder is created
            // in that case; its content chunks are forwarded as well.
            if (httpData.uri() != "/download") {
                isForwarded = true
                ctx.fireChannelRead(ReferenceCountUtil.retain(httpData))
                return
            }
            // Clearing the flag here stops one left over from an earlier forwarded request from
            // diverting this request's chunks.
            isForwarded = false
            val request = httpData as DefaultHttpRequest
            CommLog.d(TAG, "Get data from server !!")

            // A failed decode or a non-POST method gets an error reply, and no new decoder is
            // created. Chunks that still arrive are then only released.
            if (!request.decoderResult().isSuccess()) {
                sendError(ctx, HttpResponseStatus.BAD_REQUEST)
                return
            }
            if (request.method() != HttpMethod.POST) {
                sendError(ctx, HttpResponseStatus.METHOD_NOT_ALLOWED)
                return
            }
            // Any decoder left by an unfinished earlier download is destroyed before it is
            // replaced, freeing the data it held.
            decoder?.destroy()
            decoder = HttpPostRequestDecoder(request)
        } else if ((httpData is HttpContent) && isForwarded) {
            ctx.fireChannelRead(ReferenceCountUtil.retain(httpData))
            if (httpData is LastHttpContent) isForwarded = false
        } else if ((httpData is HttpContent) && (decoder != null)) {
            // Each chunk is appended to the decoder; the fields are read only once the last chunk
            // is in.
            decoder?.offer(httpData)
            CommLog.d(TAG, "decode data")
            if (httpData is LastHttpContent) {
                var name = ""
                var type = ""
                // Every body entry is cast to Attribute, so the body is expected to hold plain
                // form fields. If a field name repeats, the later value wins; for example,
                // name=photos&type=image yields name "photos" and type "image".
                for (data in  decoder?.bodyHttpDatas!!) {
                    val attri = data as Attribute
                    when (attri.name) {
                        "name" -> name = attri.value
                        "type" -> type = attri.value
                    }
                }
                decoder?.destroy()
                decoder = null
                // A missing or empty name is refused with 403. A missing type leaves type empty
                // and is still passed on.
                if (name.isEmpty()) {
                    sendError(ctx, HttpResponseStatus.FORBIDDEN)
                    return
                }
                // The manager receives the live context, so it can reply on this same channel.
                serverMsgManager.acceptDownloadRequest(ctx, type, name)
            }
        }
    }

    /**
     * Replies with a plain-text "request failed" body under the given status. The CLOSE listener
     * shuts the channel once the write completes, so no further requests arrive on it.
     */
    private fun sendError(ctx: ChannelHandlerContext, status: HttpResponseStatus) {
        val response: FullHttpResponse =
            DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status)
        response.headers()[HttpHeaderNames.CONTENT_TYPE] = "text/plain; charset=UTF-8"
        response.content().writeCharSequence(
            "request failed", StandardCharsets.UTF_8)
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE)
    }

    private fun isWebSocketRequest(httpData: HttpRequest): Boolean {
        // The Upgrade header is compared with "websocket" by exact, case-sensitive string
        // equality, so a differently cased value is not treated as WebSocket.
        return httpData.headers().get(HttpHeaderNames.UPGRADE) == HttpHeaderValues.WEBSOCKET.toString()
    }

    private fun isUploadRequest(httpData: HttpRequest): Boolean {
        return httpData.uri() == "/upload"
    }

    @Throws(Exception::class)
    override fun exceptionCaught(ctx: ChannelHandlerContext?, cause: Throwable?) {
        // super passes the exception on to the next handler before it is logged.
        super.exceptionCaught(ctx, cause)
        CommLog.d(TAG, cause.toString())
    }

}
