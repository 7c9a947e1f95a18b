/*
 * Immutable pairing of a category with its downloaded and total counts.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

import com.motorola.cn.migrate.newdevice.icloud.service.ICloudCategory

data class ICloudTransferResult(
    val category: ICloudCategory,
    val downloadCount: Int,
    val totalCount: Int
)
