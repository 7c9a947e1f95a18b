/*
 * Connects to the server over Wi-Fi Direct rather than joining its access point. connect gets
 * WifiP2pManager and initializes a channel on the activity's main looper. It then registers a
 * ClientP2pReceiver, built from the manager, channel, AP info and callback, for the four P2P
 * broadcasts listed in init. release releases that receiver and unregisters it.
 */
package com.motorola.cn.migrate.olddevice.ap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.wifi.p2p.WifiP2pManager
import com.motorola.cn.migrate.olddevice.ConnectingWifiActivity
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.DMLog
import java.net.InetSocketAddress

class P2PConnectManager(private val activity: ConnectingWifiActivity) : ConnMgr {

    companion object {
        const val TAG = "P2PConnectionManager"
    }

    /**
     * Built once in init and reused on every registration.
     */
    private val intentFilter: IntentFilter

    private var receiver: BroadcastReceiver? = null

    private var p2pMgr: WifiP2pManager? = null
    private var channel: WifiP2pManager.Channel? = null

    init {
        intentFilter = IntentFilter().apply {
            addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
        }
    }

    override fun connect(
        apInfo: ServerApInfo,
        callback: (address: InetSocketAddress?, errCode: Int) -> Unit
    ) {
        p2pMgr = (activity.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager)
        channel = p2pMgr?.initialize(activity, activity.mainLooper, null)
        // If initialize returns null, no receiver is registered and the callback is never invoked
        // from here.
        channel?.let {
            receiver = ClientP2pReceiver(p2pMgr!!, it, apInfo, callback)
            activity.registerReceiver(receiver, intentFilter)
        }
    }

    override fun release() {
        DMLog.i(TAG, "Unregister P2P receiver")
        try {
            receiver?.let {
                (it as ClientP2pReceiver).release()
                activity.unregisterReceiver(it)
            }
        } catch (e: Exception) {
            DMLog.i(TAG, "Unregister failed : " + e.message)
        }
    }
}
