/*
 * On each emission, reports image progress to the view model as the number of applied image rows
 * against the number of selected images.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategorySelectStatePOJO
import com.motorola.cn.migrate.universal.room.IsAppliedPOJO

import kotlinx.coroutines.flow.FlowCollector

class ImageCollector(private val viewModel: ReceivingDataViewModel, private val selected: List<CategorySelectStatePOJO>)
    : FlowCollector<List<IsAppliedPOJO>> {

    /**
     * The selected list is fixed when the collector is built, so the total stays the same for the
     * whole collection.
     */
    override suspend fun emit(pojos: List<IsAppliedPOJO>) {
        viewModel.sendNewItemToUI(FileCategory.IMAGE, pojos.size, selected.size)
    }
}
