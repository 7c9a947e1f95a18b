/*
 * Shared contract for the hotspot and Wi-Fi Direct managers: enable starts an AP and reports
 * through ApStateCallback, release tears it down.
 */
package com.motorola.cn.migrate.servernetwork.network

interface SoftApMgr {
    companion object {
        const val TYPE_NOT_ENABLED = -1
        const val TYPE_P2P = 100
        const val TYPE_HOTSPOT = 101

        const val AP_STATE_STOPPED = 200

        const val WIFI_NOT_ENABLED = 0
        const val P2P_NOT_SUPPORTED = 1
        const val P2P_BUSY = 3
        const val P2P_ERROR = 4
    }

    fun enable(stateCallback: ApStateCallback)

    fun release()
}
