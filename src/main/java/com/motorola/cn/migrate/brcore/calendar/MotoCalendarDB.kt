/*
 * Keeps one process-wide Room database over the birthday and reminder tables, built on the first
 * getDatabase call and reused afterwards. invalidate drops the cached reference, so the next call
 * builds a new instance.
 */
package com.motorola.cn.migrate.brcore.calendar

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.migrate.brcore.CoreLog

@Database(entities = [MotoBirthdayItem::class, MotoReminderItem::class], version = 31, exportSchema = true)
abstract class MotoCalendarDB : RoomDatabase() {

    abstract fun birthdayDao(): MotoBirthdayDao
    abstract fun reminderDao(): MotoReminderDao

    companion object {
        const val TAG = "MotoCalendarDB"

        @Volatile
        private var INSTANCE: MotoCalendarDB? = null

        fun getDatabase(ctx: Context): MotoCalendarDB {
            // The second null check inside synchronized stops two threads that both saw null from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    ctx.applicationContext, MotoCalendarDB::class.java, "moto_calendar_db_file"
                ).fallbackToDestructiveMigration().build().also {
                    CoreLog.d(TAG, "Create Moto Calendar DB INSTANCE")
                    INSTANCE = it
                }
            }
        }

        fun invalidate() {
            INSTANCE = null
        }
    }
}
