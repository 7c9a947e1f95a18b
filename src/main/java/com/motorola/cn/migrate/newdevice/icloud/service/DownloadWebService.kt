/*
 * Downloads a URL into a file and can resume a partial download through a ".part" temp file next
 * to the target. downloadFile retries downloadFileInternal while the device has network. Each
 * attempt reads the temp file's length and sends it as a Range offset. handleResponse then acts on
 * the status code: it appends or rewrites the temp file, renames it to the final path and asks the
 * media scanner to index it. Results are 0 on success, -1 on failure, 410 when the resource is
 * gone, and -8 when no URL is given.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import android.media.MediaScannerConnection
import com.motorola.cn.migrate.newdevice.icloud.ICloudManager
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.util.hasNetwork
import com.motorola.cn.migrate.newdevice.icloud.util.makeParentDirs
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URL
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response

private const val TAG = "DownloadWebService"
private const val NETWORK_RETRY = 12

/**
 * Browser-style headers are added only when a referer is given. Authorization is always taken from
 * the service context. A positive downloadedBytes of 1048576 yields "Range: bytes=1048576-".
 */
fun buildDownloadRequest(
    name: String,
    url: String,
    filePath: String,
    referer: String?,
    downloadedBytes: Long = 0L
): Request {
    val headersBuilder = Headers.Builder()

    if (!referer.isNullOrEmpty()) {
        val userAgent =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
        headersBuilder.add("User-Agent", userAgent)
        headersBuilder.add("Referer", referer)
        headersBuilder.add("Host", URL(url).host)
        headersBuilder.add(
            "Accept",
            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8"
        )
    }

    // This asks for an uncompressed body, so the bytes stored in the temp file match resource
    // offsets and its length can be sent as the next Range start.
    headersBuilder.add("Accept-Encoding", "identity")
    headersBuilder.add("Authorization", ICloudServiceContext.getInstance().getAuthorizationString())

    if (downloadedBytes > 0) {
        headersBuilder.add("Range", "bytes=$downloadedBytes-")
        DMLog.i(TAG, "Resume download from byte: $downloadedBytes")
    }

    return Request.Builder()
        .url(url)
        .headers(headersBuilder.build())
        .get()
        .build()
}

@Throws(IOException::class)
fun getMessageFromResponse(inputStream: InputStream?): String {
    if (inputStream == null) return ""

    val buf = ByteArray(1024 * 32)
    val baos = ByteArrayOutputStream()

    try {
        while (true) {
            val readLength = inputStream.read(buf)
            if (readLength == -1) break
            baos.write(buf, 0, readLength)
        }
        val data = baos.toByteArray()
        val result = String(data)
        baos.close()
        inputStream.close()
        return result
    } catch (e: Throwable) {
        baos.close()
        inputStream.close()
    }
    return ""
}

/**
 * For example, "a.jpg" becomes "a.jpg.part".
 */
fun getTempFilePath(originalPath: String): String {
    return "$originalPath.part"
}

/**
 * Returns 0 when the temp file is missing or is a directory, so a fresh download sends no Range
 * header.
 */
fun getDownloadedSize(tempFilePath: String): Long {
    val tempFile = File(tempFilePath)
    return if (tempFile.exists() && tempFile.isFile) {
        tempFile.length()
    } else {
        0L
    }
}

/**
 * Returns the total length written to the file, counting earlier bytes, or 0 on any error. With
 * resume at start 1000 and 500 new bytes it returns 1500. Without resume the file is truncated and
 * counting restarts at 0.
 */
