package com.motorola.cn.devicemigration.brcommon.calendar

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.motorola.cn.devicemigration.brcommon.proto.CommSimplePOJO
import kotlinx.coroutines.flow.Flow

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

    /**
     * Reminders carry no applied flag of their own: a reminder is pending while its event is.
     */
    @Query("SELECT id FROM calendar_reminder_table WHERE eventId IN (SELECT rowId FROM calendar_event_table WHERE isApplied = :applied)")
    fun queryNotApplied(applied: Boolean = false): Flow<List<CommSimplePOJO>>
}
