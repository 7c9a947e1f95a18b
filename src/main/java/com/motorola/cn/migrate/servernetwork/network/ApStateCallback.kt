/*
 * Lifecycle events of an access point: starting, started with its connection details, failed with
 * a code, stopping, stopped.
 */
package com.motorola.cn.migrate.servernetwork.network

import com.motorola.cn.migrate.servernetwork.ServerApInfo

interface ApStateCallback {
    fun onStarting()

    fun onStarted(apInfo: ServerApInfo)
    fun onFailed(reason: Int)

    fun onStopping()
    fun onStopped()

}
