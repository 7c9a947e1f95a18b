/*
 * Moves a received upload to its origin path, first rewriting paths that match matchFull onto
 * /storage/emulated/0/ and recording that in result.renamedPath. The rewritten or original target
 * must lie in the receive folders.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.ItemTransferInfo

import io.netty.handler.codec.http.multipart.FileUpload

import java.io.File
import java.io.IOException

internal fun FileReceiveMgr.persistFileToOriginPathRenamedBlock(
    result: ItemTransferInfo,
    data: FileUpload
) =
    File(result.fullPath).let { target ->
        if (matchFull.matcher(target.absolutePath).matches()) {
            // Only the first match of sub is replaced.
            result.renamedPath = sub.matcher(result.fullPath)
                .replaceFirst("/storage/emulated/0/")
            File(result.renamedPath)
        } else target
    }.let { target ->
        if (!target.isInReceiveFolders()) throw IOException("Invalid file path : $target")
        if (target.exists()) {
            // An existing target is handed to renameOrdinal.
            renameOrdinal(target, data, result)
        } else {
            target.parentFile?.let { parent ->
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        // A failed mkdirs is only logged; renameTo still runs.
                        DMLog.e("FileUploadMgr", "Error mkdir : $parent")
                    }
                }
            }
            data.renameTo(target)
        }
    }
