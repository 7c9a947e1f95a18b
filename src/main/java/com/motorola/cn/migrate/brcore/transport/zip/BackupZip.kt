/*
 * Packs the regular files that sit directly inside one directory into a flat zip archive, and
 * extracts such an archive back into a directory. The String-based entry points resolve their
 * names against rootDir and delegate to the File-based methods. Both operations return a Boolean:
 * exceptions raised while streaming are logged and become false rather than propagating. Streams
 * are opened outermost-first and closed in finally blocks innermost-first, and both copy loops
 * reuse a fixed-size buffer.
 */
package com.motorola.cn.migrate.brcore.transport.zip

import com.motorola.cn.migrate.brcore.transport.closeQuietly
import com.motorola.cn.migrate.brcore.transport.deleteContents
import com.motorola.cn.migrate.universal.DMLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Tool to make zip file for key/value data.
 * Only support file level extract
 */
public object BackupZip {
    private const val TAG = "BackupZipManager"
    /**
     * Each read moves at most 10240 bytes (10 * 1024) from the input into the output.
     */
    private const val BYTE_BUFFER_SIZE = 10 * 1024

    /**
     * Zip suffix used for key value data
     */
    public const val ZIP_SUFFIX: String = ".zip"

    /**
     * Zip all files in src dir to dest zip file.
     * All files will aggregate to one level, all sub dir will not zip into.
     * If src dir not exist, will skip zip
     * Will overwrite existing dest zip
     */
    @Throws(IOException::class)
    public fun createKeyValueZipFile(rootDir: String, sourceDir: String, zipFile: String): Boolean {
        val srcDirFile = File(rootDir, sourceDir)
        val destZipFile = File(rootDir, zipFile)
        return createZipFile(srcDirFile, destZipFile)
    }

    @Throws(IOException::class)
    public fun createZipFile(sourceDir: File, zipDest: File): Boolean {
        // A missing or non-directory source returns false before the destination is touched, so an
        // existing zip is kept in that case.
        if (!sourceDir.exists() || !sourceDir.isDirectory) {
            DMLog.w(TAG, "createKeyValueZipFile source dir: ${sourceDir.canonicalPath} is not exist")
            return false
        }
        if (zipDest.exists()) {
            // Always overwrite
            zipDest.delete()
        }
        // FileOutputStream cannot create missing parent directories, so they are made first.
        if (zipDest.parentFile?.exists() == false) {
            zipDest.parentFile?.mkdirs()
        }

        // Read byte buffer to zip
        val byteArray = ByteArray(BYTE_BUFFER_SIZE)
        var fileStream: FileInputStream? = null
        var zipStream: ZipOutputStream? = null
        var destStream: FileOutputStream? = null
        try {
            destStream = FileOutputStream(zipDest)
            zipStream = ZipOutputStream(destStream)

            // The filter keeps only regular files, so subdirectories and their contents never
            // reach the archive. listFiles returns null if the directory cannot be listed.
            val files = sourceDir.listFiles { file: File -> file.isFile }
            // An empty or unlistable directory still counts as success, even though the
            // destination file has already been created at this point.
            if (files.isNullOrEmpty()) {
                DMLog.w(TAG, "createZipFile no key value files in dir: ${sourceDir.canonicalPath}")
                return true
            }

            var readBytes: Int
            for (file in files) {
                fileStream = FileInputStream(file)
                // Each entry is named by the bare file name only, which is what keeps the archive
                // flat.
                zipStream.putNextEntry(ZipEntry(file.name))
                // read returns -1 at end of file, which ends the copy for this entry.
                while (fileStream.read(byteArray).also { readBytes = it } > 0) {
                    zipStream.write(byteArray, 0, readBytes)
                }
                zipStream.flush()
                fileStream.closeQuietly()
                // Clearing the reference means the finally block only closes a source stream that
                // is still open after a failure.
                fileStream = null
            }
            return true
        } catch (e: Exception) {
            // A failure partway through returns false and leaves the partial zip on disk.
            DMLog.e(TAG, "createZipFile exception: ${e.message}")
        } finally {
            // Close inner to outside
            fileStream.closeQuietly()
            zipStream.closeQuietly()
            destStream.closeQuietly()
        }
        return false
    }

    /**
     * Unzip zipFile to destDir
     * Only do file unzip. Any directory in zip will ignore.
     * Existing file in destDir will overwrite
     */
    public fun unzipKeyValueZipFile(rootDir: String, sourceZipFile: String, destDir: String): Boolean {
        val srcZipFile = File(rootDir, sourceZipFile)
        val destDirFile = File(rootDir, destDir)
        return unzipZipFile(srcZipFile, destDirFile)
    }

    public fun unzipZipFile(sourceZip: File, destDir: File): Boolean {
        if (!sourceZip.exists() || !sourceZip.isFile) {
            DMLog.w(
                TAG,
                "unzipKeyValueZipFile source zip: ${sourceZip.canonicalPath} is not exist or not a zip file"
            )
            return false
        }

        // An existing destDir is passed to deleteContents before extraction; otherwise it is
        // created.
        if (destDir.exists()) {
            DMLog.w(
                TAG,
                "dest dir: ${destDir.canonicalPath} is exist, delete it before extract $sourceZip"
            )
            destDir.deleteContents()
        } else {
            destDir.mkdirs()
        }

        var readBytes: Int
        val byteArray = ByteArray(BYTE_BUFFER_SIZE)
        var fileStream: FileInputStream? = null
        var zipStream: ZipInputStream? = null
        var destStream: FileOutputStream? = null
        try {
            var zipEntry: ZipEntry?
            fileStream = FileInputStream(sourceZip)
            zipStream = ZipInputStream(BufferedInputStream(fileStream))
            // nextEntry yields null once every entry has been read, which ends the loop.
            while (zipStream.nextEntry.also { zipEntry = it } != null) {
                if (zipEntry?.isDirectory == true) {
                    // Skip directory
                    continue
                }
                // A null entry name resolves to destDir itself. Its canonical path lacks the
                // trailing separator, so the check below skips it. For example, "../x" under
                // /data/d resolves to /data/x, which also fails the /data/d/ prefix test.
                val destFile = File(destDir, zipEntry?.name ?: "")
                // Skip entries that would land outside the dest dir
                if (!destFile.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                    DMLog.w(TAG, "unzipZipFile skip entry outside dest dir: ${zipEntry?.name}")
                    continue
                }
                if (destFile.exists()) {
                    destFile.delete()
                }
                destFile.createNewFile()
                destStream = FileOutputStream(destFile)
                // ZipInputStream.read returns only the current entry's bytes and gives -1 at that
                // entry's end.
                while (zipStream.read(byteArray).also { readBytes = it } > 0) {
                    destStream.write(byteArray, 0, readBytes)
                }
                destStream.flush()
                destStream.closeQuietly()
                destStream = null
            }
            // Success means every entry was either written or skipped.
            return true
        } catch (e: Exception) {
            DMLog.e(TAG, "unzipZipFile exception: ${e.message}")
        } finally {
            destStream.closeQuietly()
            zipStream.closeQuietly()
            fileStream.closeQuietly()
        }
        return false
    }
}