fun writeFileWithResume(
    name: String?, inputStream: InputStream, file: File, startPosition: Long, isResume: Boolean
): Long {
    val buf = ByteArray(1024 * 8)
    var totalBytes = startPosition

    makeParentDirs(file)

    try {
        RandomAccessFile(file, "rw").use { raf ->
            if (isResume && startPosition > 0) {
                raf.seek(startPosition)
                DMLog.i(TAG, "Resuming download from position: $startPosition")
            } else {
                raf.setLength(0L)
            }
            if (!isResume) {
                totalBytes = 0L
            }

            while (true) {
                val readLength = inputStream.read(buf)
                if (readLength == -1) break

                raf.write(buf, 0, readLength)
                totalBytes += readLength

                // This logs only when the running total lands exactly on a multiple of 5 MB
                // (5242880 bytes). An unaligned resume offset or short reads can skip a mark.
                if (totalBytes % (1024 * 1024 * 5) == 0L) {
                    DMLog.i(TAG, "Download progress: ${totalBytes / (1024 * 1024)}MB")
                }
            }

            // Flushes the written bytes to storage before the caller renames the file.
            raf.fd.sync()
            DMLog.i(TAG, "File write completed: $totalBytes bytes")
        }
        return totalBytes
    } catch (e: Throwable) {
        e.printStackTrace()
        DMLog.e(TAG, "File write error: ${e.message}")
        return 0L
    }
}

/**
 * A 206 response means the server honoured the Range, so bytes are appended after downloadedBytes.
 * A 200 response carries the full body, so the temp file is rewritten from zero. Returns 0 on
 * success, otherwise -1.
 */
private fun handleSuccessfulDownload(
    name: String,
    inputStream: InputStream?,
    tempFilePath: String,
    finalFilePath: String,
    downloadedBytes: Long,
    responseCode: Int
): Int {
    if (inputStream == null) {
        DMLog.e(TAG, "Input stream is null")
        return -1
    }

    try {
        val isResume = responseCode == 206
        val totalBytes = writeFileWithResume(
            name = name,
            inputStream = inputStream,
            file = File(tempFilePath),
            startPosition = downloadedBytes,
            isResume = isResume
        )

        // totalBytes includes bytes from earlier attempts, so a resumed write that adds nothing
        // still counts as positive.
        if (totalBytes > 0) {
            if (renameTempToFinal(tempFilePath, finalFilePath)) {
                DMLog.i(TAG, "Download completed successfully. Total bytes: $totalBytes")
                notifyMediaScanner(finalFilePath)
                return 0
            } else {
                DMLog.e(TAG, "Failed to rename temp file to final")
                return -1
            }
        } else {
            DMLog.e(TAG, "No data written to file")
            return -1
        }
    } catch (e: Exception) {
        DMLog.e(TAG, "Error during download: ${e.message}")
        return -1
    }
}

/**
 * A 416 response means the requested offset lies past the resource's end. A non-empty temp file is
 * therefore taken as already complete and promoted to the final path.
 */
private fun handleRangeNotSatisfiable(tempFilePath: String, finalFilePath: String): Int {
    val tempFile = File(tempFilePath)
    if (tempFile.exists() && tempFile.length() > 0) {
        if (renameTempToFinal(tempFilePath, finalFilePath)) {
            DMLog.i(TAG, "Download completed (Range not satisfiable)")
            return 0
        }
    } else {
        DMLog.e(TAG, "Temp file doesn't exist or is empty")
    }
    return -1
}

/**
 * Any existing final file is deleted first, and the result is that of renameTo. It is false when
 * there is no temp file.
 */
private fun renameTempToFinal(tempPath: String, finalPath: String): Boolean {
    val tempFile = File(tempPath)
    val finalFile = File(finalPath)

    return if (tempFile.exists()) {
        if (finalFile.exists()) {
            finalFile.delete()
        }
        tempFile.renameTo(finalFile)
    } else {
        false
    }
}

/**
 * The null MIME type leaves type detection to the scanner, and no completion callback is
 * registered.
 */
private fun notifyMediaScanner(filePath: String) {
    MediaScannerConnection.scanFile(
        UniversalApp.INSTANCE,
        arrayOf(filePath),
        arrayOf(null),
        null
    )
}

