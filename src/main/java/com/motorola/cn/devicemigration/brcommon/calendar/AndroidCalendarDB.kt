/*
 * Defines the Room database that holds calendars, events, attendees and reminders in one file, and
 * hands out one shared instance per process. getDatabase returns the cached instance or builds it
 * under a lock. invalidate drops the cached reference, so the next call builds a new instance.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.devicemigration.brcommon.BRCommon
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(
    entities = [
        CalendarItem::class, EventItem::class,
        AttendeeItem::class, ReminderItem::class],
    version = BRCommon.CALENDAR_DB_VER)
abstract class AndroidCalendarDB : RoomDatabase() {
    abstract fun calendarDao(): CalendarDao
    abstract fun eventDao(): EventDao
    abstract fun attendeeDao(): AttendeeDao
    abstract fun reminderDao(): ReminderDao

    companion object {
        const val TAG = "AndroidCalendarDB"

        @Volatile
        private var INSTANCE: AndroidCalendarDB? = null

        /**
         * The unlocked read of the volatile field serves the common case. The second read inside
         * the lock stops two threads that both saw null from building two databases.
         */
        fun getDatabase(ctx: Context): AndroidCalendarDB {
            val tmpInstance = INSTANCE
            if (tmpInstance != null) {
                return tmpInstance
            }
            synchronized(this) {
                // Another thread may have created it while waiting for the lock
                val lockedInstance = INSTANCE
                if (lockedInstance != null) {
                    return lockedInstance
                }
                // The application context keeps the database from holding an activity alive. On a
                // version change, all tables are dropped instead of migrated, so stored rows are
                // lost.
                val btmRoomDB = Room.databaseBuilder(
                    ctx.applicationContext,
                    AndroidCalendarDB::class.java,
                    BRCommon.CALENDAR_DB_FILE_NAME)
                    .fallbackToDestructiveMigration()
                    .build()
                CommLog.d(TAG, "Create Android Calendar DB INSTANCE")
                INSTANCE = btmRoomDB
                return btmRoomDB
            }
        }

        fun invalidate() {
            INSTANCE = null
        }
    }
}
