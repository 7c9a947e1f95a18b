/*
 * Streams applied iOS image rows into an IosImageCollector, which turns them into progress
 * updates.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

internal suspend fun ReceivingDataViewModel.loadIosImageState() {
    // The selected list is queried once before collecting starts, so the selected total stays
    // fixed while collecting.
    val selectedItem =
        itemDao.querySelectedByCategory(FileCategory.IOS_IMAGE.name, true)
    val flowObserve = itemDao.observeAppliedByCategory(FileCategory.IOS_IMAGE.name)
    flowObserve.collect(IosImageCollector(this, selectedItem))
}
