/*
 * Starts a Wi-Fi Direct access point. enable checks Wi-Fi, obtains the P2P service and a channel,
 * then registers a ServerP2PReceiver that creates the group and reports through the given
 * callback. A failure in either of the first two steps is reported at once with a SoftApMgr code.
 * release removes the group and unregisters the receiver.
 */
package com.motorola.cn.migrate.servernetwork.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.WifiP2pManager.ActionListener
import android.net.wifi.p2p.WifiP2pManager.Channel
import android.os.Build
import android.util.Log

import com.motorola.cn.migrate.servernetwork.NetLog

class WifiP2pMgr(private val context: Context) : SoftApMgr {

    private val intentFilter: IntentFilter

    private var p2pMgr: WifiP2pManager? = null
    private var channel: Channel? = null
    private var receiver: BroadcastReceiver? = null

    companion object {
        const val TAG = "WifiP2pMgr"
    }

    init {
        // The state action is a sticky broadcast, so registering delivers the current P2P state
        // right away and, if P2P is enabled, starts group creation.
        intentFilter = IntentFilter().apply {
            addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
        }
    }

    override fun enable(stateCallback: ApStateCallback) {
        if (!checkWifiEnabled()) {
            stateCallback.onFailed(SoftApMgr.WIFI_NOT_ENABLED)
            return
        }
        if (!initP2P()) {
            stateCallback.onFailed(SoftApMgr.P2P_NOT_SUPPORTED)
            return
        }
        // initP2P returned true, so both values were set and the assertions hold.
        receiver = ServerP2PReceiver(p2pMgr!!, channel!!, stateCallback)
        context.registerReceiver(receiver!!, intentFilter)
    }

    override fun release() {
        NetLog.d(TAG, "release P2P...")
        // Removal is asynchronous, its result is only logged, and release does not wait for it. It
        // is skipped when enable failed before initP2P set p2pMgr.
        p2pMgr?.removeGroup(channel, object : ActionListener {
            override fun onSuccess() {
                NetLog.d(TAG, "Group remove success")
            }

            override fun onFailure(reason: Int) {
                NetLog.w(TAG, "Group remove failed : $reason")
            }
        })
        try {
            receiver?.let {
                context.unregisterReceiver(it)
            }
        } catch (e: Exception) {
            NetLog.e(TAG, "Unregister receiver failed...")
        }
    }

    private fun initP2P(): Boolean {
        // Null when the device has no Wi-Fi Direct service.
        p2pMgr = context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager?
        if (p2pMgr == null) {
            Log.e(TAG, "Cannot get Wi-Fi Direct system service.")
            return false
        }

        // Callbacks run on the main looper. No channel listener is passed, so loss of the channel
        // is not observed.
        channel = p2pMgr?.initialize(context, context.mainLooper, null)
        if (channel == null) {
            Log.e(TAG, "Cannot initialize Wi-Fi Direct.")
            return false
        }
        return true
    }

    private fun checkWifiEnabled(): Boolean {
        val wifiService = context.getSystemService(WifiManager::class.java)
        if (!wifiService.isWifiEnabled) {
            // Below API 29 the code tries to turn Wi-Fi on and returns the result of that call;
            // from API 29 on it just returns false.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                wifiService.setWifiEnabled(true)
            } else {
                false
            }
        }
        return true
    }


}
