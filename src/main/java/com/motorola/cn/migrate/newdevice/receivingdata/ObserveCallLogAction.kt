/*
 * Collects transferred call-log rows from the item DAO into CallLogCollector, which passes on only
 * emissions of three rows.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

class ObserveCallLogAction(private val viewModel: ReceivingDataViewModel) {
    suspend operator fun invoke() {
        val logPojos = viewModel.itemDao
                .observeTransferredByCategory(FileCategory.CALL_LOG.name)
        logPojos.collect(CallLogCollector(viewModel))
    }
}
