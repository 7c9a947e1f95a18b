/*
 * Holds a file category's sent and total counts during receiving, with a mutable load-complete
 * flag.
 */
package com.motorola.cn.migrate.newdevice.model

import com.motorola.cn.migrate.universal.models.FileCategory

data class ReceivingDataItem(
    val category: FileCategory,
    val sentCount: Int = 0,
    val totalCount: Int = 0,
    var isLoadComplete: Boolean = false
)
