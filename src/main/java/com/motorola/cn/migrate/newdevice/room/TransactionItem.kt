/*
 * Room entity for one migration session, holding the old device's model and brand, a timestamp,
 * completion flags and data sizes; an id of 0 lets Room assign the key.
 */
package com.motorola.cn.migrate.newdevice.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transaction_item")
data class TransactionItem(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val date: Long,
    val oldDeviceModel: String,
    val oldDeviceBrand: String,
    var isComplete: Boolean,
    var isTransferComplete: Boolean,
    var totalDataSize: Long,
    var transferredSize: Long
)
