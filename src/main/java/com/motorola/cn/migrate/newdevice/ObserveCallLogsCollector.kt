/*
 * Turns each emitted list of applied call logs into a throttled progress update, reporting the
 * applied count against the expected call log list size to the view model.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.CommAppliedPOJO
import com.motorola.cn.devicemigration.brcommon.CommSimplePOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveCallLogsCollector(
    private val delta: Ref.IntRef,
    private val callLogList: List<CommSimplePOJO>,
    private val viewModel: ReceivingDataViewModel,
) : FlowCollector<List<CommAppliedPOJO>> {
    override suspend fun emit(value: List<CommAppliedPOJO>) {
        // Reports on every fifth emission, or at once when the applied count equals the expected
        // size; e.g. applying 100 of 100 call logs reports immediately.
        delta.element++
        if (delta.element == 5 || value.size == callLogList.size) {
            viewModel.sendNewItemToUI(
                FileCategory.CALL_LOG,
                value.size,
                callLogList.size
            )
            // Resetting means the next routine report comes after five more emissions.
            delta.element = 0
        }
    }
}
