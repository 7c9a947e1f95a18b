/*
 * Size and download URL of an asset, both defaulted so it can be built with no arguments.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

data class AssetId(
    val size: Long = 0L,
    val downloadURL: String = ""
)
