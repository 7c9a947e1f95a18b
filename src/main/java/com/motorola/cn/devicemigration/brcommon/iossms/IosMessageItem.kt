/*
 * Room entity for one migrated iOS message. Constructor fields come from the source message, while
 * the id, attachment details, chat, handle, thread and address are set afterwards.
 */
package com.motorola.cn.devicemigration.brcommon.iossms

import androidx.room.Entity
import androidx.room.PrimaryKey

// Data model to store iOS message item
@Entity
data class IosMessageItem(
    val messageId: Int,
    val text: String,
    val account: String,
    val isRead: Int,
    val isFromMe: Int,
    var hasAttachment: Boolean,
    val date: Long,
    val subject: String,
    val isApplied: Boolean
) {
    /**
     * Zero lets Room assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var attachmentFilename: String? = null
    var attachmentMimeType: String? = null
    var attachmentFilePath: String? = null
    var attachmentFileLength: Long = 0
    var chatId: Int = 0
    var handleId: Int = 0
    var threadId: Long = 0L
    var address: String? = null
}
