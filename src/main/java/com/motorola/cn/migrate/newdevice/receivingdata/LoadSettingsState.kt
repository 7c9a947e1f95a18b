/*
 * Watches settings transfer and hands off to the view model once every selected setting is
 * transferred.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

/** 加载 设置状态 */
suspend fun loadSettingsState(model: ReceivingDataViewModel) {
    val selected = model.itemDao.querySelectedByCategory(FileCategory.SETTINGS.name, true)
    // With nothing selected there is nothing to wait for, so no flow is collected.
    if (selected.isEmpty()) return
    val flow = model.itemDao.observeTransferredByCategory(FileCategory.SETTINGS.name)
    flow.collect(SettingsTransferredCollector(selected, model))
}
