/*
 * Watches items not yet applied and marks applying complete once none remain.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import kotlinx.coroutines.flow.distinctUntilChangedBy

private suspend fun ReceivingDataViewModel.observeNotAppliedTransfers() {
    // The first list always passes, and after that only a change in size reaches the check, so
    // equal-sized updates are skipped.
    itemDao.observeOverallNotApplied()
        .distinctUntilChangedBy { it.size }
        .collect {
            // Once nothing is left to apply, state 3 advances to 4
            if (it.isEmpty() && receiveState.value == 3) {
                receiveState.value = 4
                setApplyComplete(true)
            }
        }
}
