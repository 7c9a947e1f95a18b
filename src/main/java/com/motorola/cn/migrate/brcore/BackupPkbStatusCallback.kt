/*
 * Forwards PKB backup status updates into a coroutine producer channel and closes the channel once
 * the backup completes or an app fails, which ends the flow that collects it.
 */
package com.motorola.cn.migrate.brcore

import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus
import com.motorola.cn.migrate.brcore.transport.bean.BackupRestoreInfo

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal class BackupPkbStatusCallback(
    private val producerScope: ProducerScope<BackupRestoreInfo>
) : (BackupRestoreInfo) -> Unit {
    override fun invoke(rstInfo: BackupRestoreInfo) {
        // An app success is sent without closing, so more updates can follow; any other status is
        // dropped.
        if(rstInfo.status == BackupRestoreStatus.BACKUP_APP_SUCCESS) {
            producerScope.trySendBlocking(rstInfo)
        }
        if(rstInfo.status == BackupRestoreStatus.BACKUP_COMPLETED) {
            producerScope.trySendBlocking(rstInfo)
            // Closing right after the final send ends the collecting flow.
            producerScope.close()
        }
        if(rstInfo.status == BackupRestoreStatus.BACKUP_APP_FAILED) {
            producerScope.trySendBlocking(rstInfo)
            producerScope.close()
        }
    }
}
