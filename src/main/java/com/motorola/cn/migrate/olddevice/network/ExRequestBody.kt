/*
 * Wraps a multipart body so that each chunk written out is reported to the resolver as upload
 * progress. Content type and length come straight from the wrapped body, and writeTo places a
 * counting forwarding sink between the body and the real sink.
 */
package com.motorola.cn.migrate.olddevice.network

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import java.io.IOException

class ExRequestBody(
    val requestBody: MultipartBody,
    var msgResolver: ClientMessageResolver?
) : RequestBody() {
    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Reports each written chunk size as upload progress
        val exSink = object : ForwardingSink(sink) {
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                // The size is reported only after the downstream write succeeds, so a write that
                // throws is not counted.
                super.write(source, byteCount)
                msgResolver?.onUploadDataSentSize(byteCount)
            }
        }
        val bufferedSink = exSink.buffer()
        requestBody.writeTo(bufferedSink)
        // Flushing pushes bytes still held in the buffer through exSink, so their size is reported
        // before writeTo returns.
        bufferedSink.flush()
    }

}
