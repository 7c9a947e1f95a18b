/*
 * Queries the selected APK entries once, then collects applied-APK updates through
 * ApkAppliedCollector, suspending until that flow completes.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun ReceivingDataViewModel.loadApkItems(){
    val selected = itemDao.querySelectedByCategory(FileCategory.APKS.name, true)
    itemDao.observeAppliedByCategory(FileCategory.APKS.name)
        .collect(ApkAppliedCollector(this, selected))
}
