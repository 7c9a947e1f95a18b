/*
 * Feeds the DAO's total applied size flow into WrittenSizeCollector, suspending the caller while
 * it collects.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

class CollectWrittenSizeAction(private val viewModel: ReceivingDataViewModel) {
    suspend operator fun invoke() {
        viewModel.itemDao.observeTotalApplied().collect(WrittenSizeCollector(viewModel))
    }
}
