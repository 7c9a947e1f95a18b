/*
 * Runs ReceiveCompleteCollector on every not-transferred emission, without size de-duplication.
 */
package com.motorola.cn.migrate.newdevice

suspend fun ReceivingDataViewModel.loadReceiveComplete() {
    itemDao.observeOverallNotTransferred().collect(
        ReceiveCompleteCollector(this)
    )
}
