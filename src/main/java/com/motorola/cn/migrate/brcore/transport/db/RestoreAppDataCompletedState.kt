/*
 * Carries one record's restore outcome: completion and restoring flags plus an error code, which
 * defaults to INITIAL.
 */
package com.motorola.cn.migrate.brcore.transport.db

import com.motorola.cn.migrate.brcore.transport.BackupRestoreErrorType

data class RestoreAppDataCompletedState(
    val id: Int = 0,
    val isCompleted: Boolean = false,
    val isRestoring: Boolean = false,
    val errorType: Int = BackupRestoreErrorType.INITIAL.value
)
