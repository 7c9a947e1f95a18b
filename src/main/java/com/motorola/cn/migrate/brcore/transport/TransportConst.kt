/*
 * Shared constants and file helpers for the migration transport: directory names, restore-set
 * values, the full-backup buffer size, and helpers that empty directories, close resources and
 * detect full-backup apps. The extension forms at the end forward to the top-level functions, and
 * their JvmName annotations keep the two forms from sharing one JVM signature.
 */
package com.motorola.cn.migrate.brcore.transport

import android.app.backup.BackupTransport
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo

import com.motorola.cn.migrate.universal.DMLog

import java.io.File

const val TRANSPORT_FULL_DATA_DIR = "_full"
const val TRANSPORT_INCREMENTAL_DIR = "_delta"
const val TRANSPORT_ROOT_DIR = "migration_backup_restore"
const val TRANSPORT_DESTINATION_STRING = "Backing up data to device migration"
const val TRANSPORT_DATA_MANAGEMENT_LABEL = "Management Label by device migration"
const val TRANSPORT_RESTORE_TOKEN = 1L
const val TRANSPORT_RESTORE_SET_DEVICE_NAME = "D2D"
const val TRANSPORT_FULL_BACKUP_BYTEBUFFER_SIZE = 4096
const val PACKAGE_MANAGER_META_NAME = "@pm@"
const val TRANSPORT_NO_MORE_DATA = BackupTransport.NO_MORE_DATA

/**
 * Empties dir recursively but keeps dir itself. Each subdirectory is emptied first so that its own
 * delete can succeed. Null input, an unlistable directory or an empty one returns at once. Failed
 * deletes are ignored, and any exception stops the walk and is only logged.
 */
fun deleteContents(dir: File?) {
    if (dir == null) return
    DMLog.w("MoverTransport", "DELETE : $dir")
    try {
        dir.listFiles()?.let { files ->
            if (files.size == 0) return
            files.forEach { file ->
                if (file.isDirectory) {
                    deleteContents(file)
                }
                file.delete()
            }
        }
    } catch (e: Exception) {
        DMLog.e("MoverTransport", "deleteContents delete dir: ${dir.path} exception: ${e.message}")
    }
}

/**
 * Null does nothing; RuntimeExceptions from close propagate, while any other exception is
 * swallowed.
 */
fun closeQuietly(closeable: AutoCloseable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (rethrown: RuntimeException) {
            throw rethrown
        } catch (ignored: Exception) {
        }
    }
}

/**
 * True when the app has no applicationInfo or no backup agent, or when its flags carry
 * FLAG_FULL_BACKUP_ONLY.
 */
fun isFullBackup(pkg: PackageInfo): Boolean {
    return pkg.applicationInfo?.backupAgentName == null || (pkg.applicationInfo!!.flags and ApplicationInfo.FLAG_FULL_BACKUP_ONLY) != 0
}

@JvmName("deleteContentsOf")
fun File?.deleteContents() = deleteContents(this)

@JvmName("closeQuietlyOf")
fun AutoCloseable?.closeQuietly() = closeQuietly(this)
