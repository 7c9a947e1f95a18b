/*
 * Forwards each emission of applied APK entries to the view model as a progress update.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategorySelectStatePOJO
import com.motorola.cn.migrate.universal.room.IsAppliedPOJO

import kotlinx.coroutines.flow.FlowCollector

class ApkAppliedCollector(
    private val viewModel: ReceivingDataViewModel,
    private val selected: List<CategorySelectStatePOJO>,
) : FlowCollector<List<IsAppliedPOJO>> {
    override suspend fun emit(value: List<IsAppliedPOJO>) {
        // Sends the applied count against the selected total, so 2 of 5 gives (APKS, 2, 5). The
        // total is fixed when the collector is built.
        viewModel.sendNewItemToUI(FileCategory.APKS, value.size, selected.size)
    }
}
