/*
 * Observes transferred contacts and routes each emission to a ContactsCollector, suspending the
 * caller while the flow emits.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

internal suspend fun ReceivingDataViewModel.loadContactsState() {
    val hasTransferredContact = itemDao.observeTransferredByCategory(FileCategory.CONTACTS.name)
    hasTransferredContact.collect(ContactsCollector(this))
}
