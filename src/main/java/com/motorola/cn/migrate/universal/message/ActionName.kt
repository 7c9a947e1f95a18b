/*
 * Names each message action; MessageFormatter writes a constant's name as the action field of
 * action and ack strings.
 */
package com.motorola.cn.migrate.universal.message

/**
 * ActionName
 *
 * 描述: Action Name of message
 */

enum class ActionName {
    VERSION_CONFIRM,
    ENSURE_BATTERY_LEVEL,
    UPLOAD_DATA,
    UPLOAD_COMPLETE,
    SERVER_CANCEL_WAITING,
    SERVER_CANCEL_RECEIVE,
    CLIENT_SELECTION_CANCELED,
    CLIENT_SENDING_CANCELED,
    SERVER_DELETE_TRANSFER_DB,
    APK_DOWNLOAD_LIST,
    UPLOAD_APK_TO_PEER
}
