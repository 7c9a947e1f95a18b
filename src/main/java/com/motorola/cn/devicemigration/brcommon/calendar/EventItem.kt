package com.motorola.cn.devicemigration.brcommon.calendar

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.motorola.cn.devicemigration.brcommon.BRCommon

/**
 * One backed-up event. rowId is the event id on the source device and calendarId its source
 * calendar; the other event columns are kept as text, in the column order of
 * calendar_event_table, which the restore reads by position.
 */
@Entity(tableName = BRCommon.EVENT_TABLE_NAME)
data class EventItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val rowId: Long?,
    val calendarId: Long?,
    val dtStart: String?,
    val dtEnd: String?,
    val evtTimeZone: String?,
    val duration: String?,
    val rRule: String?,
    val rDate: String?,
    val title: String?,
    val description: String?,
    val organizer: String?,
    val evtLocation: String?,
    val evtColor: String?,
    val evtEndTimezone: String?,
    val allDay: String?,
    val exRule: String?,
    val exDate: String?,
    val originalId: String?,
    val originalSyncId: String?,
    val originalInstanceTime: String?,
    val originalAllDay: String?,
    val accessLevel: String?,
    val availability: String?,
    val guestsCanModify: String?,
    val guestsCanInvite: String?,
    val guestsCanSeeGuests: String?,
    val custAppPackage: String?,
    val custAppUri: String?,
    val uid2445: String?,
    val isApplied: Boolean = false
)
