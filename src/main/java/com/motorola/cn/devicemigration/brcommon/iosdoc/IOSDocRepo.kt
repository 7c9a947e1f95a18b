/*
 * Moves documents from two fixed source trees under the app's external cache directory into the
 * shared Documents folder, keeping each file's path relative to its source root. traverseData runs
 * on the IO dispatcher: it walks the first tree, then the second, then prunes empty directories
 * under the target. The walk skips dot-directories, hidden placeholder files and zero-length
 * files. It moves each remaining file with overwrite, adds it to fileCount and fileSize, and asks
 * the media scanner to index it. The counters are never reset, so a second traverseData call on
 * one instance adds to the earlier totals.
 */
package com.motorola.cn.devicemigration.brcommon.iosdoc

import android.app.Application
import android.media.MediaScannerConnection
import android.os.Environment
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Needs app.externalCacheDir to be non-null at construction, or the source fields below throw.
 */
class IOSDocRepo (val app: Application) {

    companion object {
        const val TAG = "IOSDocRepo"
        const val I_CLOUD_DRIVE_PATH = "/DATA/HomeDomain/Library/Mobile Documents"
        const val FILE_PROVIDER_PATH = "/DATA/AppDomainGroup-group.com.apple.FileProvider.LocalStorage/File Provider Storage"
        /**
         * Matched against the lowercased name, so a name such as .X.ICLOUD counts as a placeholder
         * too.
         */
        private val PLACEHOLDER_SUFFIXES = arrayOf(".icloud", ".cdt", ".receipt")
    }

    private val docTargetDir = Environment.getExternalStorageDirectory().toString() + "/Documents"

    private val srcICloudDrive = File(app.externalCacheDir!!.absolutePath, I_CLOUD_DRIVE_PATH)

    private val srcFileProvider = File(app.externalCacheDir!!.absolutePath, FILE_PROVIDER_PATH)

    /**
     * Updated only after a move succeeds.
     */
    var fileCount = 0
    var fileSize = 0L

    suspend fun traverseData() {
        withContext(Dispatchers.IO) {
            traverseFolder(srcICloudDrive)
            traverseFolder(srcFileProvider)
            // Runs after both walks so that directories left empty are removed; the Documents root
            // itself is kept.
            pruneEmptyDirs(File(docTargetDir), isRoot = true)
            DMLog.d(TAG, "fileCount: $fileCount , $fileSize")
        }
    }

    private fun traverseFolder(folderPath: File) {
        if (!folderPath.exists()) {
            DMLog.e(TAG, "Path not exists: ${folderPath.absolutePath}")
            return
        }
        folderPath.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                // Dot-directories are skipped whole; an exception inside a subtree is logged and
                // the walk goes on with the next sibling.
                if (!file.name.startsWith(".")) {
                    try {
                        traverseFolder(file)
                    } catch (e: Exception) {
                        DMLog.e(TAG, "traverse folder error: ${e.message}")
                    }
                }
            } else {
                val lowerName = file.name.lowercase()
                // Skip hidden placeholder files
                if (lowerName.startsWith(".") &&
                    PLACEHOLDER_SUFFIXES.any { lowerName.endsWith(it) }
                ) {
                    return@forEach
                }

                // Empty files stay in place and are not counted.
                if (file.length() == 0L) {
                    return@forEach
                }

                // Keep the path relative to the source root under the target directory
                val relativePath = when {
                    // Example: <cache>/DATA/HomeDomain/Library/Mobile Documents/a/b.txt gives
                    // /a/b.txt, so the target is Documents/a/b.txt; if the source prefix is not
                    // found, the bare file name is used.
                    file.absolutePath.contains(I_CLOUD_DRIVE_PATH) -> {
                        file.absolutePath.substringAfter(srcICloudDrive.absolutePath, file.name)
                    }

                    file.absolutePath.contains(FILE_PROVIDER_PATH) -> {
                        file.absolutePath.substringAfter(srcFileProvider.absolutePath, file.name)
                    }

                    else -> {
                        file.name
                    }
                }
                val targetFile = File(docTargetDir, relativePath)
                // Builds the missing parent chain first, because Files.move does not create
                // directories.
                if (targetFile.parentFile != null && !targetFile.parentFile.exists()) {
                    targetFile.parentFile!!.mkdirs()
                    DMLog.i(TAG, "Create dirs: ${targetFile.parentFile!!.absolutePath}")
                }
                try {
                    // With REPLACE_EXISTING, a file from the second tree overwrites one with the
                    // same relative path moved from the first.
                    moveFile(file, targetFile)
                    fileCount++
                    fileSize += targetFile.length()

                    MediaScannerConnection.scanFile(UniversalApp.INSTANCE,
                        arrayOf(targetFile.absolutePath),
                        arrayOf<String?>(null),
                        null)
                } catch (e: Exception) {
                    DMLog.e(TAG, "move file error: $e")
                    // Removes the parent if it stayed empty, then climbs while each ancestor is
                    // empty too.
                    cleanupIfEmpty(targetFile.parentFile!!)
                }
            }
        }
    }

    private fun moveFile(source: File, target: File) {
        Files.move(
            Paths.get(source.absolutePath),
            Paths.get(target.absolutePath),
            StandardCopyOption.REPLACE_EXISTING
        )
    }

    private fun cleanupIfEmpty(dir: File) {
        if (dir.list()?.isEmpty() == true) {
            dir.delete()
            dir.parentFile?.let { cleanupIfEmpty(it) }
        }
    }

    /**
     * Children are pruned first, so a directory that holds only empty subdirectories is deleted in
     * the same pass.
     */
    private fun pruneEmptyDirs(dir: File, isRoot: Boolean = false) {
        dir.listFiles()?.forEach { child ->
            if (child.isDirectory) {
                pruneEmptyDirs(child)
            }
        }
        if (!isRoot && dir.list()?.isEmpty() == true) {
            dir.delete()
        }
    }
}
