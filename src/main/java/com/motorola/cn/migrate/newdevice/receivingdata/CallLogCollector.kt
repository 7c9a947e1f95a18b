/*
 * Passes call-log transfer rows from a flow to the view model's observeCallLogs, but only when an
 * emission holds exactly three rows.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO

import kotlinx.coroutines.flow.FlowCollector

class CallLogCollector(private val viewModel: ReceivingDataViewModel) : FlowCollector<List<CategoryTransferredPOJO>>{
    override suspend fun emit(pojos: List<CategoryTransferredPOJO>) {
        // Any other size, empty lists included, is dropped without notice.
        if (pojos.size != 3) {
            return
        }
        viewModel.observeCallLogs(pojos)
    }
}
