/*
 * Defines the Room table failed_apk_data, one row per file holding its category, transfer state,
 * error code and applied flag.
 */
package com.motorola.cn.migrate.universal.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.motorola.cn.migrate.universal.models.FileCategory

@Entity(tableName = "failed_apk_data")
data class FailedApkAndData(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "fileName")val fileName: String,
    @ColumnInfo(name = "category")val category:FileCategory,
    @ColumnInfo(name = "isSent") var isTransferred: Boolean = false,
    @ColumnInfo(name = "errorType") var errorType: Int = ErrorType.NOT_HANDLED.value,
    @ColumnInfo(name = "isApplied") var isApplied: Boolean
)
