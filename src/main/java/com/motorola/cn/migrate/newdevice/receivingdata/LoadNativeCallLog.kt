/*
 * Suspending helper that runs the view model's native call-log restore.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

private suspend fun ReceivingDataViewModel.loadNativeCallLog() {
    restoreNativeCallLog()
}
