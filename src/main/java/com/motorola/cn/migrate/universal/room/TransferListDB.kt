/*
 * Opens and caches a single Room database of TransferItem rows, reached through TransferItemDao.
 * getDatabase builds it on first use and reuses it, while invalidate drops the cache so the next
 * call builds anew. The version 1 to 2 upgrade is registered as an explicit migration.
 */
package com.motorola.cn.migrate.universal.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.motorola.cn.migrate.universal.DMLog

@Database(entities = arrayOf(TransferItem::class), version = 2, exportSchema = false)
abstract class TransferListDB : RoomDatabase() {
    abstract fun itemDao(): TransferItemDao

    companion object {
        const val TAG = "TransferListDB"

        /**
         * Keeps version 1 data on upgrade; destructive fallback only covers version steps without
         * a registered migration.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate1to2(database)
            }
        }

        /**
         * Volatile lets the unlocked first read see an instance published by another thread.
         */
        @Volatile
        private var INSTANCE: TransferListDB? = null

        fun getDatabase(ctx: Context, db_suffix: String): TransferListDB {
            // A suffix "abc" yields file name transfer_list_abc. Once cached, the instance is
            // returned whatever suffix is passed.
            var dbName = "transfer_list_${db_suffix}"

            return INSTANCE ?: synchronized(this) {
                // Rechecked under the lock so two racing callers cannot each build a database.
                INSTANCE ?:
                run {
                    val instance = Room.databaseBuilder(
                        ctx.applicationContext,
                        TransferListDB::class.java,
                        dbName
                    )
                        .fallbackToDestructiveMigration()
                        .addMigrations(MIGRATION_1_2)
                        .build()

                    DMLog.d(TAG, "Create DB name : $dbName")
                    INSTANCE = instance
                    instance
                }
            }
        }

        fun invalidate() {
            INSTANCE = null
        }

        fun migrate1to2(database: SupportSQLiteDatabase) {
            // NOT NULL DEFAULT 0 matches TransferItem's non-null Int fields, so Room's schema
            // check accepts migrated tables.
            database.execSQL("ALTER TABLE transfer_list_table ADD COLUMN 'totalCount' INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE transfer_list_table ADD COLUMN 'transferredCount' INTEGER NOT NULL DEFAULT 0")
        }
    }
}
