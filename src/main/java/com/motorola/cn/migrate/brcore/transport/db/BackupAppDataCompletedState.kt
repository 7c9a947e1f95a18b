/*
 * Carries one record's backup outcome: stored path, completion flag and error code, which starts
 * as INITIAL.
 */
package com.motorola.cn.migrate.brcore.transport.db

import com.motorola.cn.migrate.brcore.transport.BackupRestoreErrorType

data class BackupAppDataCompletedState(
    val id: Int = 0,
    val path: String = "",
    val isCompleted: Boolean = false,
    val errorType: Int = BackupRestoreErrorType.INITIAL.value
)
