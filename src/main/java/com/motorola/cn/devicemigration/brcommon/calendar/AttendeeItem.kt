/*
 * Room entity for one attendee row, linked to its event only through eventId, with every attendee
 * field nullable.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.motorola.cn.devicemigration.brcommon.BRCommon

/**
 * An id of 0 lets Room assign the next key on insert.
 */
@Entity(tableName = BRCommon.ATTENDEE_TABLE_NAME)
data class AttendeeItem(
    // Attendee Data
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val eventId: Long?,
    val attName: String?,
    val attMail: String?,
    val attRltship: String?,
    val attType: String?,
    val attStatus: String?,
    val attIdentity: String?,
    val attNSpace: String?
)
