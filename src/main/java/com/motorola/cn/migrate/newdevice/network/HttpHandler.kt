/*
 * Reads HTTP messages on one channel, decodes the multipart POST bodies of the requests a subclass
 * chooses to consume, and passes the result to HttpChannelManager. For each request head,
 * channelRead asks isConsumeData whether to consume it, and that flag decides what happens to the
 * content chunks that follow. Messages it does not consume go to later handlers unreleased.
 * Messages it consumes are decoded and then released. decode builds a new multipart decoder for
 * each head, offers it every chunk, and on the last chunk copies the form fields and the upload
 * into the request info. Subclasses get size and progress reports through the abstract hooks.
 */
package com.motorola.cn.migrate.newdevice.network

import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.MoverHttpRequestInfo
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpContent
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpObject
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.LastHttpContent
import io.netty.handler.codec.http.multipart.Attribute
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory
import io.netty.handler.codec.http.multipart.FileUpload
import io.netty.handler.codec.http.multipart.HttpPostMultipartRequestDecoder
import io.netty.handler.codec.http.multipart.InterfaceHttpData
import io.netty.util.CharsetUtil
import io.netty.util.ReferenceCountUtil
import java.nio.charset.StandardCharsets

abstract class HttpHandler(private val channelMgr: HttpChannelManager) :
    SimpleChannelInboundHandler<HttpObject>() {

    /**
     * Decoder for the current request; null before the first consumed head and after
     * channelInactive.
     */
    private var fullHttpDecoder: HttpPostMultipartRequestDecoder? = null
    /**
     * Passing true makes Netty keep every decoded attribute and upload on disk rather than in
     * memory.
     */
    private val factory = DefaultHttpDataFactory(true)

    private var requestInfo: MoverHttpRequestInfo? = null
    /**
     * Set on each request head and reused for every content chunk until the next head arrives.
     */
    private var isConsume = false

    /**
     * Overrides the base class's read so this handler can pass on messages it does not consume
     * without releasing them; release records whether this handler still owns msg.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
        if (ctx == null) return
        var release = true
        try {
            // Anything that is not an HttpObject goes on down the pipeline untouched.
            if (!acceptInboundMessage(msg)) {
                ctx.fireChannelRead(msg)
                release = false
                return
            }

            val msgBody: HttpObject = msg as HttpObject
            if (msgBody is HttpRequest) {
                // The consume decision is made once per request head and then applies to that
                // request's body chunks.
                isConsume = isConsumeData(ctx, msgBody)
                if (!isConsume) {
                    ctx.fireChannelRead(msg)
                    release = false
                    return
                }
            } else if (msgBody is LastHttpContent) {
                if (!isConsume) {
                    ctx.fireChannelRead(msg)
                    release = false
                    isConsume = false
                    return
                }
            } else {
                if (!isConsume) {
                    ctx.fireChannelRead(msg)
                    release = false
                    return
                }
            }
            if (isConsume) {
                channelRead0(ctx, msgBody)
            }
        } finally {
            // Forwarded messages belong to the next handler, so only messages this handler
            // consumed are released here.
            if (release) {
                // release当前消息
                ReferenceCountUtil.release(msg)
            }
        }
    }

    override fun channelRead0(ctx: ChannelHandlerContext, httpData: HttpObject) {
        decode(ctx, httpData)
    }

    override fun channelInactive(ctx: ChannelHandlerContext) {
        // Releases whatever the decoder still holds when the connection closes mid-request.
        fullHttpDecoder?.destroy()
        fullHttpDecoder = null
        super.channelInactive(ctx)
    }

    private fun decode(ctx: ChannelHandlerContext, httpData: HttpObject) {
        when (httpData) {
            is HttpRequest -> {// http请求head
                // A new decoder is built for each request head; the previous one is destroyed
                // before it is replaced.
                fullHttpDecoder?.destroy()
                fullHttpDecoder = HttpPostMultipartRequestDecoder(factory, httpData, CharsetUtil.UTF_8)
                requestInfo = MoverHttpRequestInfo().also {
                    it.requestUri = httpData.uri()
                    // A missing Content-Length falls back to "0", giving 0; a header of "1048576"
                    // gives 1048576L.
                    it.contentLen = httpData.headers()[HttpHeaderNames.CONTENT_LENGTH, "0"].toLong()
                }
                // Reported once per consumed head, before any body chunk reaches postDataLength.
                postContentLength(requestInfo?.contentLen?:0)
            }

            is HttpContent -> { // http请求body
                // Runs for every chunk, the last one included, even when no decoder exists.
                postDataLength(httpData)
                fullHttpDecoder?.let { decoder ->
                    // add数据进decoder
                    try {
                        decoder.offer(httpData)
                    } catch (e: Exception) {
                        // A failed offer is only logged, so on the last chunk the fields decoded
                        // up to that point are still handed on.
                        DMLog.e(getTag(), "Offering httpContent error : ${e.message}")
                    }
                    // 如果read完毕
                    if (httpData is LastHttpContent) {
                        // 获取表单属性
                        decoder.bodyHttpDatas.forEach {
                            // Fields with other names are ignored, and a repeated name overwrites
                            // the earlier value.
                            when (it.httpDataType) {
                                // body内容
                                InterfaceHttpData.HttpDataType.Attribute -> {
                                    val attribute = it as Attribute
                                    when (attribute.name) {
                                        "filePath" -> {
                                            requestInfo?.fullPath = attribute.value
                                        }

                                        "name" -> {
                                            requestInfo?.downloadName = attribute.value
                                        }

                                        "type" -> {
                                            requestInfo?.downloadType = attribute.value
                                        }

                                        "dlCategory" -> {
                                            requestInfo?.dlCategory = attribute.value
                                        }

                                        "dataCategory" -> {
                                            // The value must equal a FileCategory constant name
                                            // exactly; an unknown value leaves fileCategory
                                            // unchanged.
                                            FileCategory.values().firstOrNull { file ->
                                                file.name == attribute.value
                                            }?.let { fileCate ->
                                                requestInfo?.fileCategory = fileCate
                                            }
                                        }
                                    }
                                }
                                // body的file对象
                                InterfaceHttpData.HttpDataType.FileUpload -> {
                                    val upload = it as FileUpload
                                    // Only one upload is kept, so with several parts the last one
                                    // decoded wins.
                                    requestInfo?.fileUpload = upload
                                    requestInfo?.fileName = upload.filename
                                }
                                else -> DMLog.w(getTag(), "Data not care about")
                            }
                        }
                        // The hand-off happens only on the last chunk; requestInfo is not cleared
                        // and is replaced at the next head.
                        requestInfo?.let {reqInfo ->
                            channelMgr.acceptHttpRequest(ctx, reqInfo)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a plain-text error and closes the connection once the write completes.
     */
    protected fun sendError(ctx: ChannelHandlerContext, status: HttpResponseStatus) {
        val response: FullHttpResponse = DefaultFullHttpResponse(
            HttpVersion.HTTP_1_1,
            status
        )
        response
            .content()
            .writeCharSequence("Request failed", StandardCharsets.UTF_8)

        response.headers()[HttpHeaderNames.CONTENT_TYPE] = "text/plain; charset=UTF-8"
        response
            .headers()[HttpHeaderNames.CONTENT_LENGTH] = response.content().readableBytes()

        ctx
            .writeAndFlush(response)
            .addListener(ChannelFutureListener.CLOSE)
    }

    /**
     * Receives the Content-Length of each consumed request head.
     */
    abstract fun postContentLength(len: Long)
    /**
     * Called with each body chunk, e.g. for progress tracking.
     */
    abstract fun postDataLength(httpData: HttpContent)
    /**
     * Returning false makes this handler forward the request and its chunks to later handlers.
     */
    abstract fun isConsumeData(ctx: ChannelHandlerContext, httpData: HttpRequest): Boolean
    abstract fun getTag(): String
}
