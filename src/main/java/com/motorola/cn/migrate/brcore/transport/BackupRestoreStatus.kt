package com.motorola.cn.migrate.brcore.transport

/***
 * Report the backup status, including general app + system app data.
 */
enum class BackupRestoreStatus(val status:Int) {
    /**
     * Negative codes are errors, zero is success and positive codes are progress steps. INITIAL
     * uses -100 so it never clashes with them. Ordinal differs from status, so store status.
     */
    INITIAL(-100), // system default status
    ERROR_RESTORE_START_FAILED(-4), // Failed to start restoring.
    ERROR_RESTORE_SET_NOT_AVAILABLE(-3), // No record to recover.
    ERROR_SET_BACKUP_TRANSPORT(-2), // Can't set the transmission channel successfully.
    ERROR(-1),
    SUCCESS(0),
    BACKUP_APP_START(1), /*Start backing up the data of app*/
    BACKUP_APP_PROGRESS(2), /*Backing up*/
    BACKUP_APP_SUCCESS(3), /*Succeeded in backing up the data of the app item */
    BACKUP_APP_FAILED(4), /*Failed to back up the data of the app */
    BACKUP_COMPLETED(5), /*App and system data backup completed*/
    RESTORE_APP_START(6), /*Start restoring the data of app*/
    RESTORE_COMPLETED(7), /*App data recovery completed*/
    RESTORE_FAILED(8) /*App data recovery failed*/
}
