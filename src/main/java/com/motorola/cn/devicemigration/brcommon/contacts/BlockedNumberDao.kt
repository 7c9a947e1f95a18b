/*
 * Room access to the blocked_numbers table as a snapshot store: clear it, bulk insert with
 * replace, and read rows back in id order.
 */
package com.motorola.cn.devicemigration.brcommon.contacts

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BlockedNumberDao {
    /**
     * An entity with id 0 gets a freshly generated id, and an existing id is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(list: List<BlockedNumberEntity>)

    @Query("SELECT * FROM blocked_numbers ORDER BY id ASC")
    suspend fun getAll(): List<BlockedNumberEntity>

    @Query("DELETE FROM blocked_numbers")
    suspend fun clear()
}