private fun handleResponse(
    response: Response,
    name: String,
    tempFilePath: String,
    finalFilePath: String,
    downloadedBytes: Long
): Int {
    val responseCode = response.code
    val contentRange = response.header("Content-Range")
    DMLog.i(TAG, "Response code: $responseCode, Content-Range: $contentRange")

    // The codes returned here drive downloadFile: -1 is retried, while 0 and 410 end the retry
    // loop.
    return when (responseCode) {
        200, 206 -> {
            val stream = response.body?.byteStream()
            if (stream == null) {
                DMLog.e(TAG, "Response body or input stream is null")
                -1
            } else {
                handleSuccessfulDownload(
                    name, stream, tempFilePath, finalFilePath, downloadedBytes, responseCode
                )
            }
        }

        410 -> {
            DMLog.e(TAG, "Resource gone (410)")
            // 410 is passed through unchanged, so downloadFile stops instead of retrying.
            410
        }

        416 -> {
            DMLog.w(TAG, "Range not satisfiable, file may be already downloaded")
            handleRangeNotSatisfiable(tempFilePath, finalFilePath)
        }

        408, 504 -> {
            DMLog.e(TAG, "Timeout error")
            -1
        }

        else -> {
            // The error body is read only so it can be logged.
            val message = getMessageFromResponse(response.body?.byteStream())
            DMLog.e(TAG, "Error [code=$responseCode][message=$message]")
            -1
        }
    }
}

/**
 * The loop runs only while the network check passes and stops early on 0, -4 or 410. After 12
 * failed attempts, attempt reaches 13 and the last result is returned. If the network is lost, the
 * last result is returned, which is -1 when no attempt was made.
 */
fun downloadFile(
    name: String, url: String?, filePath: String, referer: String?
): Int {
    if (url.isNullOrEmpty()) {
        return -8
    }

    var attempt = 1
    var result = -1

    while (hasNetwork(UniversalApp.INSTANCE)) {
        if (attempt > NETWORK_RETRY) {
            return result
        }

        DMLog.i(TAG, "[try=$attempt/$NETWORK_RETRY] Trying to download")
        result = downloadFileInternal(name, url, filePath, referer)

        when (result) {
            -4 -> {
                DMLog.i(TAG, "[try=$attempt/$NETWORK_RETRY] canceled")
                return result
            }

            0 -> {
                DMLog.i(TAG, "[try=$attempt/$NETWORK_RETRY] Succeeded to download")
                return result
            }

            410 -> {
                DMLog.i(TAG, "[try=$attempt/$NETWORK_RETRY] Error(HTTP_GONE) while downloading")
                return result
            }

            else -> {
                if (attempt >= NETWORK_RETRY) {
                    DMLog.i(TAG, "[try=$attempt/$NETWORK_RETRY] Failed to download")
                }
            }
        }

        attempt++
    }

    // Reached only when the network check fails; attempt then holds the number of the next,
    // untried attempt.
    DMLog.w(TAG, "[try=$attempt/$NETWORK_RETRY] Device isn't connect network")

    return result
}

/**
 * The temp size is re-read on every attempt, so bytes saved by a failed attempt are reused by the
 * next request. Any exception from executing the request leaves the result at -1.
 */
private fun downloadFileInternal(
    name: String, url: String, filePath: String, referer: String?
): Int {

    DMLog.i(TAG, "downloadFile +++ $filePath, [url=$url][id=$name]")

    if (url.isEmpty() || filePath.isEmpty()) {
        DMLog.e(TAG, "URL or file path is empty")
        return -1
    }

    val tempFilePath = getTempFilePath(filePath)
    val downloadedBytes = getDownloadedSize(tempFilePath)

    val request = buildDownloadRequest(name, url, filePath, referer, downloadedBytes)

    var result = -1
    try {
        // use closes the response and its body once handleResponse returns, including when it
        // throws.
        result = ICloudManager.getInstance().downloadHttpClient.newCall(request).execute().use { response ->
            handleResponse(response, name, tempFilePath, filePath, downloadedBytes)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        DMLog.e(TAG, "downloadFile.Error while executing request: ${e.message}")
    }

    if (result == 0) {
        DMLog.i(TAG, "downloadFile Success.")
    } else {
        // The .part file is kept, so the next try resumes after its bytes with a Range request.
        DMLog.e(TAG, "downloadFile Failure.")
    }

    return result
}
