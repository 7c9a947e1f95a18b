/*
 * Inserts calendar rows and exposes the whole calendar table as a raw cursor.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CalendarDao {

    // ----- Calendar Dao
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertItem(item: CalendarItem) : Long

    /**
     * This is not a suspend function, so the caller must run it off the main thread and close the
     * cursor.
     */
    @Query("SELECT * FROM android_calendar_table")
    fun completeQueryAll() : Cursor
}
