/*
 * Observes transferred iOS calendar rows and routes each emission to an IosCalendarCollector,
 * suspending the caller while the flow emits.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

internal suspend fun ReceivingDataViewModel.loadIosCalendarState() {
    val flowObserve = itemDao.observeTransferredByCategory(FileCategory.IOS_CALENDAR.name)
    flowObserve.collect(IosCalendarCollector(this))
}
