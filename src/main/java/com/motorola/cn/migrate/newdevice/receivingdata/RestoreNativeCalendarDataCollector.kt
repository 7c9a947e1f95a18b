/*
 * Restores the native calendar database when an emitted list of transferred-category rows passes
 * the gate, marking every row unapplied before the restore and applied with success after it.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import kotlinx.coroutines.flow.FlowCollector

internal class RestoreNativeCalendarDataCollector(private val viewModel: ReceivingDataViewModel) : FlowCollector<List<CategoryTransferredPOJO>> {
    override suspend fun emit(value: List<CategoryTransferredPOJO>) {
        // Proceeds only for exactly six rows that pass both view-model checks; any other emission
        // is ignored.
        if (value.size != 6 || !viewModel.checkIsApplied(value)
            || !viewModel.notFullyComplete(value)) {
            return
        }
        value.forEach { viewModel.itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, false, ErrorType.NOT_HANDLED.value)) }
        viewModel.calendarRepo.restoreCalendarDBFile(SystemUtils.isMotoPRC())
        viewModel.motoCalendarRepo.restoreCalendarDBFile()
        // Not reached if either restore throws, so the rows stay marked NOT_HANDLED.
        value.forEach { viewModel.itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, true, ErrorType.SUCCESS.value)) }
    }
}
