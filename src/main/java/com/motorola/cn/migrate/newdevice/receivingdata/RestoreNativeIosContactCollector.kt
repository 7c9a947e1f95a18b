/*
 * Restores iOS contacts when a list of transferred items reaches this collector and the view
 * model's checkIsApplied and notFullyComplete both return true for it. Each item is first stored
 * as not applied with NOT_HANDLED, then the batch restore runs, then each item is stored as
 * applied with SUCCESS.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import com.motorola.cn.migrate.universal.room.ErrorType

import kotlinx.coroutines.flow.FlowCollector

internal class RestoreNativeIosContactCollector(private val viewModel: ReceivingDataViewModel): FlowCollector<List<CategoryTransferredPOJO>> {
    override suspend fun emit(value: List<CategoryTransferredPOJO>) {
        // Any emission failing either check changes nothing in the stored states.
        if (viewModel.checkIsApplied(value) && viewModel.notFullyComplete(value)) {
            // Mark every item as not yet handled before restoring
            for(item in value) {
                val pojo = ApplyStatePOJO(
                    item.id,
                    false,
                    ErrorType.NOT_HANDLED.value
                )
                viewModel.itemDao.updateItemAppliedState(pojo)
            }

            // If this call throws, the success loop is skipped and the items keep the NOT_HANDLED
            // state written above.
            viewModel.iosContactRepo.restoreIosContactsBatch()

            // Restore finished, mark every item as applied
            for(item in value) {
                val pojo = ApplyStatePOJO(
                    item.id,
                    true,
                    ErrorType.SUCCESS.value
                )
                viewModel.itemDao.updateItemAppliedState(pojo)
            }
        }
    }
}
