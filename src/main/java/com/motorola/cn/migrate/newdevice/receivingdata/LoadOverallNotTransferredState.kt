/*
 * Observes items that are not yet transferred and lets OverallNotTransferredCollector decide when
 * receiving is complete.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

internal suspend fun ReceivingDataViewModel.loadOverallNotTransferredState() {
    val flowObserve = itemDao.observeOverallNotTransferred()
    flowObserve.collect(OverallNotTransferredCollector(this))
}
