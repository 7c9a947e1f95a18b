package com.motorola.cn.devicemigration.brcommon.ioscalendar

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of ios_live_events, the events table of the received iOS calendar database. Column
 * order follows CalendarUtils.IOS, which IosCalendarRepo reads by index; alarms, recurrence
 * rules, attendees and organizer hold JSON text.
 */
@Entity(tableName = "ios_live_events")
data class EventPOJO(
    @PrimaryKey val id: Int,
    val title: String?,
    val location: String?,
    val notes: String?,
    val url: String?,
    val lastModifiedDate: String?,
    val creationDate: String?,
    val occurrenceDate: String?,
    val startDate: String?,
    val endDate: String?,
    val allDay: String?,
    val hasAlarms: String?,
    val hasRecurrenceRules: Int,
    val hasAttendees: String?,
    val hasNotes: String?,
    val alarms: String?,
    val recurrenceRules: String?,
    val attendees: String?,
    val organizer: String?,
    val status: Int,
    val isDetached: String?,
    val availability: Int,
    @ColumnInfo(name = "live_identifier") val eventIdentifier: String?,
    val timeZone: String?,
    val isApplied: Int = 0,
)
