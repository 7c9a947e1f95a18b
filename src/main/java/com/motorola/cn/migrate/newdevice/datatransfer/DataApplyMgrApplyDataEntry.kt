/*
 * Finishes one received file by writing extra info where needed, queuing a media scan, then
 * marking its record applied.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.media.MediaScannerConnection
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.models.ItemTransferInfo

suspend fun DataApplyMgr.applyDataEntry(fileTransferInfo: ItemTransferInfo): Int {
    // Uses renamedPath unless it is blank; the repository update below still keys on the original
    // fullPath.
    val realPath = fileTransferInfo.renamedPath.ifBlank { fileTransferInfo.fullPath }
    writeInfoOnNeed(realPath, fileTransferInfo)
    MediaScannerConnection.scanFile(UniversalApp.INSTANCE, arrayOf(realPath), arrayOf(null), null)
    return transferItemRepo.setAppliedByFullPath(fileTransferInfo.fullPath)
}
