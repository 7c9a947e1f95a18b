/*
 * Room database holding the alarm table, handed out as one shared instance per process.
 * getDatabase builds it once and caches it, iosAlarmDao gives access to the table, and invalidate
 * drops the cached reference.
 */
package com.motorola.cn.devicemigration.brcommon.iosalarm

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(entities = [IosAlarmItem::class], version = 1, exportSchema = false)
abstract class IosAlarmDB : RoomDatabase() {
    companion object {
        const val TAG = "IosAlarmDB"
        /**
         * Volatile makes a newly stored instance visible to other threads without locking.
         */
        @Volatile
        private var INSTANCE: IosAlarmDB? = null

        fun getDatabase(ctx: Context): IosAlarmDB {
            // Checked again inside the lock so two racing callers cannot both build a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    // Application context keeps the singleton from holding an activity; schema
                    // changes without a migration drop and recreate the data.
                    val instance = Room.databaseBuilder(ctx.applicationContext, IosAlarmDB::class.java, "ios_alarm").fallbackToDestructiveMigration().build()
                    CommLog.d(TAG, "Create iOS Alarm DB INSTANCE")
                    INSTANCE = instance
                    instance
                }
            }
        }

        /**
         * Only clears the cached reference; the next getDatabase call builds a new instance.
         */
        fun invalidate() {
            INSTANCE = null
        }
    }
    abstract fun iosAlarmDao(): IosAlarmDao
}
