/*
 * Publishes each emitted written-data size to the view model as readable text.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.CommonUtils

import kotlinx.coroutines.flow.FlowCollector

class WrittenSizeCollector(private val viewModel: ReceivingDataViewModel) : FlowCollector<Long?> {
    override suspend fun emit(data: Long?) {
        // Null emissions are skipped, so writtenDataSize keeps its last value.
        data?.let {
            viewModel.writtenDataSize.value = CommonUtils.sizeToReadableText(it)
        }
    }
}
