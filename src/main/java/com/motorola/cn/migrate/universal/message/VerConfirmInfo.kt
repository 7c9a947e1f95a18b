/*
 * Holds the version-confirm action payload: app version, device model, brand, build type and
 * identifier.
 */
package com.motorola.cn.migrate.universal.message

data class VerConfirmInfo(
    val appVersionName: String?,
    val deviceModel: String,
    val deviceBrand: String,
    val isPreload: Boolean,
    val protocolVersion: String,
    val transferIdentifier: String,
    val buildType: String,
    val isAppStoreVersion: Boolean = false
)
