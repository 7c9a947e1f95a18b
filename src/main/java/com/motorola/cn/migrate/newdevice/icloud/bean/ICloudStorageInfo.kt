/*
 * Mutable holder of four storage sizes, each defaulting to zero.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

data class ICloudStorageInfo(
    var usedStorageSize: Long = 0,
    var restorableSize: Long = 0,
    var backupSize: Long = 0,
    var commerceStorageSize: Long = 0,
)
