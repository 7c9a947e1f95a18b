/*
 * Passes the flow of transferred calendar entries to transferredCalendar and returns its result.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

suspend fun ReceivingDataViewModel.loadCalendarItems() = this.itemDao
    .observeTransferredByCategory(FileCategory.CALENDAR.name)
    .transferredCalendar(this)
