/*
 * Throttles iOS contact progress from lists of still-pending contact IDs. On the fifth emission,
 * or when the list empties, it records contactsCount minus the list size for each transferred row
 * and sends it to the UI.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.ioscontact.IdPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ObserveIosContactCollector(
    private val delta: Ref.IntRef,
    private val transferred: List<CategoryTransferredPOJO>,
    private val viewModel: ReceivingDataViewModel,
    private val contactsCount: Int
) : FlowCollector<List<IdPOJO>> {
    override suspend fun emit(value: List<IdPOJO>) {
        delta.element++
        if (delta.element == 5 || value.isEmpty()) {
            transferred.forEach {
                viewModel.itemDao.updateTransferredCount(
                    CategoryCountPOJO(
                        it.id,
                        contactsCount,
                        contactsCount - value.size
                    )
                )
            }
            viewModel.sendNewItemToUI(
                FileCategory.IOS_CONTACT,
                contactsCount - value.size,
                contactsCount
            )
            // Reset so the following write again needs five emissions unless the list empties
            // first.
            delta.element = 0
        }

    }

}
