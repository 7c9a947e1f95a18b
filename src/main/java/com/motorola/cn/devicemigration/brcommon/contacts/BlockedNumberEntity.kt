/*
 * One blocked phone number as entered, plus its E.164 form when the system supplied one.
 */
package com.motorola.cn.devicemigration.brcommon.contacts

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "blocked_numbers")
data class BlockedNumberEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val original: String,
    val e164: String? = null
)
