/*
 * Display data for one transfer category: title, drawable icon, category and optional model, plus
 * a mutable completion flag and count text that defaults to "--".
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

import androidx.annotation.DrawableRes
import com.motorola.cn.migrate.newdevice.icloud.service.BaseModelWs
import com.motorola.cn.migrate.newdevice.icloud.service.ICloudCategory

data class ICloudTransferItem(
    val title: String,
    @DrawableRes
    val iconRes: Int,
    val category: ICloudCategory,
    val model: BaseModelWs? = null,
    var isComplete: Boolean = false,
    var transferCount: String = "--",
)
