package com.motorola.cn.migrate.newdevice.datatransfer

import android.os.Environment
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp

import io.netty.handler.codec.http.multipart.FileUpload

import java.io.File
import java.io.IOException

/**
 * The old phone names where each file goes; it sends files of the app's data folder and of shared
 * storage (/storage/emulated/<user>, the primary one where Environment names it) only, so a path
 * outside these is turned down.
 */
internal fun File.isInReceiveFolders(): Boolean =
    listOf(UniversalApp.INSTANCE.dataDir, File("/storage/emulated"), Environment.getExternalStorageDirectory())
        .any { canonicalPath.startsWith(it.canonicalPath + File.separator) }

internal fun persistFileToOriginPathBlock(fullPath: String, data: FileUpload) =
    File(fullPath).let { target ->
        if (!target.isInReceiveFolders()) throw IOException("Invalid file path : $fullPath")
        target.parentFile?.let { parent ->
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    DMLog.e("FileUploadMgr", "Error mkdir : $parent")
                }
            }
        }
        data.renameTo(target)
    }
