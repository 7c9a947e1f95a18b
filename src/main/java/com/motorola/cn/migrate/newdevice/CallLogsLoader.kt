/*
 * Feeds the call-log category's transferred list into CallLogsCollector, suspending while
 * collection runs.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun ReceivingDataViewModel.loadCallLogs() {
    itemDao.observeTransferredByCategory(FileCategory.CALL_LOG.name).collect(
        CallLogsCollector(this)
    )
}
