/*
 * Restores contacts in one batch, passing the PRC-device flag, when an emitted list of
 * transferred-category rows passes the gate, with each row's applied state written before and
 * after the restore.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import kotlinx.coroutines.flow.FlowCollector

internal class RestoreNativeContactCollector(private val viewModel: ReceivingDataViewModel) : FlowCollector<List<CategoryTransferredPOJO>> {
    override suspend fun emit(value: List<CategoryTransferredPOJO>) {
        // Proceeds only for exactly three rows that pass both view-model checks; any other
        // emission is ignored.
        if (value.size != 3 || !viewModel.checkIsApplied(value)
            || !viewModel.notFullyComplete(value)) {
            return
        }
        value.forEach { viewModel.itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, false, ErrorType.NOT_HANDLED.value)) }
        viewModel.contactsRepo.restoreContactsBatch(SystemUtils.isMotoPRC())
        // Not reached if the batch restore throws, so the rows stay marked NOT_HANDLED.
        value.forEach { viewModel.itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, true, ErrorType.SUCCESS.value)) }
    }
}
