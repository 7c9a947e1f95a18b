/*
 * Writes attendee rows and reads back every attendee attached to one event id.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * With IGNORE, an insert that collides on the primary key returns -1 instead of a row id.
 */
@Dao
interface AttendeeDao {

    // ----- Attendee dao
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertItem(item: AttendeeItem) : Long

    @Query("SELECT * FROM calendar_attendee_table WHERE eventId = :originEventID")
    suspend fun completeQueryByEventID(originEventID: Long) : List<AttendeeItem>

}
