/*
 * Writes a byte array to a file on disk. makeFile first calls prepareOutFile to make sure the
 * parent directory exists and any old file is gone. It then copies the bytes through a 32KB buffer
 * into a buffered file stream. Both methods log a failure and report it by returning false.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

import com.motorola.cn.migrate.universal.DMLog
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.internal.closeQuietly

object FileUtils {
    private const val TAG = "FileUtils"

    /**
     * Returns false at once when the file or the bytes are null. An empty array still yields an
     * empty file, because the first read returns -1.
     */
    fun makeFile(file: File?, byteArray: ByteArray?): Boolean {
        if (file == null || byteArray == null) {
            return false
        }

        if (!prepareOutFile(file)) {
            return false
        }

        var inputStream: ByteArrayInputStream? = null
        var outputStream: BufferedOutputStream? = null

        try {
            inputStream = ByteArrayInputStream(byteArray)
            outputStream = BufferedOutputStream(FileOutputStream(file))

            val buffer = ByteArray(32768) // 32KB buffer
            var bytesRead: Int

            // read returns -1 at the end. For a 70000-byte array the loop writes 32768, 32768 and
            // then 4464 bytes.
            while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                outputStream.write(buffer, 0, bytesRead)
            }

            // Closing the buffered stream flushes its pending bytes into the file.
            inputStream.closeQuietly()
            outputStream.closeQuietly()
            return true
        } catch (e: Exception) {
            DMLog.e(TAG, "makeFile exception: ${e.message}")
            inputStream?.let { it.closeQuietly() }
            outputStream?.let { it.closeQuietly() }
            return false
        } finally {
            // Ensure streams are closed even if an exception occurs
            inputStream?.let { it.closeQuietly() }
            outputStream?.let { it.closeQuietly() }
        }
    }


    /**
     * Returns true only when the parent directory exists or was created and no file is left at the
     * path. A bare relative name such as "a.jpg" has no parent, so it fails.
     */
    fun prepareOutFile(file: File): Boolean {
        val parentDir = file.parentFile
        if (parentDir == null) {
            DMLog.e(TAG, "prepareOutFile can not get parent dir for file: ${file.absolutePath}")
            return false
        }
        if (!parentDir.exists()) {
            val dirCreated = parentDir.mkdirs()
            if (!dirCreated) {
                DMLog.e(TAG, "prepareOutFile create parent dir failed for file: ${file.absolutePath}")
                return false
            }
        }
        // An existing file is deleted first, so the write starts from a fresh file.
        if (file.exists()) {
            val fileDeleted = file.delete()
            if (!fileDeleted) {
                DMLog.e(TAG, "prepareOutFile delete failed for old file: ${file.absolutePath}")
                return false
            }
        }
        return true
    }
}
