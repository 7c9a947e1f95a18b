/*
 * Forwards each call to DMLog at the same level with "Core-" put before the tag, so tag "Calendar"
 * is logged as "Core-Calendar".
 */
package com.motorola.cn.migrate.brcore

import com.motorola.cn.migrate.universal.DMLog

/**
 * Log front of the core backup/restore repositories; lines go to the app log under a "Core-" tag.
 */
object CoreLog {
    private const val PREFIX = "Core-"

    fun d(tag: String, msg: String) = DMLog.d(PREFIX + tag, msg)

    fun i(tag: String, msg: String) = DMLog.i(PREFIX + tag, msg)

    fun w(tag: String, msg: String) = DMLog.w(PREFIX + tag, msg)

    fun e(tag: String, msg: String) = DMLog.e(PREFIX + tag, msg)
}
