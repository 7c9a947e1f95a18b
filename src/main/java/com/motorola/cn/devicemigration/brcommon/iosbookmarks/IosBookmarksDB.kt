/*
 * Keeps one process-wide Room database file, ios_bookmarks, for IosBookmarksItem rows and hands
 * out its DAO. invalidate only drops the cached reference, so the next getDatabase call builds a
 * new instance.
 */
package com.motorola.cn.devicemigration.brcommon.iosbookmarks

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(entities = [IosBookmarksItem::class], version = 1, exportSchema = false)
abstract class IosBookmarksDB : RoomDatabase() {

    abstract fun iosBookmarksDao(): IosBookmarksDao

    companion object {
        const val TAG = "IosBookmarksDao"

        /**
         * Volatile so that a thread reading outside the lock sees an instance fully published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: IosBookmarksDB? = null

        fun getDatabase(ctx: Context): IosBookmarksDB {
            return INSTANCE
                ?: synchronized(this) {
                    // Checked again inside the lock so that two threads racing past the first null
                    // check build only one database.
                    INSTANCE ?: let {
                        val db = Room.databaseBuilder(ctx.applicationContext, IosBookmarksDB::class.java, "ios_bookmarks")
                            .fallbackToDestructiveMigration()
                            .build()
                        CommLog.d(TAG, "Create iOS Bookmark DB INSTANCE")
                        INSTANCE = db
                        db
                    }
                }
        }

        fun invalidate() {
            INSTANCE = null
        }
    }
}
