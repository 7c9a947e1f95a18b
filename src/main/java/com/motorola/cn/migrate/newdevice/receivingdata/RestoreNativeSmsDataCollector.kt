/*
 * Restores the SMS database file when a list of exactly three transferred items reaches this
 * collector and the view model's checkIsApplied and notFullyComplete both return true for it.
 * Around the restore, each item's stored state is first set to not applied with NOT_HANDLED, then
 * to applied with SUCCESS.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import com.motorola.cn.migrate.universal.room.ErrorType

import kotlinx.coroutines.flow.FlowCollector

internal class RestoreNativeSmsDataCollector(private val viewModel: ReceivingDataViewModel) : FlowCollector<List<CategoryTransferredPOJO>> {
    override suspend fun emit(value: List<CategoryTransferredPOJO>) {
        // Only proceeds when exactly three transferred items are present
        if(value.size != 3) {
            // An empty list or one of any size other than three returns here, leaving stored
            // states unchanged.
            return
        }

        if(viewModel.checkIsApplied(value) && viewModel.notFullyComplete(value)) {
            // Mark every item as not yet handled before restoring
            for(item in value) {
                val pojo = ApplyStatePOJO(
                    item.id,
                    false,
                    ErrorType.NOT_HANDLED.value
                )
                viewModel.itemDao.updateItemAppliedState(pojo)
            }

            // If this call throws, the success loop is skipped and the three items keep the
            // NOT_HANDLED state written above.
            viewModel.smsRepo.restoreSmsDBFile()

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
