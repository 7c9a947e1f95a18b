/*
 * Lists outcome codes, each constant carrying a fixed integer value.
 */
package com.motorola.cn.migrate.universal.room

enum class ErrorType(val value: Int) {

    /**
     * Values run contiguously from 0 to 13 in declaration order.
     */
    NOT_HANDLED(0),
    SUCCESS(1),
    FILE_NOT_FOUND(2),
    NET_WORK_ERROR(3),
    PERMISSION_DENIED(4),
    APPLY_FAILED(5),
    IS_SILENT_MODE(6),
    NO_WIFI_PERM(7),
    RINGTONE_NOT_SUPPORT(8),
    WAITING(9),
    INSTALLING(10),
    BACKUP_APP_FAILED(11),
    RESTORE_APP_FAILED(12),
    REMOTE_EXCEPTION(13)
}
