/*
 * Feeds the SMS category's transferred list into SmsCollector, suspending while collection runs.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun ReceivingDataViewModel.loadSms() {
    itemDao.observeTransferredByCategory(FileCategory.SMS.name).collect(
        SmsCollector(this)
    )
}
