/*
 * Publishes each key/value pair as its own check-in event, tagged MOT_MOVER, named Transfer, at
 * version 1.0. Nothing is buffered: every logCheckInUsage call builds a fresh CheckinEventWrapper
 * and publishes it through the context's ContentResolver, so two keys produce two separate events.
 */
package com.motorola.cn.migrate.universal.checkin

import android.content.Context
import com.motorola.android.checkin.provider.CheckinEventWrapper
import com.motorola.cn.migrate.universal.DMLog

/**
 * MotoPrefsAnalytics - A utility to log events for check-in event.
 */
class MotoPrefsAnalytics {
    companion object {
        private const val TAG = "MotoPrefsAnalytics"
        const val CHECK_IN_TAG = "MOT_MOVER"

        const val CHECK_IN_EVENT_NAME = "Transfer"
        const val CHECK_IN_VERSION = "1.0"

        private const val EVENT_DAILY_STATS = "Transfer"
    }
    /**
     * Log a 1.0 version check-in event.
     *
     * @param context Context
     * @param key Attribute name
     * @param value Attribute value
     */
    fun logCheckInUsage(context: Context, key: String, value: String) {
        logEventInternal(context, CHECK_IN_EVENT_NAME, CHECK_IN_VERSION,
                         System.currentTimeMillis(), key, value)
    }

    private fun logEventInternal(context: Context,
                                 eventName: String,
                                 version: String,
                                 timeStamp: Long,
                                 key: String,
                                 value: String) {
        var mTimestamp = timeStamp
        // A zero timestamp is replaced with the current time, although logCheckInUsage always
        // supplies the current time itself.
        if (mTimestamp == 0L) {
            mTimestamp = System.currentTimeMillis()
        }
        val ev =
            CheckinEventWrapper(CHECK_IN_TAG, eventName, version, mTimestamp)
        ev.setValue(key, value)
        DMLog.i(TAG, "logEvent($eventName) Name->$key Value->$value")
        // No exception is caught here, so a publishing failure reaches the caller of
        // logCheckInUsage, unlike EventLogger.uploadLogs, which catches it.
        ev.publish(context.contentResolver)
    }
}
