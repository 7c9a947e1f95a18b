/*
 * Counts contacts as the number of contact IDs the DAO query returns.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.contacts.ContactsRepository

suspend fun countContacts(contactsRepo: ContactsRepository): Int =
    contactsRepo.contactEntityDao.queryAllContactIDs().count
