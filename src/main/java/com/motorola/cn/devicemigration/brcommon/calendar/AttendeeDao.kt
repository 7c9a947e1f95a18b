package com.motorola.cn.devicemigration.brcommon.calendar

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.motorola.cn.devicemigration.brcommon.proto.CommSimplePOJO
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendeeDao {

    // ----- Attendee dao
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertItem(item: AttendeeItem) : Long

    /**
     * eventId holds the event id from the source device, so this returns all attendees of that
     * event.
     */
    @Query("SELECT * FROM calendar_attendee_table WHERE eventId = :originEventID")
    suspend fun completeQueryByEventID(originEventID: Long) : List<AttendeeItem>

    /**
     * Attendees carry no applied flag of their own: an attendee is pending while its event is.
     */
    @Query("SELECT id FROM calendar_attendee_table WHERE eventId IN (SELECT rowId FROM calendar_event_table WHERE isApplied = :applied)")
    fun queryNotApplied(applied: Boolean = false): Flow<List<CommSimplePOJO>>
}
