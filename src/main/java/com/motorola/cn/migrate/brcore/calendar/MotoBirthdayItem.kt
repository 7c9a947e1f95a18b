/*
 * Defines the Room row for the birthday table, with one object per stored birthday record, saved
 * through the calendar database declared alongside it. Every column except the key and the applied
 * flag is a nullable String, so callers convert flags, dates and times themselves.
 */
package com.motorola.cn.migrate.brcore.calendar

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "birthday_table")
data class MotoBirthdayItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "name") val name: String?,
    @ColumnInfo(name = "reminders") val reminders: String?,
    @ColumnInfo(name = "is_lunar") val isLunar: String?,
    @ColumnInfo(name = "ignore_year") val ignoreYear: String?,
    @ColumnInfo(name = "has_alarm") val hasAlarm: String?,
    @ColumnInfo(name = "note") val note: String?,
    @ColumnInfo(name = "sex") val sex: String?,
    @ColumnInfo(name = "year") val year: String?,
    @ColumnInfo(name = "month") val month: String?,
    @ColumnInfo(name = "day") val day: String?,
    @ColumnInfo(name = "is_imported") val isImported: String?,
    @ColumnInfo(name = "is_delete") val isDelete: String?,
    @ColumnInfo(name = "is_leap_month") val isLeapMonth: String?,
    @ColumnInfo(name = "alert_time") val alertTime: String?,
    @ColumnInfo(name = "alert_type") val alertType: String?,
    @ColumnInfo(name = "phone_num") val phoneNum: String?,
    @ColumnInfo(name = "is_sys_avatar") val isSysAvatar: String?,
    @ColumnInfo(name = "next_alert_time") val nextAlertTime: String?,
    @ColumnInfo(name = "data1") val data1: String?,
    @ColumnInfo(name = "data2") val data2: String?,
    @ColumnInfo(name = "data3") val data3: String?,
    @ColumnInfo(name = "data4") val data4: String?,
    @ColumnInfo(name = "data5") val data5: String?,

    @ColumnInfo(defaultValue = "0") val isApplied: Boolean = false
)
