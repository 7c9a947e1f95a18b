/*
 * Enumerates data categories, with separate IOS_ entries and UNKNOWN as the fallback used by
 * ItemTransferInfo.
 */
package com.motorola.cn.migrate.universal.models

enum class FileCategory {
    CONTACTS,
    SMS,
    CALL_LOG,
    SETTINGS,
    CALENDAR,
    IMAGE,
    VIDEO,
    AUDIO,
    RECORDING,
    DOCUMENTS,
    APKS,
    MOVER_APK,
    APP_DATA,
    TRANSFER_LIST_DB,
    APP_DATA_DB,
    IOS_TRANSFER_LIST_DB,
    IOS_CONTACT,
    IOS_CALENDAR,
    IOS_IMAGE,
    IOS_VIDEO,
    IOS_AUDIO,
    IOS_DOC,
    IOS_NOTES,
    IOS_BOOKMARK,
    IOS_WALLPAPER,
    IOS_ALARM,
    IOS_MESSAGE,
    IOS_SETTINGS,
    ETC_WECHAT,
    /**
     * Each entry's ordinal follows declaration order, so inserting entries shifts the ordinals of
     * later ones.
     */
    UNKNOWN
}
