package com.motorola.cn.devicemigration.brcommon.calllogs

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One row per call; several calls may share a number, which is indexed.
 */
@Entity(tableName = "call_logs_table", indices = [Index(value = ["number"])])
data class CallLogsItem(
  @PrimaryKey(autoGenerate = true) val id: Int = 0,
  val number: String?,
  @ColumnInfo(name = "date") val date: Long?,
  @ColumnInfo(name = "duration") val duration: Long?,
  @ColumnInfo(name = "type") val callType: Int?,
  val countryIso: String?,
  val location: String?,
  val isRead: Boolean = true,
  val numPresentation: Int?,
  val accountName: String?,
  val accountId: String?,
  val features: Int?,
  val dataUsage: Long?,
  val transcription: String?,
  val postDialDigits: String?,
  @ColumnInfo(name = "via_number") val viaNumber: String?,
  @ColumnInfo(name = "transcription_state") var transState: String? = null,
  var isApplied: Boolean = false,
)
