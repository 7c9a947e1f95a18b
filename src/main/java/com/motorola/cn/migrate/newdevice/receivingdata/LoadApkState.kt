/*
 * Loads the APK and data selections once, then collects the combined applied-row flow into an
 * ApkAppliedCollector that reports progress.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun loadApkState(model: ReceivingDataViewModel) {
    val selected = model.itemDao.querySelectedByCategory(FileCategory.APKS.name, true)
    val selectedData = model.itemDao.querySelectedData()
    val flow = model.itemDao.observeApkAndData()
    flow.collect(ApkAppliedCollector(model, selected, selectedData))
}
