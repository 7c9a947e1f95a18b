/*
 * Places an uploaded file inside a target directory under its uploaded name, throwing IOException
 * if that name resolves outside the directory. When a file of that name already exists, the work
 * goes to renameOrdinal.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.universal.models.ItemTransferInfo

import io.netty.handler.codec.http.multipart.FileUpload

import java.io.File
import java.io.IOException

internal fun FileReceiveMgr.persistIosFileRenamedBlock(
    target: File,
    data: FileUpload,
    info: ItemTransferInfo
) =
    File(target, data.filename).let { ret ->
        if (!isInside(target, ret)) {
            throw IOException("Invalid file name: ${data.filename}")
        }
        if (ret.exists()) {
            renameOrdinal(ret, data, info)
        } else {
            // The destination is recorded in info.renamedPath before the move, and this branch
            // yields ret rather than renameTo's result.
            info.renamedPath = ret.absolutePath
            data.renameTo(ret)
            ret
        }
    }

private fun isInside(dir: File, file: File): Boolean {
    val base = dir.canonicalFile.toPath()
    val path = file.canonicalFile.toPath()
    return path != base && path.startsWith(base)
}
