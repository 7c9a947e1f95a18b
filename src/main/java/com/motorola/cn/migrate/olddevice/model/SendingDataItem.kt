/*
 * Send progress for one data category: items sent out of the total, a load-finished flag and a
 * size text.
 */
package com.motorola.cn.migrate.olddevice.model

import com.motorola.cn.migrate.universal.models.FileCategory

data class SendingDataItem(
    val category: FileCategory,
    val sentCount: Int = 0,
    val totalCount: Int = 0,
    var isLoadComplete: Boolean = false,
    var dataSizeLiteral: String = ""
)
