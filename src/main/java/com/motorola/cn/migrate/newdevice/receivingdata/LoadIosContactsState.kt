/*
 * Observes transferred iOS contact rows and routes each emission to an IosContactsCollector,
 * suspending the caller while the flow emits.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

internal suspend fun ReceivingDataViewModel.loadIosContactsState() {
    val flowObserve =
        itemDao.observeTransferredByCategory(FileCategory.IOS_CONTACT.name)
    flowObserve.collect(IosContactsCollector(this))
}
