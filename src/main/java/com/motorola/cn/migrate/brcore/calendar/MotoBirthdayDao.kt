/*
 * Room data access for birthday calendar items, covering inserts, simple and raw reads, a live
 * stream of applied state, and partial updates of that state.
 */
package com.motorola.cn.migrate.brcore.calendar

import android.database.Cursor

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.motorola.cn.migrate.brcore.AppliedStatePOJO
import com.motorola.cn.migrate.brcore.CoreAppliedPOJO
import com.motorola.cn.migrate.brcore.CoreSimplePOJO

import kotlinx.coroutines.flow.Flow

@Dao
interface MotoBirthdayDao {
    /**
     * REPLACE overwrites a row whose key conflicts, and the returned Long is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: MotoBirthdayItem): Long

    /**
     * The aliases map columns onto CoreSimplePOJO fields and add a fixed 'Calendar' feature value
     * to every row.
     */
    @Query("SELECT contact_id as core_id, 'Calendar' as feature, category, ContactKey, calendar_Event_uri, lookup_uri " +
            "FROM Calendar_Table")
    suspend fun queryAll(): MutableList<CoreSimplePOJO>

    /**
     * Returns all rows as a raw Cursor, which the caller must close.
     */
    @Query("SELECT * FROM MOTO_BIRTHDAY_DATA")
    fun completeQueryAll(): Cursor

    /**
     * Emits a fresh list whenever the queried table changes, and returns applied rows by default.
     */
    @Query("SELECT _ID as core_id, lookup_uri as new_core_id, applied FROM Calendar_Table WHERE applied = :applied")
    fun queryApplied(applied: Boolean = true) : Flow<MutableList<CoreAppliedPOJO>>

    /**
     * A partial update that matches the row by the primary key held in AppliedStatePOJO and writes
     * only that POJO's columns.
     */
    @Update(entity = MotoBirthdayItem::class)
    suspend fun updateApplyState(applyState: AppliedStatePOJO)
}
