/*
 * Provides one shared Room database named ios_message that holds IosMessageItem rows, reached
 * through its DAO. getDatabase lazily builds the instance under a lock and caches it. invalidate
 * clears the cache so that the next call builds a fresh one.
 */
package com.motorola.cn.devicemigration.brcommon.iossms

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(entities = [IosMessageItem::class], version = 1, exportSchema = false)
abstract class IosMessageDB : RoomDatabase() {

    abstract fun iosMessageDao(): IosMessageDao

    companion object {
        const val TAG = "IosMessageDB"

        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: IosMessageDB? = null

        fun getDatabase(ctx: Context): IosMessageDB {
            // The first read skips locking. The second check inside synchronized stops two racing
            // threads from each building an instance.
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                val instance = INSTANCE
                if (instance != null) {
                    return instance
                } else {
                    // The application context keeps the cached database from holding an Activity.
                    // Destructive migration drops all rows when the schema version changes.
                    val newInstance = Room.databaseBuilder(
                        ctx.applicationContext,
                        IosMessageDB::class.java,
                        "ios_message"
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                    CommLog.d(TAG, "Create iOS Message DB INSTANCE")
                    INSTANCE = newInstance
                    return newInstance
                }
            }
        }

        fun invalidate() {
            // Only drops the reference, without closing the database it pointed to.
            INSTANCE = null;
        }
    }
}
