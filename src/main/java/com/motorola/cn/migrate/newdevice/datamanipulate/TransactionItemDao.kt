/*
 * Suspend Room access to TransactionItem rows: insert returns the new row ID, update and delete
 * match rows by primary key, and queryAll reads every row unfiltered.
 */
package com.motorola.cn.migrate.newdevice.datamanipulate

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TransactionItemDao {

    @Insert
    suspend fun insert(item: TransactionItem):Long

    @Update
    suspend fun update(item: TransactionItem)

    @Delete
    suspend fun delete(item: TransactionItem)

    @Query("select * from TransactionItem")
    suspend fun queryAll(): List<TransactionItem>
}
