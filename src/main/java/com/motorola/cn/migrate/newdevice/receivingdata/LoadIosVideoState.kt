/*
 * Streams applied iOS video rows into an IosVideoCollector, which turns them into progress
 * updates.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

internal suspend fun ReceivingDataViewModel.loadIosVideoState() {
    // The selected list is queried once before collecting starts, so the selected total stays
    // fixed while collecting.
    val selectedItem =
        itemDao.querySelectedByCategory(FileCategory.IOS_VIDEO.name, true)
    val flowObserve = itemDao.observeAppliedByCategory(FileCategory.IOS_VIDEO.name)
    flowObserve.collect(IosVideoCollector(this, selectedItem))
}
