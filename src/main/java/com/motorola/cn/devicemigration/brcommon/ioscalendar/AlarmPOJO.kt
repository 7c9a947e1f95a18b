/*
 * Holds one alarm row mapped from Room columns: an absolute date string, a proximity integer and a
 * relative offset integer.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar

import androidx.annotation.NonNull
import androidx.room.ColumnInfo

data class AlarmPOJO (

    @NonNull
    @ColumnInfo(name = "absoluteDate")
    val absoluteDate: String?,
    @NonNull
    @ColumnInfo(name = "Proximity")
    val proximity: Int?,
    @NonNull
    @ColumnInfo(name = "RelativeOffset")
    val relativeOffset: Int?,

)
