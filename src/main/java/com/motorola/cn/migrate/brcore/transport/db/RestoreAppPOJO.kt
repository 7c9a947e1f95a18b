package com.motorola.cn.migrate.brcore.transport.db

/**
 * The POJO represents a row of an app that should be restored
 */
public data class RestoreAppPOJO(
    val id: Int,
    val packageName: String,
    val isTransferred: Boolean,
    val isFullBackup: Boolean
)
