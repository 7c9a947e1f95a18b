/*
 * Stores an uploaded database file in the directory Android reports for the migration_transaction
 * database. It refuses any upload whose name would resolve outside that directory, and returns
 * false in that case.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.content.Context

import com.motorola.cn.migrate.universal.DMLog

import io.netty.handler.codec.http.multipart.FileUpload

import java.io.File

internal fun persistIosDbBlock(ctx: Context, data: FileUpload) =
    ctx.getDatabasePath("migration_transaction").parentFile!!.absolutePath.let { path ->
        File(path).let { dbDir ->
            if (!dbDir.exists()) {
                if (!dbDir.mkdirs()) {
                    DMLog.e("FileUploadMgr", "Error mkdir : $dbDir")
                }
            }
            File(dbDir, data.filename).let { dbFile ->
                if (isInside(dbDir, dbFile)) {
                    data.renameTo(dbFile)
                } else {
                    DMLog.e("FileUploadMgr", "Invalid db name : ${data.filename}")
                    false
                }
            }
        }
    }

/**
 * Canonical paths resolve .. segments, so with dir /data/db the name ../x becomes /data/x and
 * fails the prefix check. The name . becomes /data/db itself and fails the inequality check.
 */
private fun isInside(dir: File, file: File): Boolean {
    val base = dir.canonicalFile.toPath()
    val path = file.canonicalFile.toPath()
    return path != base && path.startsWith(base)
}
