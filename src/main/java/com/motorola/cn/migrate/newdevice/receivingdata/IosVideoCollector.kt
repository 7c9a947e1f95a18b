/*
 * Turns each emission of applied iOS video rows into a progress update that pairs the applied
 * count with the selected total.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategorySelectStatePOJO
import com.motorola.cn.migrate.universal.room.IsAppliedPOJO

import kotlinx.coroutines.flow.FlowCollector

internal class IosVideoCollector(
    private val viewModel: ReceivingDataViewModel,
    private val selectedItem: List<CategorySelectStatePOJO>
) :
    FlowCollector<List<IsAppliedPOJO>> {
    /**
     * This also runs for empty lists: with 4 applied of 10 selected, the call is
     * sendNewItemToUI(IOS_VIDEO, 4, 10).
     */
    override suspend fun emit(value: List<IsAppliedPOJO>) {
        viewModel.sendNewItemToUI(
            FileCategory.IOS_VIDEO,
            value.size,
            selectedItem.size
        )
    }
}
