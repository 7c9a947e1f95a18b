package com.motorola.cn.migrate.newdevice.ioscable

import com.motorola.cn.migrate.universal.models.FileCategory

/**
 * Holds one transferable app's title, icon, category and selection, with optional download details
 * defaulting to empty text or zero size.
 */
class IosAppItem(
    val title: String,
    val iconRes: Int,
    val category: FileCategory,
    val isChecked: Boolean = true,
    val iconUrl: String = "",
    val size: Long = 0,
    val versionCode: String = "",
    val packageName: String = "",
)
