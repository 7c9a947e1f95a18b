/*
 * Starts a Wi-Fi P2P or hotspot access point for the wireless service and reports its state back.
 * Each enableSoftAP call first releases the current manager, then builds a new one and gives it
 * the shared apStateCallback. Started events reach the caller's callback only when the AP info
 * changes, and stop and failure events go to the service.
 */
package com.motorola.cn.migrate.newdevice.network

import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.servernetwork.network.ApStateCallback
import com.motorola.cn.migrate.servernetwork.network.HotspotMgr
import com.motorola.cn.migrate.servernetwork.network.SoftApMgr
import com.motorola.cn.migrate.servernetwork.network.WifiP2pMgr
import com.motorola.cn.migrate.universal.DMLog

class SoftApEnabler(service: WirelessService) {
    /**
     * Set in enableSoftAP before enable is called, so onStarted can rely on it being initialized.
     */
    private lateinit var apInfoCallback: (ServerApInfo) -> Unit
    private val service: WirelessService
    private var softApMgr: SoftApMgr? = null
    // -1: none, 100: Wi-Fi P2P, 101: hotspot
    private var currentType = SoftApMgr.TYPE_NOT_ENABLED
    /**
     * Last AP info passed to apInfoCallback; null makes the next onStarted always notify.
     */
    private var oldAp: ServerApInfo? = null

    private val apStateCallback: ApStateCallback = object : ApStateCallback {
        override fun onStarting() {
            DMLog.d(TAG, "AP starting")
        }

        override fun onStarted(apInfo: ServerApInfo) {
            // Here this is the anonymous callback object, the same monitor releaseSoftAP locks, so
            // clearing oldAp and comparing it cannot interleave.
            synchronized(this) {
                val changed = oldAp != apInfo
                DMLog.d(TAG, "AP connected, info changed: $changed")
                if (changed) {
                    // Notify only when the AP info changed
                    oldAp = apInfo
                    apInfoCallback.invoke(apInfo)
                }
            }
        }

        override fun onStopping() {
            DMLog.d(TAG, "AP stopping")
        }

        override fun onStopped() {
            DMLog.d(TAG, "AP stopped")
            service.onSoftApStopped()
        }

        override fun onFailed(reason: Int) {
            DMLog.e(TAG, "Network start failed, Reason:$reason")
            service.onSoftApFailed(reason)
        }
    }

    fun enableSoftAP(callback: (ServerApInfo) -> Unit, type: Int) {
        // At most one manager is held; a type other than TYPE_P2P or TYPE_HOTSPOT leaves softApMgr
        // null, so nothing is enabled, though currentType still stores it.
        releaseSoftAP()
        apInfoCallback = callback
        if (type == SoftApMgr.TYPE_P2P) {
            softApMgr = WifiP2pMgr(service.applicationContext)
        } else if (type == SoftApMgr.TYPE_HOTSPOT) {
            softApMgr = HotspotMgr(service.applicationContext)
        }
        currentType = type
        softApMgr?.enable(apStateCallback)
    }

    fun releaseSoftAP() {
        if (currentType != SoftApMgr.TYPE_NOT_ENABLED) {
            // Only these two types have a manager to release; any other recorded type leaves state
            // untouched.
            if (currentType == SoftApMgr.TYPE_P2P || currentType == SoftApMgr.TYPE_HOTSPOT) {
                softApMgr?.release()
                softApMgr = null
                currentType = SoftApMgr.TYPE_NOT_ENABLED
                synchronized(apStateCallback) {
                    oldAp = null
                }
            }
        } else {
            DMLog.d(TAG, "releaseSoftAP : Soft AP not enabled")
        }
    }

    companion object {
        const val TAG = "SoftApEnabler"
    }

    init {
        this.service = service
    }
}
