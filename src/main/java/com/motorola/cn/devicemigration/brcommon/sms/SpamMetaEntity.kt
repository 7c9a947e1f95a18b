/*
 * Single switch row, normally with id 0, recording whether spam interception is on.
 */
package com.motorola.cn.devicemigration.brcommon.sms

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "spam_meta")
/**
 * 存储：拦截开关状态
 */
data class SpamMetaEntity(
    @PrimaryKey val id: Int = 0,
    val enabled: Boolean = false
)
