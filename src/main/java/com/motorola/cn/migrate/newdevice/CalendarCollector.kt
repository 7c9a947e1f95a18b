/*
 * Creates both calendar repositories and starts calendar observation when a collected list holds
 * exactly six entries.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.CalendarRepository
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.FlowCollector

class CalendarCollector(private val viewModel: ReceivingDataViewModel) :
    FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        // Only an exact size of six triggers this. Each further six-entry emission replaces both
        // repositories and calls observerCalendar again.
        if ((value.size == 6)) {
            viewModel.calendarRepo = CalendarRepository(viewModel.app)
            viewModel.motoCalendarRepo = MotoCalendarRepository(viewModel.app)
            viewModel.observerCalendar()
        }
    }
}
