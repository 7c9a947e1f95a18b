/*
 * Contract for storing and reading reminder items, offering both an observable Flow of
 * applied-state lists and one-shot suspend calls.
 */
package com.motorola.cn.migrate.brcore.calendar

import android.database.Cursor

import com.motorola.cn.migrate.brcore.AppliedStatePOJO
import com.motorola.cn.migrate.brcore.CoreAppliedPOJO
import com.motorola.cn.migrate.brcore.CoreSimplePOJO

import kotlinx.coroutines.flow.Flow

interface MotoReminderDao {

    /**
     * applied defaults to true when the caller omits it.
     */
    fun queryApplied(applied: Boolean = true): Flow<List<CoreAppliedPOJO>>

    /**
     * Gives a raw cursor over every item; the caller must close it.
     */
    fun completeQueryAll(): Cursor

    suspend fun queryAll(): List<CoreSimplePOJO>

    suspend fun updateApplyState(applyState: AppliedStatePOJO)

    suspend fun insertItem(item: MotoReminderItem): Long
}
