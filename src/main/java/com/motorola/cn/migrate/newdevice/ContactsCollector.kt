/*
 * Creates a contacts repository and starts contact observation when the collected list holds
 * exactly three entries.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.ContactsRepository
import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.FlowCollector

class ContactsCollector(private val viewModel: ReceivingDataViewModel) :
    FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        // Only size 3 triggers this. A repeated size-3 emission replaces contactsRepo and calls
        // observeContact again.
        if (value.size == 3) {
            viewModel.contactsRepo = ContactsRepository(viewModel.app)
            viewModel.observeContact()
        }
    }
}
