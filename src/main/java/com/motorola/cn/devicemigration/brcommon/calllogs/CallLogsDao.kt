/*
 * Reads and writes call_logs_table rows. Calls are inserted one at a time and read back in three
 * forms: light number, date and duration records, a raw Cursor, or an observable list filtered by
 * applied state. Each row's applied flag is updated through a partial entity.
 */
package com.motorola.cn.devicemigration.brcommon.calllogs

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

@Dao interface CallLogsDao {

  /**
   * Each call gets its own row; only a row with the same id is replaced.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertItem(item: CallLogsItem): Long

  @Query("select  number, date, duration from call_logs_table")
  suspend fun queryAll(): List<CommSimplePOJO>

  @Query("select * from call_logs_table")
  fun completeQueryAll(): Cursor

  /**
   * The Flow emits again whenever the table changes, and the newest calls come first.
   */
  @Query("SELECT * FROM call_logs_table where isApplied = :applied ORDER BY date DESC")
  fun queryApplied(applied: Boolean = true): Flow<List<CommAppliedPOJO>>

  /**
   * Room finds the row by the primary key the partial class carries and writes only that class's
   * fields.
   */
  @Update(
    entity = CallLogsItem::class,
    onConflict = OnConflictStrategy.REPLACE
  ) suspend fun updateApplyState(appliedStatePOJO: AppliedStatePOJO)
}
