package com.motorola.cn.devicemigration.brcommon.calendar

import android.database.Cursor

import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import com.motorola.cn.devicemigration.brcommon.proto.CommAppliedPOJO
import com.motorola.cn.devicemigration.brcommon.proto.CommSimplePOJO

import kotlinx.coroutines.flow.Flow

/**
 * Storage for event records kept between reading a source and applying them to the calendar
 * provider.
 */
interface EventDao {

    /**
     * Returns a Long, which callers can treat as the stored row's key.
     */
    suspend fun insertItem(item: EventItem): Long

    suspend fun queryAll(): List<CommSimplePOJO>

    /**
     * A calendar with no events gives an empty cursor. The returned cursor must be closed by the
     * caller.
     */
    fun completeQueryByCalendarID(calID: Long): Cursor

    fun queryApplied(applied: Boolean = true): Flow<List<CommAppliedPOJO>>

    /**
     * Records whether an item has been applied. Through the Flow, this change can show up in
     * queryApplied results.
     */
    suspend fun updateApplyState(applyState: AppliedStatePOJO)
}
