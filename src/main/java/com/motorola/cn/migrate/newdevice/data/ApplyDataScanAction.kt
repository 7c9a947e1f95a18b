/*
 * Finishes applying one transferred file: uses its renamed path when set, lets the manager write
 * info, queues a media scan, then marks the row applied.
 */
package com.motorola.cn.migrate.newdevice.data

import android.media.MediaScannerConnection
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.models.ItemTransferInfo

class ApplyDataScanAction(
    private val transferInfo: ItemTransferInfo,
    private val mgr: DataApplyMgr
) {
    suspend operator fun invoke(): Int {
        val filePath: String = if (transferInfo.renamedPath.isBlank()) {
            transferInfo.fullPath
        } else {
            transferInfo.renamedPath
        }
        mgr.writeInfoOnNeed(filePath, transferInfo)
        MediaScannerConnection.scanFile(UniversalApp.INSTANCE, arrayOf(filePath), arrayOf(null), null)
        // The row is matched by the original full path even when the renamed path was scanned.
        return mgr.transferItemRepo.setAppliedByFullPath(transferInfo.fullPath)
    }
}
