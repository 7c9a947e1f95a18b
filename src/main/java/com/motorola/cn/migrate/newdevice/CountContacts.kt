/*
 * Counts stored contacts by querying every contact ID and returning how many IDs come back.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.ContactsRepository

internal suspend fun countContacts(repository: ContactsRepository): Int {

    return repository.getContactEntityDao().queryAllContactIDs().count
}
