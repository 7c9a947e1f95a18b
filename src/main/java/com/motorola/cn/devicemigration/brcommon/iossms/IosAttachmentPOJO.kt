/*
 * Immutable record of one attachment: id, filename, date, MIME type, size and hidden flag.
 */
package com.motorola.cn.devicemigration.brcommon.iossms

data class IosAttachmentPOJO(
    val attachmentId: Int,
    val filename: String,
    val createDate: Long,
    val mimeType: String,
    val totalBytes: Long,
    val hideAttachment: Boolean
)
