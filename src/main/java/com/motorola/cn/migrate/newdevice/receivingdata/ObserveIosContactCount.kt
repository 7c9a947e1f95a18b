/*
 * Returns the count property of queryAllContactIDs from the iOS contact DAO, used as the contact
 * total.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.ioscontact.IosContactRepo

class ObserveIosContactCount(
    private val repo: IosContactRepo,
) {

    suspend operator fun invoke(): Int {
        return repo.iosContactDao.queryAllContactIDs().count
    }
}
