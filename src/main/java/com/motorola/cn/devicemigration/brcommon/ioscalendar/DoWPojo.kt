/*
 * Maps a row's WeekNumber and DayOfTheWeek columns into two non-null integers.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar

import androidx.annotation.NonNull
import androidx.room.ColumnInfo

data class DoWPojo (
    @NonNull
    @ColumnInfo(name = "WeekNumber")
    val weekNumber: Int,
    @NonNull
    @ColumnInfo(name = "DayOfTheWeek")
    val dayOfTheWeek: Int,
)
