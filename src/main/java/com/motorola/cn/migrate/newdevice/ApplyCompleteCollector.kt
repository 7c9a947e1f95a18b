/*
 * Moves receiveState from 3 to 4 and sets apply-complete once a collected list arrives empty.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.FlowCollector

class ApplyCompleteCollector(private val viewModel: ReceivingDataViewModel) :
    FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        // Both checks must hold, so an empty list in any other state changes nothing.
        if (value.isEmpty() && viewModel.receiveState.value == 3) {
            viewModel.receiveState.value = 4
            viewModel.setApplyComplete(true)
        }
    }
}
