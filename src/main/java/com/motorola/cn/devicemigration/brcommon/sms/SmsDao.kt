/*
 * Room access to the sms table: inserting items, reading them back as a cursor or as light
 * projections, and setting their isApplied flag.
 */
package com.motorola.cn.devicemigration.brcommon.sms

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import com.motorola.cn.devicemigration.brcommon.proto.CommAppliedPOJO
import com.motorola.cn.devicemigration.brcommon.proto.CommSimplePOJO
import kotlinx.coroutines.flow.Flow

@Dao
interface SmsDao {

    /**
     * The Flow emits again whenever the sms table changes; with the default argument it lists rows
     * already applied.
     */
    @Query("SELECT * FROM sms where isApplied=:applied")
    fun queryApplied(applied: Boolean = true): Flow<List<CommAppliedPOJO>>

    @Query("SELECT id, isApplied FROM sms")
    suspend fun queryAll(): List<CommSimplePOJO>

    @Query("SELECT * FROM sms")
    fun completeQueryAll(): Cursor

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: SmsItem):Long

    /**
     * Partial update: the row is matched by primary key id and only isApplied is written.
     */
    @Update(entity = SmsItem::class)
    suspend fun updateApplyState(appliedState: AppliedStatePOJO)
}
