package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

/**
 * A data class to hold the state of a category being received.
 *
 * @param category The category of file being received.
 * @param sentCount The count received so far.
 * @param totalCount The total count to receive.
 * @param isLoadComplete True if the receiving process for this category is complete.
 * @param dataSizeLiteral A string containing the human-readable size of the data.
 */
data class ReceivingDataItem(
    val category: FileCategory,
    val sentCount: Int = 0,
    val totalCount: Int = 0,
    var isLoadComplete: Boolean = false,
    var dataSizeLiteral: String = ""
)
