/*
 * Passes the transferred settings rows to the view model once their count matches the selection.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.CategorySelectStatePOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import kotlinx.coroutines.flow.FlowCollector

class SettingsTransferredCollector(
    private val selected: List<CategorySelectStatePOJO>,
    private val model: ReceivingDataViewModel
) : FlowCollector<List<CategoryTransferredPOJO>> {
    override suspend fun emit(value: List<CategoryTransferredPOJO>) {
        // Only sizes are compared: with 4 selected, an emission of 3 rows is ignored and each
        // emission of 4 triggers the call.
        if (value.size == selected.size) {
            model.observeSettingsApply(model.settingsRepo, value)
        }
    }
}
