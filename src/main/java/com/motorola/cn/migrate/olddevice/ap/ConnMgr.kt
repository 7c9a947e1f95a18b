/*
 * Connection contract: connect passes its callback a socket address with CONN_OK, or null with a
 * failure code. release is called when the connecting screen finishes.
 */
package com.motorola.cn.migrate.olddevice.ap

import com.motorola.cn.migrate.servernetwork.ServerApInfo

import java.net.InetSocketAddress

interface ConnMgr {
    companion object {
        const val CONN_OK = 0
        const val DISCOVERY_FAILED = 1
        const val CONN_BUSY = 2
        const val CONN_NO_RESPONSE = 3
    }
    fun release()
    fun connect(apInfo: ServerApInfo, callback: (InetSocketAddress?, Int) -> Unit)
}
