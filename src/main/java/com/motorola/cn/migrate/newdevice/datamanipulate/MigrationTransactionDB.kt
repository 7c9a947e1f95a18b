/*
 * Room database of TransactionItem rows, stored under the name migration_transaction and shared as
 * one process-wide instance; callers obtain it through getDatabase, then use itemDao.
 */
package com.motorola.cn.migrate.newdevice.datamanipulate

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TransactionItem::class], version = 1)
abstract class MigrationTransactionDB : RoomDatabase() {

    abstract fun itemDao(): TransactionItemDao

    companion object {
        @Volatile
        private var INSTANCE: MigrationTransactionDB? = null

        fun getDatabase(ctx: Context): MigrationTransactionDB {
            return INSTANCE ?: synchronized(this) {
                // Rechecked inside the lock so two racing threads cannot both build it; a version
                // change with no migration drops the stored rows.
                INSTANCE ?: Room.databaseBuilder(
                    ctx.applicationContext,
                    MigrationTransactionDB::class.java,
                    "migration_transaction"
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
        }
    }
}
