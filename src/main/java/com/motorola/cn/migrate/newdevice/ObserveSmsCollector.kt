/*
 * Mirrors the call log collector for SMS, sending throttled applied-versus-expected progress to
 * the view model.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.CommAppliedPOJO
import com.motorola.cn.devicemigration.brcommon.CommSimplePOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSmsCollector(
    private val delta: Ref.IntRef,
    private val smsList: List<CommSimplePOJO>,
    private val viewModel: ReceivingDataViewModel,
) : FlowCollector<List<CommAppliedPOJO>> {
    override suspend fun emit(value: List<CommAppliedPOJO>) {
        // Reports every fifth emission, or when applied equals the expected SMS count; e.g. 40 of
        // 40 reports immediately.
        delta.element++
        if (delta.element == 5 || value.size == smsList.size) {
            viewModel.sendNewItemToUI(
                FileCategory.SMS,
                value.size,
                smsList.size
            )
            delta.element = 0
        }
    }
}
