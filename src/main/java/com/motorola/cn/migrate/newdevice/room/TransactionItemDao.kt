/*
 * Coroutine data-access methods for the transaction_item table.
 */
package com.motorola.cn.migrate.newdevice.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TransactionItemDao {
    /**
     * If the id already exists, the old row is replaced; the result is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: TransactionItem) : Long

    @Delete
    suspend fun delete(item: TransactionItem)

    @Update
    suspend fun update(item: TransactionItem)

    /**
     * Newest sessions come first because generated ids only increase.
     */
    @Query("SELECT * FROM transaction_item ORDER BY id DESC ")
    suspend fun queryAll(): MutableList<TransactionItem>
}
