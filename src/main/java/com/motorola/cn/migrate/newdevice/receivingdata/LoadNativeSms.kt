/*
 * Suspending helper that runs the view model's native SMS restore.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

suspend fun ReceivingDataViewModel.loadNativeSms() {
    restoreNativeSMSData()
}
