/*
 * Connects incoming HTTP requests to WirelessService. acceptHttpRequest remembers the request's
 * channel context and routes /upload and /download to the service, which can then answer through
 * the respond methods and report progress through the update methods. Only one context is held,
 * and each new request overwrites it, so responses go to the channel of the latest request. A
 * respond call made before any request has been accepted writes nothing. A file is sent as a
 * header, a chunked body and an empty last content, with progress and completion reported through
 * ProgressCB.
 */
package com.motorola.cn.migrate.newdevice.network

import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.MoverHttpRequestInfo

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelProgressiveFuture
import io.netty.channel.ChannelProgressiveFutureListener
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.DefaultHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.LastHttpContent
import io.netty.handler.stream.ChunkedFile

import java.io.File
import java.io.RandomAccessFile
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class HttpChannelManager(private val hostService: WirelessService) : CoroutineScope by MainScope() {
    companion object {
        const val TAG = "HttpChannelManager"
    }

    /**
     * Callers of respondFile implement this. onProgress receives the percentage of bytes sent, and
     * onComplete receives the sent file's path, not the download name.
     */
    interface ProgressCB {
        fun onComplete(fileName: String)
        fun onProgress(progress: Float)
    }

    private var ctx: ChannelHandlerContext? = null

    fun acceptHttpRequest(ctx: ChannelHandlerContext, requestInfo: MoverHttpRequestInfo) {
        // The context is stored before dispatch so the service's replies have a channel to write
        // to; even an unknown URI replaces the stored context.
        this.ctx = ctx
        when (requestInfo.requestUri) {
            "/upload" -> {
                hostService.onFileUploadRequest(this, requestInfo)
            }
            "/download" -> {
                hostService.onDownloadRequest(this, requestInfo)
            }
            else -> {
                DMLog.e(TAG, "Unknown URI : ${requestInfo.requestUri}")
            }
        }
    }

    fun updateTransferred(transferred: Long) {
        hostService.updateCurrentTransferred(transferred)
    }

    fun updateCurrContentLen(contentLen: Long) {
        hostService.updateCurrentContentLen(contentLen)
    }

    fun respondCharSequence(transferCompleteMsg: String, status: HttpResponseStatus) {
        // Plain-text response with the given status
        val response =
            DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1,
                status
            )

        response.content().writeCharSequence(transferCompleteMsg, StandardCharsets.UTF_8)
        response.headers()[HttpHeaderNames.CONTENT_TYPE] = "text/plain; charset=UTF-8"
        // Content-Length counts the UTF-8 bytes written, not the characters: the two-character
        // text 完成 is 6 bytes.
        response.headers()[HttpHeaderNames.CONTENT_LENGTH] = response.content().readableBytes()

        ctx?.writeAndFlush(response)
    }

    fun respondFile(downloadName: String, filePath: String, callback: ProgressCB) {
        val file = File(filePath)
        // The file check runs before the null-context check, so a missing file with no stored
        // context produces no response at all.
        if (!file.exists()) {
            DMLog.e(TAG, "File not exists, wont't send file")
            respondCharSequence("${file.path} not exists", HttpResponseStatus.NOT_FOUND)
            return
        }
        if (ctx == null) return
        try {
            val randomAccessFile = RandomAccessFile(file, "r")

            val response = DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK)
            response.headers()[HttpHeaderNames.CONTENT_TYPE] =
                HttpHeaderValues.APPLICATION_OCTET_STREAM
            response.headers()[HttpHeaderNames.CONTENT_LENGTH] = randomAccessFile.length()
            // URLEncoder uses form encoding, so a space becomes a plus sign: "my file.txt" is sent
            // as my+file.txt.
            val encodeName = URLEncoder.encode(downloadName, Charsets.UTF_8.name())
            response.headers()[HttpHeaderNames.CONTENT_DISPOSITION] =
                "attachment; filename=\"$encodeName\";"
            // write only queues the header and the body; nothing goes out until the final
            // writeAndFlush.
            ctx!!.write(response)
            ctx!!.write(ChunkedFile(randomAccessFile), ctx!!.newProgressivePromise())
                .addListener(object : ChannelProgressiveFutureListener {
                    override fun operationComplete(future: ChannelProgressiveFuture) {
                        // Completion is reported only when the file was written out successfully.
                        if (future.isSuccess) {
                            callback.onComplete(file.path)
                        } else {
                            DMLog.e(TAG, "Send file failed: ${file.path}, ${future.cause()}")
                        }
                    }

                    override fun operationProgressed(
                        future: ChannelProgressiveFuture,
                        progress: Long,
                        total: Long
                    ) {
                        // This is the percentage of bytes sent; for example, 512 of 2048 bytes
                        // gives 25.0.
                        callback.onProgress(progress * 100f / total)
                    }
                })
            // The empty last content ends the HTTP response and flushes the queued header and
            // file.
            ctx!!.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT)
        } catch (e: Exception) {
            DMLog.e(TAG, "Error file: ${file.path}")
            respondCharSequence(
                "Send file error: ${e.message}",
                HttpResponseStatus.INTERNAL_SERVER_ERROR
            )
        }
    }
}
