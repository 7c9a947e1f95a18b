/*
 * Holds one lazily built Room database for CallLogsItem rows. getDatabase returns the cached
 * instance, and a schema version change wipes and recreates the tables instead of migrating them.
 */
package com.motorola.cn.devicemigration.brcommon.calllogs

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(entities = [CallLogsItem::class], version = 1, exportSchema = false)
abstract class CallLogsDB : RoomDatabase() {

  abstract fun itemDao(): CallLogsDao

  companion object {
    const val TAG = "CallLogsDB"
    @Volatile private var INSTANCE: CallLogsDB? = null

    fun getDatabase(ctx: Context): CallLogsDB {
      return INSTANCE
        ?: synchronized(this) {
          // Rechecked under the lock so that threads which waited reuse the instance another
          // thread has just built.
          INSTANCE
            ?: Room.databaseBuilder(
                ctx.applicationContext, CallLogsDB::class.java, "call_logs_db_file"
              )
              .fallbackToDestructiveMigration()
              .build()
              .also {
                CommLog.d(TAG, "Create CallLogs DB INSTANCE")
                INSTANCE = it
              }
        }
    }

    /**
     * Only clears the cache, so the next getDatabase call builds a new instance.
     */
    fun invalidate() {
      INSTANCE = null
    }
  }
}
