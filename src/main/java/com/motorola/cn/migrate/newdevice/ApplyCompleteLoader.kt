/*
 * Collects the not-applied list into ApplyCompleteCollector, dropping consecutive emissions whose
 * size is unchanged.
 */
package com.motorola.cn.migrate.newdevice

import kotlinx.coroutines.flow.distinctUntilChangedBy

suspend fun ReceivingDataViewModel.loadApplyComplete() {
    itemDao.observeOverallNotApplied().distinctUntilChangedBy(
        ListSizeMapper
    ).collect(
        ApplyCompleteCollector(this)
    )
}
