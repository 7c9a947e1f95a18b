package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.UniSimplePOJO

import kotlinx.coroutines.flow.FlowCollector

internal class OverallNotTransferredCollector(
    private val viewModel: ReceivingDataViewModel
) : FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        // Nothing left to transfer while in state 2: move to state 3 and mark receiving complete
        if (value.isEmpty() && viewModel.receiveState.value == 2) {
            viewModel.receiveState.value = 3
            viewModel.receiveComplete = true
        }
    }
}
