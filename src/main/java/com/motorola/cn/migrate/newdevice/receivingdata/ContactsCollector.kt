/*
 * Passes lists of transferred contact rows to the view model, but only lists that hold exactly
 * three rows.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO

import kotlinx.coroutines.flow.FlowCollector

internal class ContactsCollector(
    private val viewModel: ReceivingDataViewModel
) : FlowCollector<List<CategoryTransferredPOJO>> {
    override suspend fun emit(value: List<CategoryTransferredPOJO>) {
        // Lists of any other size, including empty ones, are ignored.
        if (value.size == 3) {
            viewModel.observeContact(value)
        }
    }
}
