/*
 * Moves an uploaded APK to externalCacheDir/apkCache/<filename>/base.apk and returns renameTo's
 * result. If the filename would resolve outside apkCache, nothing is moved and false is returned.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.content.Context

import com.motorola.cn.migrate.universal.DMLog

import io.netty.handler.codec.http.multipart.FileUpload

import java.io.File

internal fun persistToApkCacheDirBlock(ctx: Context, data: FileUpload) =
    File(ctx.externalCacheDir, "apkCache/" + data.filename).let { parent ->
        // each apk gets its own directory named after the uploaded file
        if (!isInside(File(ctx.externalCacheDir, "apkCache"), parent)) {
            DMLog.e("FileUploadMgr", "Invalid apk name : ${data.filename}")
            null
        } else {
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    DMLog.e("FileUploadMgr", "Error mkdir : $parent")
                }
            }
            File(parent, "base.apk")
        }
    }.let { apkFile ->
        apkFile?.let { data.renameTo(it) } ?: false
    }

private fun isInside(dir: File, file: File): Boolean {
    val base = dir.canonicalFile.toPath()
    val path = file.canonicalFile.toPath()
    return path != base && path.startsWith(base)
}
