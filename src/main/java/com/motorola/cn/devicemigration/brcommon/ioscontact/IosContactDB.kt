/*
 * Supplies one shared Room database of IosContactItem rows. It is built on the first getDatabase
 * call and reused by later calls. invalidate drops the cached reference so the next call builds a
 * new one.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(entities = [IosContactItem::class], version = 1, exportSchema = true)
abstract class IosContactDB : RoomDatabase() {

    companion object {
        const val TAG = "ContactDB"

        @Volatile
        private var INSTANCE: IosContactDB? = null

        fun getDatabase(ctx: Context): IosContactDB {
            // The second null check inside the lock stops two threads from both building a
            // database.
            return INSTANCE ?: synchronized(this) {
                // A schema version change drops and recreates the tables instead of migrating
                // them.
                INSTANCE ?: Room.databaseBuilder(
                    ctx.applicationContext,
                    IosContactDB::class.java,
                    "ios_contact",
                )
                .fallbackToDestructiveMigration()
                .build()
                .also {
                    CommLog.d(TAG, "Create iOS contact DB INSTANCE")
                    INSTANCE = it
                }
            }
        }

        fun invalidate() {
            INSTANCE = null
        }
    }

    abstract fun contactEntityDao(): IosContactDao

}
