package com.motorola.cn.devicemigration.brcommon.sms

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One keyword of the Messages app's spam filter; the keyword itself is the key, so each is stored
 * once.
 */
@Entity(tableName = "spam_keywords")
data class SpamKeywordEntity(
    @PrimaryKey val keyword: String
)
