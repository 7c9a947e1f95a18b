/*
 * Declares Room access to the ios_live_events and applied_state tables: lookups by live
 * identifier, raw cursors over all events, and a batch update that writes applied state onto
 * EventPOJO rows.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import com.motorola.cn.devicemigration.brcommon.ioscontact.IdPOJO
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.flow.Flow

@Dao
interface IosCalendarDao {

    /**
     * With the default false, the Flow emits fingerprints not yet applied and emits again whenever
     * applied_state changes.
     */
    @Query("SELECT fingerprint FROM applied_state WHERE applied = :applied")
    fun queryNotApplied(applied: Boolean = false): Flow<List<IdPOJO>>

    @Query("SELECT * FROM ios_live_events WHERE live_identifier = :identifier")
    suspend fun queryEventByIdentifier(identifier: String): List<AppliedStatePOJO>

    @Query("SELECT live_identifier FROM ios_live_events")
    fun queryAllEventIDs(): Cursor

    @Query("SELECT * FROM ios_live_events")
    fun queryAllEvents(): Cursor

    @Update(entity = EventPOJO::class)
    suspend fun updateApplyState(appliedStatePOJO: List<AppliedStatePOJO>)

}
