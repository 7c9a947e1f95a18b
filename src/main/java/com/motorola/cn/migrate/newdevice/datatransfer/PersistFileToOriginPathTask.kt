/*
 * Moves an uploaded file to the exact full path given, creating missing parent folders first, and
 * returns renameTo's Boolean.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.universal.DMLog

import io.netty.handler.codec.http.multipart.FileUpload

import java.io.File

internal fun persistFileToOriginPathBlock(fullPath: String, data: FileUpload) =
    File(fullPath).let { target ->
        target.parentFile?.let { parent ->
            if (!parent.exists()) {
                // A failed mkdirs is only logged, and renameTo is still attempted.
                if (!parent.mkdirs()) {
                    DMLog.e("FileUploadMgr", "Error mkdir : $parent")
                }
            }
        }
        data.renameTo(target)
    }
