/*
 * Brings up a soft access point for the new device, either a Wi-Fi P2P group owner or a hotspot,
 * and reports its state back. enableSoftAP releases any current manager, stores the caller's
 * callback and enables a new manager with one shared state listener. The listener passes new AP
 * info to the callback and reports stop and failure to ServerService; currentType of -1 means
 * nothing is enabled.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.servernetwork.network.ApStateCallback
import com.motorola.cn.migrate.servernetwork.network.HotspotMgr
import com.motorola.cn.migrate.servernetwork.network.SoftApMgr
import com.motorola.cn.migrate.servernetwork.network.WifiP2pMgr
import com.motorola.cn.migrate.universal.DMLog

class SoftApEnabler(private val service: ServerService) {

    /**
     * Set in enableSoftAP before enable is called, so the listener never reads it uninitialised.
     */
    private lateinit var apInfoCallback: (apInfo: ServerApInfo) -> Unit

    private var softApMgr: SoftApMgr? = null
    private var currentType = -1

    private val apStateCallback  = object : ApStateCallback {

        // Kept across enableSoftAP calls because the listener object is shared, so a restart that
        // reports equal AP info does not invoke the callback again.
        private var oldAp: ServerApInfo? = null

        override fun onStarting() {
            DMLog.d(TAG, "AP starting")
        }

        override fun onStarted(apInfo: ServerApInfo) {
            synchronized(this) {
                DMLog.d(TAG, "AP connected, info changed: ${oldAp != apInfo}")
                if (oldAp != apInfo) {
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
            DMLog.e(TAG, "AP start failed : SoftApMgr-$reason")
            service.onSoftApFailed(reason)
        }
    }

    fun enableSoftAP(callback: (apInfo: ServerApInfo) -> Unit, type: Int) {
        releaseSoftAP()

        apInfoCallback = callback
        // 100: Wi-Fi P2P group owner, 101: hotspot
        when(type) {
            100 ->
                softApMgr = WifiP2pMgr(service.applicationContext)
            // Any type other than 100 or 101 leaves softApMgr null, so the enable call below does
            // nothing.
            101 ->
                softApMgr =
                    HotspotMgr(service.applicationContext)
        }

        currentType = type
        softApMgr?.enable(apStateCallback)
    }

    fun releaseSoftAP() {
        if (currentType == -1) {
            DMLog.d(TAG, "releaseSoftAP : Soft AP not enabled")
            return
        }

        when (currentType) {
            100,
            101 ->  {
                // Resetting currentType after release makes a second releaseSoftAP return early
                // instead of releasing again.
                softApMgr?.release()
                softApMgr = null
                currentType = -1
            }
        }
    }

    companion object {
        const val TAG = "SoftApEnabler"
    }
}
