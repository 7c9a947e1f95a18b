/*
 * Holds one app's backup and restore record: package name, file path, size, app version, an error
 * code, and flags for selection, transfer, restoring and completion.
 */
package com.motorola.cn.migrate.brcore.transport.db

import com.motorola.cn.migrate.brcore.transport.BackupRestoreErrorType

/**
 * A new item starts selected, as a full backup, not yet transferred or completed, with error type
 * INITIAL.
 */
data class AppDataItem(
    var id: Int = 0,
    var packageName: String = "",
    var path: String = "",
    var size: Long = 0L,
    var isFullBackup: Boolean = true,
    var isSystemApp:Boolean = false,
    var isSelected: Boolean = true,
    var isTransferred: Boolean = false,
    var isRestoring: Boolean = false,
    var isCompleted: Boolean = false,
    var errorType: Int = BackupRestoreErrorType.INITIAL.value,
    var appVersion: Long = 0L
)
