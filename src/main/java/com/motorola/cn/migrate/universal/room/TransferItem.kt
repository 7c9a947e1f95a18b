/*
 * Defines one row of transfer_list_table per file, tracking its progress through transfer, apply
 * and cache cleanup. Mutable fields change as work proceeds, while identity fields stay fixed.
 */
package com.motorola.cn.migrate.universal.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transfer_list_table")
data class TransferItem(
    @PrimaryKey(autoGenerate = true) val id : Int = 0,
    @ColumnInfo(name = "category") val category: String,
    @ColumnInfo(name = "fileName") val fileName: String,
    @ColumnInfo(name = "path") val path: String,
    @ColumnInfo(name = "size") val size: Long,
    @ColumnInfo(name = "addedDate") val addedDate : Long = 0L,
    @ColumnInfo(name = "isSelected") var isSelected : Boolean = true,
    @ColumnInfo(name = "isTransferred") var isTransferred : Boolean = false,
    @ColumnInfo(name = "isApplied") var isApplied : Boolean = false,
    @ColumnInfo(name = "isCacheCleaned") var isCacheCleaned : Boolean = false,   // is apk file installed and cache cleaned
    @ColumnInfo(name = "workingState") var workingState : Int = WorkingState.WAITING_TRANSFER.value,
    @ColumnInfo(name = "errorType") var errorType : Int = ErrorType.NOT_HANDLED.value,  // "NOT_HANDLED"
    @ColumnInfo(name = "totalCount") var totalCount : Int = 0,
    @ColumnInfo(name = "transferredCount") var transferredCount : Int = 0
)
