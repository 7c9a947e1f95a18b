/*
 * Room entity describing one migration transaction: a date, the old device's model and brand, two
 * completion flags, and total versus transferred size; id is generated on insert.
 */
package com.motorola.cn.migrate.newdevice.datamanipulate

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TransactionItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val date: Long,
    val oldDeviceModel: String,
    val oldDeviceBrand: String,
    var isComplete: Boolean,
    var isTransferComplete: Boolean,
    var totalDataSize: Long,
    var transferredSize: Long
)
