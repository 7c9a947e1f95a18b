/*
 * Room database holding one table of transaction items, opened as a process-wide singleton through
 * getDatabase; callers then reach the table through itemDao.
 */
package com.motorola.cn.migrate.newdevice.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TransactionItem::class], version = 1, exportSchema = false)
abstract class MigrationTransactionDB : RoomDatabase() {
    abstract fun itemDao(): TransactionItemDao //获取DAO

    companion object {
        @Volatile
        private var INSTANCE: MigrationTransactionDB ?= null

        fun getDatabase(ctx: Context): MigrationTransactionDB { //初始化方法
            return INSTANCE ?: synchronized(this) {
                // Built from the application context so the cached instance keeps no Activity
                // alive; a schema version change drops and recreates the table instead of
                // migrating it.
                val instance = Room.databaseBuilder(
                    ctx.applicationContext,
                    MigrationTransactionDB::class.java,
                    "migration_transaction"
                ).fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
