/*
 * Declares the two suspending reminder operations that ReminderDao_Impl carries out: an insert
 * that skips a row whose id already exists and returns its row id, or -1 when skipped, and a
 * lookup of every reminder stored under one event id.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReminderDao {

    // ----- Reminder dao
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertItem(item: ReminderItem) : Long

    /**
     * eventId holds the event id from the source device, so this returns all reminders of that
     * event.
     */
    @Query("SELECT * FROM calendar_reminder_table WHERE eventId = :originEventID")
    suspend fun completeQueryByEventID(originEventID: Long) : List<ReminderItem>
}
