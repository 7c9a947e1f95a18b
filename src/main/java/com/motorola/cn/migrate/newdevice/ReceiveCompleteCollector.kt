/*
 * Moves receiveState from 2 to 3, the state ApplyCompleteCollector waits for, once a collected
 * list arrives empty.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.FlowCollector

class ReceiveCompleteCollector(private val viewModel: ReceivingDataViewModel) :
    FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        // An empty list seen outside state 2 is ignored, so this step fires at most once per pass.
        if (value.isEmpty() && viewModel.receiveState.value == 2) {
            viewModel.receiveState.value = 3
            viewModel.setReceiveComplete(true)
        }
    }
}
