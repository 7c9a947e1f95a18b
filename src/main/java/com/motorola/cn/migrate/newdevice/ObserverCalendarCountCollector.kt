/*
 * Throttles calendar progress reports: the shared counter tallies emissions and triggers a UI
 * update on every fifth one, or whenever the emitted value equals the expected calendar total.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class ObserverCalendarCountCollector(
    private val delta: Ref.IntRef, private val totalCalendar: Int,
    private val model: ReceivingDataViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        delta.element += 1
        // Update the UI every 5 counts or once the total is reached
        if (delta.element == 5 || value == totalCalendar) {
            model.sendNewItemToUI(FileCategory.CALENDAR, value, totalCalendar)
            delta.element = 0
        }
    }
}
