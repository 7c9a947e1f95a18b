/*
 * Holds shared constants: path prefixes and patterns for the main emulated storage and other
 * numbered user storage, the SQLite journal file suffixes, and the file names, table names and
 * versions of the per-category backup databases. It also holds default calendar attribute values.
 */
package com.motorola.cn.devicemigration.brcommon

object BRCommonConst {
    const val SDCARD_ROOT = "/storage/emulated/"
    const val SDCARD_MAIN = "/storage/emulated/0/"
    /**
     * The user number is 1 to 9999 with no leading zero, so "/storage/emulated/10/" matches and
     * "/storage/emulated/0/" does not.
     */
    const val CLONE_SD_ROOT = "^/storage/emulated/[1-9][0-9]{0,3}/"
    /**
     * Same root, but at least one character must follow the slash.
     */
    const val CLONE_SD_ROOT_EXPANDED = "^/storage/emulated/[1-9][0-9]{0,3}/.+"

    /**
     * SmsRepository appends these to the database path to name its companion files.
     */
    const val WAL = "-wal"
    const val SHM = "-shm"

    const val CALL_LOGS_DB_FILE_NAME = "call_logs_db_file"
    const val CALL_LOGS_TABLE_NAME = "call_logs_table"
    const val CALL_LOGS_DB_VER = 1

    const val SMS_DATA_DB_FILE_NAME = "sms_db_file"
    const val SMS_DATA_TABLE_NAME = "sms_data_table"
    const val SMS_DATA_DB_VER = 1

    const val CALENDAR_DB_FILE_NAME = "calendar_db_file"
    const val ANDROID_CALENDAR_TABLE_NAME = "android_calendar_table"
    const val EVENT_TABLE_NAME = "calendar_event_table"
    const val ATTENDEE_TABLE_NAME = "calendar_attendee_table"
    const val REMINDER_TABLE_NAME = "calendar_reminder_table"
    const val CALENDAR_DB_VER = 1

    const val CALENDAR_NAME = "PC Sync"
    const val CALENDAR_COLOR = "-9215145"
    const val CALENDAR_ACCESS_LVL = "700"
    const val CALENDAR_SYNC_EVENTS = "1"

    const val CONTACT_DB_FILE_NAME = "contact_db_file"
    const val CONTACT_ENTITY_TABLE_NAME = "contact_entity_table"
    const val CONTACT_DB_VER = 1
}
