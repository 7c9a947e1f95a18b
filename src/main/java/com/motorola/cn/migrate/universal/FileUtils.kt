/*
 * Copies an HTTP response body into a file in 512 KiB chunks, reporting each chunk's byte count
 * through a callback as it goes. Any failure is logged and the partial file is deleted, and the
 * completion callback runs afterwards either way.
 */
package com.motorola.cn.migrate.universal

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern
import okhttp3.ResponseBody

object FileUtils {

    const val TAG = "FileUtils"

    /**
     * Captures the file name from a Content-Disposition value, quoted or not, into group 1.
     */
    val pattern: Pattern = Pattern.compile("attachment; filename=\"?([^\"]+)\"?.*$")

    fun saveStreamToFile(body: ResponseBody, destFile: File, onDatePiece: (Long) -> Unit, onComplete: () -> Unit) {
        try {
            body.byteStream().use { inputStream ->
                BufferedOutputStream(FileOutputStream(destFile)).use { out ->
                    val buffer = ByteArray(1024 * 512)
                    while (true) {
                        val read = inputStream.read(buffer)
                        if (read == -1) break
                        // Progress is reported before the chunk is written, so the reported total
                        // can run one chunk ahead of the file.
                        onDatePiece(read.toLong())
                        out.write(buffer, 0, read)
                    }
                    out.flush()
                }
                DMLog.d(TAG, "Downloaded: ${destFile.absolutePath}, size: ${destFile.length()}")
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "Write error: ${e.message}, ${destFile.absolutePath}")
            destFile.delete()
        }
        // This runs after both success and failure; on failure the file has already been deleted.
        onComplete()
    }

}
