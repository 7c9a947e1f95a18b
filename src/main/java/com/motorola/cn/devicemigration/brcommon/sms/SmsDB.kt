/*
 * Room database holding the sms rows and the spam keyword and switch tables, shared as one lazily
 * built instance. getDatabase returns it, creating it on first use with the version 1 to 2
 * migration registered, and invalidate forgets it so the next call builds it again.
 */
package com.motorola.cn.devicemigration.brcommon.sms

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(entities = [SmsItem::class, SpamKeywordEntity::class, SpamMetaEntity::class], version = 2)
abstract class SmsDB : RoomDatabase() {
    abstract fun itemDao(): SmsDao
    abstract fun spamDao(): SpamDao

    companion object {
        const val TAG = "SmsDB"

        /**
         * Volatile so the unlocked first read in getDatabase sees an instance published by another
         * thread.
         */
        @Volatile
        private var INSTANCE: SmsDB? = null

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `spam_keywords`(
  `keyword` TEXT NOT NULL,
  PRIMARY KEY(`keyword`)
)"""
                )
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `spam_meta`(
  `id` INTEGER NOT NULL,
  `enabled` INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY(`id`)
)"""
                )
                // Seeds the switch row with id 0, the row SpamDao.getMeta reads, turned off; OR
                // IGNORE keeps any existing row.
                db.execSQL("INSERT OR IGNORE INTO `spam_meta`(`id`,`enabled`) VALUES (0, 0)")
            }
        }

        fun getDatabase(ctx: Context): SmsDB {
            val tempInstance = INSTANCE
            if (tempInstance != null) return tempInstance
            return synchronized(this) {
                val instance = INSTANCE
                // Checked again under the lock so two racing callers build only one database.
                if (instance != null) return@synchronized instance
                val db = Room.databaseBuilder(ctx.applicationContext, SmsDB::class.java, "sms_db_file")
                    .addMigrations(MIGRATION_1_2)
                    .build()
                CommLog.d(TAG, "Create SMS DB INSTANCE")
                INSTANCE = db
                db
            }
        }

        fun invalidate() { INSTANCE = null }
    }
}
