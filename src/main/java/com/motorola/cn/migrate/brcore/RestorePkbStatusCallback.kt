/*
 * Bridges PKB restore status callbacks into a producer channel. A start status is only logged, and
 * any other status is sent and closes the channel, so the collector receives a single final
 * result.
 */
package com.motorola.cn.migrate.brcore

import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus
import com.motorola.cn.migrate.brcore.transport.bean.BackupRestoreInfo
import com.motorola.cn.migrate.universal.DMLog

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal class RestorePkbStatusCallback(
    private val producerScope: ProducerScope<BackupRestoreInfo>
) : (BackupRestoreInfo) -> Unit {
    override fun invoke(pkbRst: BackupRestoreInfo) {
        when(pkbRst.status) {
            BackupRestoreStatus.RESTORE_COMPLETED -> {
                producerScope.trySendBlocking(pkbRst)
                producerScope.close()
            }
            BackupRestoreStatus.RESTORE_APP_START -> {
                DMLog.d("SysSettingsRepo","Restore PKB data start")
            }
            else -> {
                producerScope.trySendBlocking(pkbRst)
                producerScope.close()
            }
        }
    }
}
