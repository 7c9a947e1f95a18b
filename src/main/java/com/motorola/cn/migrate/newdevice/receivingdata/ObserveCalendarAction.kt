/*
 * Collects transferred calendar rows from the item DAO into CalendarCollector, which passes on
 * only emissions of six rows.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

class ObserveCalendarAction (private val viewModel: ReceivingDataViewModel){
    suspend operator fun invoke() {
        val logPojos = viewModel.itemDao
                .observeTransferredByCategory(FileCategory.CALENDAR.name)
        logPojos.collect(CalendarCollector(viewModel))
    }
}
