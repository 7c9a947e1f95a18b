/*
 * Shared names and values for backup and restore: permission strings, a data directory, and
 * database file, table and version settings.
 */
package com.motorola.cn.migrate.brcore

object BRCoreConst {
    const val LENOVO_BROWSER_PERM="com.lenovo.browser.permission.WRITE_HISTORY_BOOKMARKS"
    const val READ_LAUNCHER_PERM="com.motorola.launcher3.permission.READ_SETTINGS"

    /**
     * These match the suffixes SQLite gives the write-ahead log and shared-memory files beside a
     * database.
     */
    const val WAL = "-wal"
    const val SHM = "-shm"

    const val BR_DATA_DIR = "MigrationData"
    const val APP_DATA_DB_FILE_NAME="app_data_db_file"
    const val APP_DATA_TABLE_NAME="app_data_table"
    const val APP_DATA_DB_VER=1

    const val SETTINGS_DATA_DB_FILE_NAME="settings_db_file"
    const val SETTINGS_DATA_TABLE_NAME="settings_table"
    const val SETTINGS_DATA_DB_VER=1
    const val SETTINGS_RINGTONE_NAME = "settings_ringtone"

    const val MOTO_CALENDAR_DB_FILE_NAME="moto_calendar_db_file"
    const val MOTO_REMINDER_TABLE_NAME="moto_reminder_table"
    const val MOTO_BIRTHDAY_TABLE_NAME="moto_birthday_table"
    const val MOTO_CALENDAR_DB_VER=1
}
