/*
 * Forwards each non-empty list of transferred iOS contact rows from the observed flow to the view
 * model.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO

import kotlinx.coroutines.flow.FlowCollector

internal class IosContactsCollector(
    private val viewModel: ReceivingDataViewModel
) : FlowCollector<List<CategoryTransferredPOJO>> {
    override suspend fun emit(value: List<CategoryTransferredPOJO>) {
        // Empty emissions are dropped without calling the view model.
        if (value.isNotEmpty()) {
            viewModel.observerIosContact(value)
        }
    }
}
