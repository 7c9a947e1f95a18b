/*
 * Room access methods for the alarm table: insert rows, list them all, watch which ids are still
 * unapplied, record applied state and delete everything.
 */
package com.motorola.cn.devicemigration.brcommon.iosalarm

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.flow.Flow

@Dao
interface IosAlarmDao {
	/**
	 * Returns a Flow that Room re-emits whenever the table changes; the default false selects
	 * alarms not yet applied.
	 */
	@Query("SELECT id FROM alarm where is_applied = :applied")
	fun queryNotApplied(applied: Boolean = false): Flow<List<IdPOJO>>

	/**
	 * Not suspending, so it runs on the calling thread, which Room refuses by default if that is
	 * the main thread.
	 */
	@Query("SELECT * FROM alarm")
	fun queryAllAlarms(): List<IosAlarmItem>

	/**
	 * A row whose id already exists replaces the stored row.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun insert(list: List<IosAlarmItem>)

	/**
	 * Partial update: rows are matched by the POJO's primary key and only the POJO's fields are
	 * written.
	 */
	@Update(entity = IosAlarmItem::class)
	suspend fun updateApplyState(appliedStatePOJO: List<AppliedStatePOJO>)

	@Query("DELETE FROM alarm")
	fun deleteAll()
}
