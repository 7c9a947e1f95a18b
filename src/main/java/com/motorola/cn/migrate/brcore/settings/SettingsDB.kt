/*
 * Keeps one Room database per process for settings_table. It is built lazily on the first
 * getDatabase call from the application context, so an activity context is not kept alive. After
 * that it is reused until invalidate clears it.
 */
package com.motorola.cn.migrate.brcore.settings

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.migrate.brcore.CoreLog

@Database(entities = arrayOf(SettingsItem::class), version = 13, exportSchema = false)
abstract class SettingsDB : RoomDatabase() {
    abstract fun settingsDao(): SettingsDao

    companion object {
        const val TAG = "SettingsDB"

        /**
         * Volatile so a reference written under the lock is visible to threads that read it
         * without locking.
         */
        @Volatile private var INSTANCE: SettingsDB? = null

        fun getDatabase(ctx: Context): SettingsDB {
            // Second null check inside the lock stops two racing callers from each building a
            // database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    // A version change with no migration drops and recreates the table, so stored
                    // rows are lost.
                    val instance = Room.databaseBuilder(
                        ctx.applicationContext,
                        SettingsDB::class.java,
                        "settings_db_file")
                        .fallbackToDestructiveMigration()
                        .build()
                    CoreLog.d(TAG, "Create Settings DB INSTANCE")
                    INSTANCE = instance
                    instance
                }
            }
        }

        /**
         * Only clears the cached reference and does not close the old instance; the next
         * getDatabase builds a new one.
         */
        fun invalidate() {
            INSTANCE = null
        }
    }
}
