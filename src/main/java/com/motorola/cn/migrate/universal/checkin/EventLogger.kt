/*
 * Collects key/value pairs in one process-wide list and sends them together as a single "Transfer"
 * check-in event. logEvent only appends to the list. uploadLogs builds a CheckinEventWrapper,
 * copies every pair into it and publishes it through the ContentResolver. It then empties the list
 * whether or not publishing threw. getCombinedLog renders the same list as JSON and leaves it
 * intact.
 */
package com.motorola.cn.migrate.universal.checkin

import android.content.Context
import com.google.gson.Gson
import com.motorola.android.checkin.provider.CheckinEventWrapper
import com.motorola.cn.migrate.universal.DMLog

/**
 * EventLogger.logEvent(ctx, key, value) to save <key,value> to memory
 * EventLogger.uploadLogs(ctx) to upload the combined <key,value>
 */
object EventLogger {
    private const val TAG = "MotoPrefsAnalytics"

    /**
     * Insertion order is kept and duplicate keys are stored as separate entries.
     */
    private val eventLogs = mutableListOf<Pair<String, String>>()

    const val CHECK_IN_VERSION = "1.0"

    private const val EVENT_DAILY_STATS = "Transfer"

    fun logEvent(ctx: Context, key: String, value: String) {
        eventLogs.add(Pair(key, value))
    }

    /**
     * A later pair overwrites an earlier one with the same key, so ("Brand","A") then
     * ("Brand","B") yields {"Brand":"B"}.
     */
    fun getCombinedLog(): String {
        val logMap = mutableMapOf<String, String>()
        eventLogs.forEach { (name, value) ->
            logMap[name] = value
        }
        return convertMapToJson(logMap)
    }

    fun clearLogs() {
        eventLogs.clear()
    }

    fun uploadLogs(ctx: Context) {
        try {
            logEventInternal(ctx, EVENT_DAILY_STATS, CHECK_IN_VERSION, System.currentTimeMillis())
            DMLog.i(TAG, "Log uploaded successfully")
        } catch (e: Exception) {
            DMLog.e(TAG, "Log upload failed: ${e.message}")
        }
        // Runs after the catch, so the fields buffered for a failed publish are discarded rather
        // than kept for a retry.
        clearLogs()
    }

    private fun logEventInternal(context: Context,
                                 eventName: String,
                                 version: String,
                                 timeStamp: Long) {
        var mTimeStamp = timeStamp
        if (mTimeStamp == 0L) {
            mTimeStamp = System.currentTimeMillis()
        }
        val ev =
            CheckinEventWrapper("MOT_MOVER", eventName, version, mTimeStamp)

        // Every buffered entry is passed to setValue in insertion order, duplicates included.
        eventLogs.forEach { (name, value) -> ev.setValue(name, value) }
        DMLog.i(TAG, "logEvent($eventName) uploaded ${eventLogs.size} fields (no logData)")
        ev.publish(context.contentResolver)
    }

    private fun convertMapToJson(logMap: Map<String, String>): String {
        val gson = Gson()
        return gson.toJson(logMap)
    }
}
