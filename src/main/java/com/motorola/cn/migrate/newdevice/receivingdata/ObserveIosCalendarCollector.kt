/*
 * Throttles iOS calendar progress. Each emission is the list of event IDs still pending, so the
 * done count is eventCount minus its size. Writes to every transferred row and the UI happen on
 * every fifth emission, or once the list is empty.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.ioscontact.IdPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ObserveIosCalendarCollector(
    private val delta: Ref.IntRef,
    private val transferred: List<CategoryTransferredPOJO>,
    private val viewModel: ReceivingDataViewModel,
    private val eventCount: Int
) : FlowCollector<List<IdPOJO>> {

    override suspend fun emit(value: List<IdPOJO>) {
        delta.element++
        if (delta.element == 5 || value.isEmpty()) {
            transferred.forEach {
                viewModel.itemDao.updateTransferredCount(
                    CategoryCountPOJO(
                        it.id,
                        eventCount,
                        eventCount - value.size
                    )
                )
            }
            viewModel.sendNewItemToUI(
                FileCategory.IOS_CALENDAR,
                eventCount - value.size,
                eventCount
            )
            // Zeroing the shared delta makes the next write wait for five more emissions.
            delta.element = 0
        }
    }
}
