/*
 * Throttles calendar progress writes. Each emitted transferred count bumps a shared delta. Only on
 * the fifth emission, or when the value reaches totalCalendar, does it store the count for each
 * transferred row and push it to the UI.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ObserveCalendarCollector(
    private val delta: Ref.IntRef,
    private val totalCalendar: Int,
    private val transferred: List<CategoryTransferredPOJO>,
    private val viewModel: ReceivingDataViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // With values 1 to 12 and a total of 12, writes happen at 5, 10 and 12.
        delta.element++
        if (delta.element == 5 || value == totalCalendar) {
            transferred.forEach {
                viewModel.itemDao.updateTransferredCount(
                    CategoryCountPOJO(
                        it.id,
                        totalCalendar,
                        value
                    )
                )
            }
            viewModel.sendNewItemToUI(FileCategory.CALENDAR, value, totalCalendar)
            // Resetting starts the next batch of five, and delta persists in the caller's IntRef
            // between emissions.
            delta.element = 0
        }
    }
}
