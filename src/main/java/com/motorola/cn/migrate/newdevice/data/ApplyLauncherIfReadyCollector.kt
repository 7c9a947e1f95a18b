/*
 * Applies the transferred launcher files from the first state row of each emission, skipping it
 * once applied or once any error is recorded. Otherwise it checks the launcher permission, then
 * stores either applied or an error on that row.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import kotlinx.coroutines.flow.FlowCollector

class ApplyLauncherIfReadyCollector(private val mgr: DataApplyMgr) : FlowCollector<List<ApplyStatePOJO>> {
    override suspend fun emit(value: List<ApplyStatePOJO>) {
        if (value.isEmpty()) {
            return
        }
        val state = value[0]
        if (state.isApplied) {
            // apply done, no need to continue
            return
        }
        if (state.errorType != ErrorType.NOT_HANDLED.value) {
            // apply failed, no need to continue
            return
        }

        // Missing permission is stored as PERMISSION_DENIED, so the row leaves NOT_HANDLED and
        // later emissions skip it.
        if (!CommonUtils.hasPermission("com.motorola.launcher3.permission.READ_SETTINGS")) {
            DMLog.e("DataApplyMgr", "No write Launcher permission")
            mgr.transferItemRepo.setErrorType(state.id, ErrorType.PERMISSION_DENIED)
            return
        }
        val applyRst = mgr.settingsRepo.applyLauncherFiles()
        if (applyRst) {
            mgr.transferItemRepo.setAppliedByRowID(state.id)
        } else {
            mgr.transferItemRepo.setErrorType(state.id, ErrorType.APPLY_FAILED)
        }
    }
}
