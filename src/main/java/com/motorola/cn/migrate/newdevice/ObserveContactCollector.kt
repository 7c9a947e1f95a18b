/*
 * Reports contact restore progress in batches, treating each emitted list as the contact IDs not
 * yet handled and showing done as the known total minus that size.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.contacts.ContactIdPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveContactCollector(
    private val delta: Ref.IntRef,
    private val viewModel: ReceivingDataViewModel,
    private val contactsCount: Int,
) : FlowCollector<List<ContactIdPOJO>> {
    override suspend fun emit(value: List<ContactIdPOJO>) {
        // With 200 contacts and 50 IDs left, the fifth emission reports 150 of 200; an empty list
        // always reports, giving 200 of 200.
        delta.element++
        if (delta.element == 5 || value.isEmpty()) {
            viewModel.sendNewItemToUI(
                FileCategory.CONTACTS,
                contactsCount - value.size,
                contactsCount
            )
            delta.element = 0
        }
    }
}
