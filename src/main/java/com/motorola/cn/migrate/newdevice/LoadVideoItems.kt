/*
 * Queries the selected video entries once, then collects applied-video updates through
 * VideoAppliedCollector, suspending until that flow completes.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun ReceivingDataViewModel.loadVideoItems(){
    val selected = itemDao.querySelectedByCategory(FileCategory.VIDEO.name, true)
    itemDao.observeAppliedByCategory(FileCategory.VIDEO.name)
        .collect(VideoAppliedCollector(this, selected))
}
