/*
 * Suspending helper that runs the view model's iOS contact restore.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

suspend fun ReceivingDataViewModel.loadNativeIosContact() {
    restoreNativeIosContact()
}
