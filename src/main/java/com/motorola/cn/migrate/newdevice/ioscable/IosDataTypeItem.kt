package com.motorola.cn.migrate.newdevice.ioscable

import com.motorola.cn.migrate.universal.models.FileCategory

/**
 * A selectable data category; data-class equality compares all fields, isChecked included.
 */
data class IosDataTypeItem(
    val title: String,
    val iconRes: Int,
    val category: FileCategory,
    var isChecked: Boolean = true
)
