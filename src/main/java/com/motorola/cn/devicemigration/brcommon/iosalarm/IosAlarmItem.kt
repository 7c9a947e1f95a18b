/*
 * Room entity for one alarm row in table alarm, with an auto-assigned id.
 */
package com.motorola.cn.devicemigration.brcommon.iosalarm

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
	tableName = "alarm"
)
data class IosAlarmItem(
	val enable: Boolean,
	val hour: Int,
	val minute: Int,
	val vibrate: Boolean,
	val label: String,
	val ringtone: String?,
	val repeatSchedule: Int,
	val needSnooze: Boolean,
	val snoozeMinute: Int,
	@ColumnInfo(name = "is_applied")
	val isApplied: Boolean
) {
	/**
	 * Kept outside the constructor; 0 lets Room assign a new id on insert.
	 */
	@PrimaryKey(autoGenerate = true)
	var id = 0
}
