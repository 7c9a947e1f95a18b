/*
 * Collects PKB restore results and writes each one into the settings database by marking every
 * stored PKB-category item as applied or failed.
 */
package com.motorola.cn.migrate.brcore

import com.motorola.cn.migrate.brcore.settings.SettingsApplyPOJO
import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus
import com.motorola.cn.migrate.brcore.transport.bean.BackupRestoreInfo
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.room.ErrorType

import kotlinx.coroutines.flow.FlowCollector

internal class RestorePkbCollector(
    private val repository: SysSettingsRepository
): FlowCollector<BackupRestoreInfo> {
    override suspend fun emit(value: BackupRestoreInfo) {
        DMLog.d("SysSettingsRepo","applyPkbData result: ${value.status}")
        // Each emitted result rewrites the apply state of every PKB row; if no PKB rows are
        // stored, nothing is updated.
        val queryItems = repository.settingsDb.queryItemByCategory("PKB")
        queryItems.forEach {
            // Only RESTORE_COMPLETED counts as success; any other status marks every row as not
            // applied with the apply-failed error code.
            if(value.status == BackupRestoreStatus.RESTORE_COMPLETED) {
                repository.settingsDb.updateApplyState(SettingsApplyPOJO(it.id,true, ErrorType.SUCCESS.value))
            } else {
                repository.settingsDb.updateApplyState(SettingsApplyPOJO(it.id,false, ErrorType.APPLY_FAILED.value))
            }
        }
    }
}
