/*
 * Reports contact-apply progress in batches: the size of each emitted list counts the contacts
 * still pending, and results go to both the database and the UI.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.contacts.ContactIdPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ContactCollector(
    private val delta: Ref.IntRef,
    private val list: List<CategoryTransferredPOJO>,
    private val model: ReceivingDataViewModel,
    private val contactsCount: Int
) : FlowCollector<List<ContactIdPOJO>> {
    /**
     * The counter is a shared IntRef that outlives each call, and an empty list always triggers a
     * report, so the final state is never skipped.
     */
    override suspend fun emit(value: List<ContactIdPOJO>) {
        //提高UI效率，所以应用五次或者全部应用完在发消息
        delta.element++
        if (delta.element == 5 || value.isEmpty()) {
            list.forEach {
                // For every transferred row, the done count is contactsCount minus pending, e.g.
                // 100 minus 30 gives 70.
                model.itemDao.updateTransferredCount(
                    CategoryCountPOJO(
                        it.id,
                        contactsCount,
                        contactsCount - value.size
                    )
                )
            }
            model.sendNewItemToUI(
                FileCategory.CONTACTS,
                contactsCount - value.size,
                contactsCount
            )
            // Restart the five-emission count.
            delta.element = 0
        }
    }
}
