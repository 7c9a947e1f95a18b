/*
 * Room access to the spam keyword list and the switch row; replaceAllSpamSettings writes both
 * together.
 */
package com.motorola.cn.devicemigration.brcommon.sms

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface SpamDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertKeywords(items: List<SpamKeywordEntity>)

    @Query("SELECT * FROM spam_keywords ORDER BY keyword ASC")
    suspend fun getAllKeywords(): List<SpamKeywordEntity>

    @Query("DELETE FROM spam_keywords")
    suspend fun clearKeywords()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMeta(meta: SpamMetaEntity)

    /**
     * Returns null when no row has id 0.
     */
    @Query("SELECT * FROM spam_meta WHERE id=0 LIMIT 1")
    suspend fun getMeta(): SpamMetaEntity?

    @Query("DELETE FROM spam_meta")
    suspend fun clearMeta()

    /**
     * Runs as one transaction, so readers never see the tables cleared but not yet refilled.
     * Keywords are de-duplicated first, so [a, b, a] stores two rows, and an empty list leaves
     * none.
     */
    @Transaction
    suspend fun replaceAllSpamSettings(enabled: Boolean, keywords: List<String>) {
        clearMeta()
        clearKeywords()
        upsertMeta(SpamMetaEntity(id = 0, enabled = enabled))
        if (keywords.isNotEmpty()) {
            // 去重并插入
            val entities = keywords.distinct().map { SpamKeywordEntity(keyword = it) }
            insertKeywords(entities)
        }
    }
}
