/*
 * Queries the selected image entries once, then collects applied-image updates through
 * ImageAppliedCollector, suspending until that flow completes.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun ReceivingDataViewModel.loadImageItems(){
    val selected = itemDao.querySelectedByCategory(FileCategory.IMAGE.name, true)
    itemDao.observeAppliedByCategory(FileCategory.IMAGE.name)
        .collect(ImageAppliedCollector(this, selected))
}
