/*
 * Pairs an app record id with only its package name.
 */
package com.motorola.cn.migrate.brcore.transport.db

data class BackupAppPOJO (
    val id: Int,
    val  packageName:String)
