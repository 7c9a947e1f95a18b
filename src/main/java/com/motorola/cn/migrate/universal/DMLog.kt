/*
 * Each method hands tag and message to the Log call of the same level with "DM-" put before the
 * tag, e.g. tag "CommonUtils" logs as "DM-CommonUtils"; no level is filtered here.
 */
package com.motorola.cn.migrate.universal

import android.util.Log

/**
 * The app's log front: every line goes to logcat under one common prefix, so the whole
 * migration can be followed with a single filter.
 */
object DMLog {
    private const val PREFIX = "DM-"

    fun v(tag: String, msg: String) {
        Log.v(PREFIX + tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(PREFIX + tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(PREFIX + tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(PREFIX + tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(PREFIX + tag, msg)
    }
}
