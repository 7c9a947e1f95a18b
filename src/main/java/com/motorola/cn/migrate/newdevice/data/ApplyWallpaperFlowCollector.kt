/*
 * Applies the wallpaper chosen by whichWallpaper for the first apply-state row of each emission,
 * then marks that row applied or APPLY_FAILED.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import kotlinx.coroutines.flow.FlowCollector

private class ApplyWallpaperFlowCollector(
    private val mgr: DataApplyMgr,
    private val whichWallpaper: Int
) : FlowCollector<List<ApplyStatePOJO>> {
    override suspend fun emit(list: List<ApplyStatePOJO>) {
        // An empty emission does nothing.
        if (list.isEmpty()) return
        val applyStatePOJO = list[0]
        // Rows already applied or with an error type other than NOT_HANDLED are skipped.
        if (applyStatePOJO.isApplied || applyStatePOJO.errorType != ErrorType.NOT_HANDLED.value) return
        var result = mgr.settingsRepo.applyWallpaper(whichWallpaper)
        if (result) {
            mgr.transferItemRepo.setAppliedByRowID(applyStatePOJO.id)
        } else {
            mgr.transferItemRepo.setErrorType(applyStatePOJO.id, ErrorType.APPLY_FAILED)
        }
    }

}
