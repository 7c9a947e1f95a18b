/*
 * Room database holding contact rows and the blocked-number snapshot table, shared as one instance
 * per process. getDatabase builds it once on the application context with the 1→2 migration.
 * invalidate drops the cached reference, so the next call builds a new instance.
 */
package com.motorola.cn.devicemigration.brcommon.contacts

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.motorola.cn.devicemigration.brcommon.CommLog

@Database(
    entities = [
        ContactEntityItem::class,
        BlockedNumberEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class ContactDB : RoomDatabase() {
    abstract fun contactEntityDao(): ContactEntityDao
    abstract fun blockedNumberDao(): BlockedNumberDao
    companion object {
        const val TAG = "ContactDB"

        /**
         * Volatile, so a thread that reads outside the lock sees an instance published inside it.
         */
        @Volatile
        private var INSTANCE: ContactDB? = null

        // 1 -> 2: add blocked_numbers
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // Creates the table with the same columns and nullability as BlockedNumberEntity, so
            // Room's schema check passes after upgrading from version 1.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `blocked_numbers`(
                      `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                      `original` TEXT NOT NULL,
                      `e164` TEXT
                    )
                    """.trimIndent()
                )
            }
        }

        fun getDatabase(ctx: Context): ContactDB =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock, so two threads that both saw null still build
                // only one database.
                INSTANCE ?: Room.databaseBuilder(
                    ctx.applicationContext,
                    ContactDB::class.java,
                    "contact_db_file"
                ).addMigrations(MIGRATION_1_2)
                    .build().also {
                        CommLog.d(TAG, "Create contact DB INSTANCE")
                        INSTANCE = it
                    }
            }

        fun invalidate() {
            INSTANCE = null
        }
    }
}
