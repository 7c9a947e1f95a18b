/*
 * Provides one process-wide Room database file named ios_calendar, built lazily on first
 * getDatabase call and exposing the calendar DAO. invalidate only drops the cached reference, so
 * the next call builds a new instance.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(entities = [EventPOJO::class], version = 1, exportSchema = false)
abstract class IosCalendarDB : RoomDatabase() {
    abstract fun iosCalendarDao(): IosCalendarDao
    companion object {
        const val TAG = "IosCalendarDB"

        /**
         * Volatile so an instance written inside the lock is seen by threads on the unlocked fast
         * path.
         */
        @Volatile
        private var INSTANCE: IosCalendarDB? = null
        fun getDatabase(ctx: Context): IosCalendarDB {
            return INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so two threads that both saw null build only one
                // database.
                INSTANCE ?: run {
                    // The application context keeps the singleton from holding an Activity, and a
                    // version change drops and recreates tables instead of migrating them.
                    val instance = Room.databaseBuilder(ctx.getApplicationContext(),
                        IosCalendarDB::class.java,
                        "ios_calendar")
                        .fallbackToDestructiveMigration()
                        .build()
                    CommLog.d(TAG, "Create iOS Calendar DB INSTANCE")
                    INSTANCE = instance
                    return instance
                }
            }
        }

        fun invalidate() { INSTANCE = null}
    }
}
