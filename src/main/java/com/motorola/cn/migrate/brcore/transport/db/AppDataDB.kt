/*
 * Room database whose single app_data table holds AppDataItem rows, shared through one instance
 * per process that getDatabase creates lazily.
 */
package com.motorola.cn.migrate.brcore.transport.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.motorola.cn.migrate.brcore.CoreLog

@Database(entities = [AppDataItem::class], version = 1, exportSchema = false)
abstract class AppDataDB: RoomDatabase() {

    abstract fun appDataDao(): AppDataDao

    companion object {
        const val TAG = "AppDataDao"

        @Volatile
        private var INSTANCE: AppDataDB? = null

        fun getDatabase(ctx: Context): AppDataDB {
            // Double-checked locking: the volatile read skips the lock once the database exists,
            // and the re-check inside synchronized stops two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                val result = INSTANCE
                if (result != null) return result
                val database = Room.databaseBuilder(ctx.applicationContext,
                                                    AppDataDB::class.java,
                                                    "app_data_db_file")
                                    .fallbackToDestructiveMigration()
                                    .build()
                CoreLog.d(TAG, "Create AppData DB INSTANCE")
                INSTANCE = database
                database
            }
        }

        /**
         * Only clears the cached reference, without closing the old database; the next getDatabase
         * builds a fresh instance.
         */
        fun invalidate() {
            INSTANCE = null
        }
    }
}
