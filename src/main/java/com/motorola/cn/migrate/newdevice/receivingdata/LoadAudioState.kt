/*
 * Loads the selected audio rows once, then collects applied audio rows so that each update reports
 * progress against that fixed total.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

/** 加载音频状态 */
suspend fun loadAudioState(model: ReceivingDataViewModel) {
    val selected = model.itemDao.querySelectedByCategory(FileCategory.AUDIO.name, true)
    val flow = model.itemDao.observeAppliedByCategory(FileCategory.AUDIO.name)
    flow.collect(AudioAppliedCollector(model, selected))
}
