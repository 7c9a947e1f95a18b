/*
 * Room row for one message; id 0 lets Room assign the key on insert, and isApplied stays false
 * until updateApplyState sets it.
 */
package com.motorola.cn.devicemigration.brcommon.sms

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sms")
data class SmsItem(
    @PrimaryKey (autoGenerate = true) val id: Int = 0,
    var boxType: Int?,
    var address: String?,
    var body: String?,
    var date: Long?,
    var status: Int?,
    var read: Boolean = true,
    var seen: Boolean = true,
    var dateSent: Long?,
    var subId: String?,
    val isApplied: Boolean = false,
)
