/*
 * Watches apply-state rows and applies the launcher layout using only the first row, and only
 * while that row is neither applied nor marked with any error other than NOT_HANDLED. If the
 * launcher settings permission is missing, the row becomes PERMISSION_DENIED. Otherwise the result
 * of applyLauncherFiles marks the row applied or APPLY_FAILED.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import kotlinx.coroutines.flow.FlowCollector

internal class ApplyLauncherIfReadyCollector(private val mgr: DataApplyMgr) :
    FlowCollector<List<ApplyStatePOJO>> {
    override suspend fun emit(value: List<ApplyStatePOJO>) {
        if (value.isEmpty()) return
        val state = value[0]
        if (state.isApplied || state.errorType != ErrorType.NOT_HANDLED.value) return
        if (!CommonUtils.hasPermission("com.motorola.launcher3.permission.READ_SETTINGS")) {
            DMLog.e("DataApplyMgr", "No write Launcher permission")
            mgr.transferItemRepo.setErrorType(state.id, ErrorType.PERMISSION_DENIED)
            return
        }
        // A null settingsRepo falls back to false, so that row gets APPLY_FAILED.
        val retVal = mgr.settingsRepo?.applyLauncherFiles() ?: false
        DMLog.d("DataApplyMgr", "Launcher result : $retVal")
        if (retVal) {
            mgr.transferItemRepo.setAppliedByRowID(state.id)
        } else {
            mgr.transferItemRepo.setErrorType(state.id, ErrorType.APPLY_FAILED)
        }
    }
}
