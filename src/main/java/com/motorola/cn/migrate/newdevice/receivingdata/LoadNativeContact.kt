/*
 * Suspending helper that runs the view model's native contact restore.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

private suspend fun ReceivingDataViewModel.loadNativeContact() {
    restoreNativeContact()
}
