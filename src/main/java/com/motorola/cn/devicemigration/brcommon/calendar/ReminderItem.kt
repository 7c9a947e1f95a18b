/*
 * Room entity for one reminder row: an id of 0 lets SQLite assign the key on insert, and eventId,
 * minutes and method may be null.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.motorola.cn.devicemigration.brcommon.BRCommon

@Entity(tableName = BRCommon.REMINDER_TABLE_NAME)
data class ReminderItem(
    // Reminder Data
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val eventId: Long?,
    val minutes: String?,
    val method: String?
)
