/*
 * Suspending helper that runs the view model's iOS calendar restore.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

private suspend fun ReceivingDataViewModel.loadNativeIosCalendar() {
    restoreNativeIosCalendar()
}
