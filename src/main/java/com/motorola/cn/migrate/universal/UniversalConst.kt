/*
 * Holds compile-time constants for the migration code: version-confirm replies, transfer-mode
 * codes, battery thresholds, notification ids, per-category speed figures, store and filter
 * endpoints, storage paths and a backup file name. Nested objects group related keys for ping
 * frames, message frames, upload form fields, filter-list responses, database names and store
 * replies. Because every entry is a const val inside an object, each value is inlined where it is
 * used, so changing one means rebuilding the code that reads it.
 */
package com.motorola.cn.migrate.universal

object UniversalConst {
    const val VER_RESPONSE_MSG_SUCCESS = "Success"
    const val VER_RESPONSE_MSG_FAILED = "Version confirm failed"

    /**
     * Transfer modes are strings rather than numbers: "1" resumes an interrupted transfer, and "0"
     * sends all of the data again.
     */
    const val TYPE_BREAKPOINT_RESUME_TRANSFER = "1"
    const val TYPE_FULL_DATA_TRANSFER = "0"

    const val MIN_TRANSFER_BATTERY_LEVEL = 25

    /**
     * iOS uses its own pair of thresholds, a higher one for starting a transfer and a lower one
     * for continuing it.
     */
    const val MIN_TRANSFER_BTR_LVL_IOS = 80
    const val MIN_CONTINUE_BATTERY_LVL_IOS = 30

    const val FOREGROUND_CHANNEL_ID = "notification_channel_id"
    const val NOTIFICATION_GROUP_ID = "notification_group_id"
    const val NOTIFICATION_GROUP_NAME = "notification_group_name"

    const val DEF_TRANSFER_SPEED = 35L
    const val CONTACT_WRITE_SPEED = 50L
    const val CALL_LOGS_WRITE_SPEED = 65L
    const val CALENDAR_WRITE_SPEED = 25L
    const val SMS_WRITE_SPEED = 50L

    const val VALID_DB_FILE_AMOUNT = 3
    const val VALID_CALENDAR_FILE_AMOUNT = 6

    const val MOVER_SUPPORT_URL = "https://ams.appstore.example/fdl/api/fileaddress?bc=10006&cid=17071&ept=1&dt=1&p=/ali/app/apk-advert/3480-2022-09-21034818-1663746498065.apk"
    const val FILTER_LIST_URL = "https://api.mover.example/api/v1/onekey/black_info"
    const val FILTER_LIST_URL_TEST = "https://test.mover.example/api/v1/onekey/black_info"

    const val FOREGROUND_NOTIFICATION_ID = 1

    const val BATTERY_SAVING_REFRESH = 500

    const val APPLE_APP_STORE_URL = "itms-apps://itunes.apple.com/app/idAPP_ID_PLACEHOLDER?"
    const val LE_STORE_APP_INFO_URL = "https://store-api.appstore.example/ams/api/appinfo4thirdparty?pn=com.motorola.cn.devicemigration&cid=3b9aca643b9aca65"
    const val LE_STORE_URI = "leapp://ptn/appinfo.do?packagename=com.motorola.cn.devicemigration&versioncode=-1&source=motomover"
    const val LE_STORE_WEB_URL = "https://m.appstore.example/redsea/com.motorola.cn.devicemigration?rank_code=search_2_Moto%E6%8D%A2%E6%9C%BA&num=1"

    const val IOS_MOVER_VIDEO_DIR = "MotoMover/iPhone_video"
    const val IOS_MOVER_PHOTO_DIR = "MotoMover/iPhone_photo"

    const val IOS_BASE_DIR = "/sdcard/Android/data/com.motorola.cn.devicemigration/cache/DATA"

    const val LAUNCHER_BACKUP_FILE = "launcher_backup_file.zip"

    // Upgrades
    const val LE_STORE_WEB_URI_PREFIX = "https://m.appstore.example/"
    const val LE_STORE_TEST_WEB_URI_PREFIX = "https://ams.appstore.example/"
    /**
     * Preference key that UpgradeHelper.upgradeIfNeeded reads and clears. The optional dialog's
     * ignore button writes the online version code to it.
     */
    const val KEY_IGNORED_VERSION = "key_ignored_upgrade_version"
    /**
     * This sentinel is compared with the value stored under KEY_IGNORED_VERSION. When they match
     * and the installed code is at least the online code, upgradeIfNeeded shows an
     * already-up-to-date toast instead of a dialog.
     */
    const val CHECK_UPDATE = -1000L

    object Server {
        const val PING = "Ping..."
        const val PONG = "Pong..."
    }

    object MSG {
        const val FRAME_ACTION = "action"
        const val FRAME_RESPONSE = "ack"
        /**
         * Message id used when none is assigned.
         */
        const val ID_DEFAULT = 0L
    }

    object FORM {
        const val FILE_CATEGORY = "dataCategory"
        const val DOWNLOAD_CATEGORY = "dlCategory"
        const val DOWNLOAD_NAME = "name"
        const val FILE_PATH = "filePath"
        const val DOWNLOAD_TYPE = "type"
        /**
         * Values for the DOWNLOAD_TYPE field: 0 marks a string payload and 1 marks a file.
         */
        const val D_TYPE_STRING = 0
        const val D_TYPE_FILE = 1

        const val DL_CATEGORY_TEST = "dl_category_test"
        const val DL_CATEGORY_DBS = "dl_category_db"
        const val DL_CATEGORY_APK = "dl_category_apk"
        const val FILE = "file"
    }

    object FILTER {
        const val STATUS = "status"
        const val MSG = "msg"
        const val DATA = "data"

        const val APK_MIGRATE_LIST = "mover_apk_migrate_list"
        const val APK_FILTER_LIST = "mover_apk_filter_list"
    }

    object DB {
        const val TRANSACTION_ID_INVALID = "-1"
        const val TRANSFER_LIST_TABLE = "transfer_list_table"
        const val TRANSFER_LIST_DB_VER = 2
        /**
         * This regex is anchored at both ends, so "transfer_list_3_17" matches but
         * "transfer_list_3" and "transfer_list_3_17.db" do not.
         */
        const val TRANSFER_LIST_PATTERN = "^transfer_list_\\d+_\\d+$"
        /**
         * Literal prefix of the names that TRANSFER_LIST_PATTERN matches.
         */
        const val TRANSFER_LIST_DB_FILE_PREFIX = "transfer_list_"
        const val TRANSACTION_TABLE = "transaction_table"
        const val TRANSACTION_DB_NAME = "migration_transaction"
        /**
         * SQLite companion-file suffixes are appended to a database name, as in
         * migration_transaction-wal and migration_transaction-shm.
         */
        const val WAL = "-wal"
        const val SHM = "-shm"
        const val TRANSACTION_DB_VER = 1

    }

    object LeStore {
        const val APP_INFO = "appInfo"
        const val VER_NAME = "version"
        const val VER_CODE = "versioncode"
        const val DATA = "data"
    }
}
