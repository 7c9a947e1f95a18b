/*
 * Passes calendar transfer rows from a flow to the view model's observerCalendar, but only when an
 * emission holds exactly six rows.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO

import kotlinx.coroutines.flow.FlowCollector

class CalendarCollector (private val viewModel: ReceivingDataViewModel) : FlowCollector<List<CategoryTransferredPOJO>> {

    override suspend fun emit(pojos: List<CategoryTransferredPOJO>) {
        // Any other size, empty lists included, is dropped without notice.
        if (pojos.size != 6) {
            return
        }
        viewModel.observerCalendar(pojos)
    }
}
