/*
 * Bundles device, storage and transfer details into one data class record; equality, copy and
 * toString come from the data class, and the var fields can be changed after construction.
 */
package com.motorola.cn.migrate.universal.message

/**
 * buildType has no default, so every constructor call must pass it, by name if the defaulted
 * parameters before it are skipped.
 */
data class VerConfirmResponseInfo(
    val appVersionName: String?,
    val deviceModel: String,
    val deviceBrand: String,
    val success: Boolean,
    val message: String,
    val availableSpace: Long,
    val transactionId: String,
    val isPreload: Boolean,
    val existTransferDBName: String,
    val transferIdentifier: String?,
    val lastTransferTime: Long,
    var isTransferDBExists: Boolean = false,
    var transferList: String? = null,
    var isOOBE: Boolean = false,
    var buildType: String,
    var hasPKB: Boolean = false,
    var supportBackup: Boolean = false,
    val deviceName: String? = null,
    val wechatDataSize: Long = 0L,
    val isAppStoreVersion: Boolean = false
)
