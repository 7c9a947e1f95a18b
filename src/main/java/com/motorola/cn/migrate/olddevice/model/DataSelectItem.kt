/*
 * Selection state for one data category: chosen and total counts, chosen bytes, and selected and
 * query-finished flags.
 */
package com.motorola.cn.migrate.olddevice.model

import com.motorola.cn.migrate.universal.models.FileCategory

data class DataSelectItem(
    val category: FileCategory,
    val chosenCount: Int = 0,
    val totalCount: Int = 0,
    val chosenSize: Long = 0,
    var isSelected: Boolean = true,
    val isQueryComplete: Boolean = false
)
