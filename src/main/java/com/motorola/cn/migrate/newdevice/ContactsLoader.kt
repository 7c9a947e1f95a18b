/*
 * Feeds the contacts category's transferred list into ContactsCollector, suspending while
 * collection runs.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun ReceivingDataViewModel.loadContacts() {
    itemDao.observeTransferredByCategory(FileCategory.CONTACTS.name)
        .collect(ContactsCollector(this))
}
