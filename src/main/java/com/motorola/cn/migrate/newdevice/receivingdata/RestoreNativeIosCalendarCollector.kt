/*
 * Restores iOS calendar events for an emitted list of transferred-category rows, writing each
 * row's applied state as NOT_HANDLED before the restore and as SUCCESS after it.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import kotlinx.coroutines.flow.FlowCollector

internal class RestoreNativeIosCalendarCollector(private val viewModel: ReceivingDataViewModel) : FlowCollector<List<CategoryTransferredPOJO>> {
    override suspend fun emit(value: List<CategoryTransferredPOJO>) {
        // Unlike the other restore collectors here, no row count is required; only the two
        // view-model checks decide whether the restore runs.
        if (!viewModel.checkIsApplied(value) || !viewModel.notFullyComplete(value)) {
            return
        }
        value.forEach { viewModel.itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, false, ErrorType.NOT_HANDLED.value)) }
        viewModel.iosCalendarRepo.restoreCalendarEvents()
        value.forEach { viewModel.itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, true, ErrorType.SUCCESS.value)) }
    }
}
