/*
 * Suspending helper that runs the view model's native calendar restore.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

private suspend fun ReceivingDataViewModel.loadNativeCalendar() {
    restoreNativeCalendarData()
}
