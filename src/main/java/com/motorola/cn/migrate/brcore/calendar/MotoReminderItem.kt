/*
 * Carries one reminder's fields as an immutable value; apart from id and isApplied, every field is
 * nullable and has no default, so callers must pass each one, possibly as null.
 */
package com.motorola.cn.migrate.brcore.calendar

/**
 * Data-class equals, hashCode and copy cover all these constructor fields, including isApplied.
 */
data class MotoReminderItem(
    val id:Int =0,
    val title:String?,
    val startDate:Long?,
    val dayOfMonth:Int?,
    val hasAlarm:Int?,
    val desc:String?,
    val otherDesc:String?,
    val cardReminders  :Int?,
    val alarmTime :Int?,
    val alarmType      :Int?,
    val type           :Int?,
    val skipCount :Int?,
    val flightId       :String?,
    val fromLocation   :String?,
    val toLocation     :String?,
    val state          :Int?,
    val nextAlarmTime :Long?,
    val org            :Int?,
    val alertType      :Int?,
    val tag      :String?,
    val data1          :String?,
    val data2          :String?,
    val data3          :String?,
    val data4          :String?,
    val data5          :String?,
    val isApplied  :Boolean = false
)
