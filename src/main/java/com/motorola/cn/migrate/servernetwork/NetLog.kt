/*
 * Wraps DMLog so every network-layer line carries the Net- prefix: NetLog.d("P2p", msg) logs under
 * the tag Net-P2p.
 */
package com.motorola.cn.migrate.servernetwork

import com.motorola.cn.migrate.universal.DMLog

/**
 * Log front of the Wi-Fi Direct / hotspot layer; lines go to the app log under a "Net-" tag.
 */
object NetLog {
    private const val PREFIX = "Net-"

    fun d(tag: String, msg: String) = DMLog.d(PREFIX + tag, msg)

    fun w(tag: String, msg: String) = DMLog.w(PREFIX + tag, msg)

    fun e(tag: String, msg: String) = DMLog.e(PREFIX + tag, msg)
}
