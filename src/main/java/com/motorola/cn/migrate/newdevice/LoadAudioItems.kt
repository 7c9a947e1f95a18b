/*
 * Queries the selected audio entries once, then collects applied-audio updates through
 * AudioAppliedCollector, suspending until that flow completes.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun ReceivingDataViewModel.loadAudioItems(){
    val selected = itemDao.querySelectedByCategory(FileCategory.AUDIO.name, true)
    itemDao.observeAppliedByCategory(FileCategory.AUDIO.name)
        .collect(AudioAppliedCollector(this, selected))
}
