package com.motorola.cn.migrate.brcore.transport

/***
 * Distinguish between success and fail of backup  and restore.
 */
enum class BackupRestoreErrorType(val value:Int) {
    /**
     * Compare by value, not ordinal. Positive means success, zero means untouched and negatives
     * mean failures.
     */
    SUCCESS(1), // backup or restore succeed.
    INITIAL(0), // Never enter restore or backup status
    ERROR_BACKUP_APP_FAILED(-1), // Failed to backup the data of app.
    ERROR_RESTORE_FAILED(-10) // Failed to restore.
}
