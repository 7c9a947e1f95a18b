/*
 * Records check-in metrics through one of two back ends, and only on Android R or later when
 * SystemUtils.isSystemAPK holds for the context. Otherwise it logs a warning and drops the value.
 * logInt buffers its value as text in EventLogger, where it waits for EventLogger.uploadLogs.
 * logStr hands its value to logCheckInUsage on UniversalApp.CHECK_IN. KEY holds the attribute
 * names and VAL the codes recorded under them.
 */
package com.motorola.cn.migrate.universal.checkin

import android.content.Context
import android.os.Build
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp

class CheckInWrapper {
    companion object {
        const val TAG = "MoverCheckIn"

        /**
         * The integer is stored as its decimal text, for example 3 becomes "3", and joins
         * EventLogger's in-memory list. Nothing reaches the provider until uploadLogs runs.
         */
        fun logInt(ctx: Context, key: String, value: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && SystemUtils.isSystemAPK(ctx)) {
                EventLogger.logEvent(ctx, key, value.toString())
            } else {
                DMLog.w(TAG, "Check in not supported")
            }
        }

        /**
         * Uses the same version and system-app gate as logInt, but passes the string unchanged
         * rather than buffering it in EventLogger.
         */
        fun logStr(ctx: Context, key: String, value: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && SystemUtils.isSystemAPK(ctx)) {
                UniversalApp.CHECK_IN.logCheckInUsage(ctx, key, value)
            } else {
                DMLog.w(TAG, "Check in not supported")
            }
        }
    }

    /**
     * Short attribute names used as the key argument of logInt and logStr.
     */
    object KEY {
        const val LaunchFromSettings = "LnchS"
        const val LaunchFromLauncher = "LnchL"
        const val QRScan = "QRscan"
        const val FailedQRScan = "FQRscan"
        const val Brand = "Brand"
        const val ConnectType = "ConnType"
        const val ConnectionRst = "ConnRslt"
        const val DataAmount = "DataAmt"
        const val TransferDuration = "DurTrns"
        const val TransferRst = "TrnsRslt"
        const val DataType = "DataType"
        const val DataSize = "DataSize"
    }

    object VAL {
        // log type in Brand
        const val BRAND_APPLE = "Apple(iCloud)"

        // log type in ConnectionType
        const val TYPE_A_TO_A = 0
        const val TYPE_I_TO_A = 1
        const val TYPE_CLOUD_TO_A = 2

        // log type in ConnectionResult
        const val SUCCESS = 1
        const val WIFI_NOT_ENABLED = 2
        const val SOFTWARE_ERR = 3
        const val DISCOVERY_TIMEOUT = 4
        const val CONN_BUSY = 5
        const val CONN_NO_RESPOND = 6

        // log type in TransferResult
        const val RST_SUC = 1
        const val RST_USR_CANCEL = 2
        const val RST_CONN_LOST = 3
        const val RST_DT_APPLY_ERR = 4

        // log type in DataType
        const val DATA_CONTACT = 1
        const val DATA_SMS = 1 shl 1
        const val DATA_CALL_LOG = 1 shl 2
        const val DATA_CALENDAR = 1 shl 3
        const val DATA_IMAGE = 1 shl 4
        const val DATA_VIDEO = 1 shl 5
        const val DATA_AUDIO = 1 shl 6
        const val DATA_APKS = 1 shl 7
        const val DATA_SETTINGS = 1 shl 8
        const val DATA_DOC = 1 shl 9

        // log type in DataSize
        const val CATE_CONTACT = 0
        const val CATE_SMS = 1
        const val CATE_CALL_LOG = 2
        const val CATE_CALENDAR = 3
        const val CATE_IMAGE = 4
        const val CATE_VIDEO = 5
        const val CATE_AUDIO = 6
        const val CATE_APK = 7
        const val CATE_SETTINGS = 8
        const val CATE_DOC = 9
    }
}
