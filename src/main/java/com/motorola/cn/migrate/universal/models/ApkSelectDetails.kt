/*
 * Immutable value holder pairing a package name with a clone flag and user id.
 */
package com.motorola.cn.migrate.universal.models

data class ApkSelectDetails(
    val pkgName : String,
    val isClone: Boolean,
    val userId: Int,
)
