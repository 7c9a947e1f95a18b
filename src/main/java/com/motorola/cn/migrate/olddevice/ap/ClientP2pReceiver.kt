/*
 * Drives a Wi-Fi Direct connection to the peer named in the QR data by reacting to P2P broadcasts.
 * Each enabled broadcast removes any old group and starts discovery, and the first one schedules
 * repeated rediscovery. A peers-changed broadcast looks for a peer with the matching device name,
 * connects to it and starts a timeout. A connection-changed broadcast checks the group name
 * against the SSID and reports the group owner's address with the QR port. Every outcome goes
 * through callback, either code 0 or a ConnMgr failure code.
 */
package com.motorola.cn.migrate.olddevice.ap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WpsInfo
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager

import com.motorola.cn.migrate.servernetwork.NetLog
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.DMLog

import java.net.InetSocketAddress
import java.util.Timer
import java.util.TimerTask

class ClientP2pReceiver(
    private val p2pMgr: WifiP2pManager,
    private val channel: WifiP2pManager.Channel,
    private val apInfo: ServerApInfo,
    private val callback: (InetSocketAddress?, Int) -> Unit
) : BroadcastReceiver() {
    companion object {
        const val TAG = "ClientP2pReceiver"
        /**
         * Delay before the first rediscovery and the period between rediscoveries; CONN_TIMEOUT is
         * the wait from the connect request to a matching group.
         */
        const val RETRY_SCAN_DELAY = 5000L
        const val CONN_TIMEOUT = 20_000L
        const val MAX_REDISCOVERY_TIMES = 3
    }

    private var discoveryTimes = 0
    private var discoveryScheduled = false
    /**
     * Runs every 5 s after the first enabled broadcast. At 5, 10 and 15 s (counts 1 to 3) it
     * rediscovers; at 20 s the count reaches 4, which is above MAX_REDISCOVERY_TIMES, so it stops
     * itself and reports DISCOVERY_FAILED. Finding the peer cancels it first.
     */
    private val discoveryTask: TimerTask = object : TimerTask() {
        override fun run() {
            ++discoveryTimes
            if (discoveryTimes > MAX_REDISCOVERY_TIMES) {
                cancel()
                callback.invoke(null, ConnMgr.DISCOVERY_FAILED)
                return
            }
            NetLog.w(TAG, "Desired peer not fount after 5s, rescan... $discoveryTimes")
            p2pMgr.discoverPeers(channel, discoverListener)
        }
    }
    /**
     * Scheduled once, CONN_TIMEOUT after the connect request. It is canceled only when the
     * matching group appears; otherwise it reports CONN_NO_RESPONSE.
     */
    private val connTimeoutTask: TimerTask = object : TimerTask(){
        override fun run() {
            callback.invoke(null, ConnMgr.CONN_NO_RESPONSE)
        }
    }

    /**
     * First peer whose name matched. Once it is set, later peer broadcasts are ignored and
     * connection broadcasts are acted on.
     */
    private var validDeviceFound: WifiP2pDevice? = null

    private val discoverListener = object : WifiP2pManager.ActionListener {
        override fun onSuccess() {
            DMLog.d(TAG, "Discover success")

        }

        override fun onFailure(reason: Int) {
            DMLog.w(TAG, "Discover failed : $reason")
            // Only BUSY ends the attempt: it is reported as CONN_BUSY and rediscovery stops. Other
            // failure reasons are only logged, and the timer keeps retrying.
            if (reason == WifiP2pManager.BUSY) {
                callback.invoke(null, ConnMgr.CONN_BUSY)
                discoveryTask.cancel()
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
                val enabled =
                    intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED
                if (enabled) {
                    // A TimerTask can be scheduled only once, so it is scheduled on the first
                    // enabled broadcast only.
                    if (!discoveryScheduled) {
                        discoveryScheduled = true
                        Timer().schedule(discoveryTask, RETRY_SCAN_DELAY, RETRY_SCAN_DELAY)
                    }
                    DMLog.d(TAG, "Client P2P enabled, schedule discovery...")
                    removeOldGroupAndReconnect()
                } else {
                    DMLog.w(TAG, "Client P2P disabled")
                }
            }
            WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION -> {
                if (validDeviceFound != null) return
                DMLog.d(TAG, "Peers changed, request peers...")
                p2pMgr.requestPeers(channel) { peerList ->
                    val list = peerList.deviceList
                    list.forEach {
                        // The lock makes the null check and the assignment one step, so only the
                        // first matching peer triggers connect and the timeout, even if peer
                        // results overlap.
                        synchronized(this@ClientP2pReceiver) {
                            if (it.deviceName == apInfo.deviceName && validDeviceFound == null) {
                                validDeviceFound = it
                                DMLog.d(TAG, "Valid device found : ${it.deviceName}")
                                discoveryTask.cancel()
                                connect()
                                Timer().schedule(connTimeoutTask, CONN_TIMEOUT)
                            }
                        }
                    }
                }
            }
            WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                val ni: NetworkInfo? = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO)
                // A missing NetworkInfo counts as not connected.
                val connected = ni?.isConnected ?: false
                DMLog.d(TAG, "Connection changed, connected : $connected")
                if (connected && validDeviceFound != null) {
                    p2pMgr.requestGroupInfo(channel) { group ->
                        DMLog.d(TAG, "Group info : ${group?.networkName}, SSID : ${apInfo.ssid}")
                        // Only a group whose name equals the QR SSID is accepted. Any other group
                        // leaves the timeout running, so it reports no response.
                        if (group?.networkName == apInfo.ssid) {
                            connTimeoutTask.cancel()
                            // Success reports the group owner's host address, paired with the port
                            // from the QR data, with code 0 (ConnMgr.CONN_OK).
                            p2pMgr.requestConnectionInfo(channel) { ci ->
                                callback.invoke(InetSocketAddress(ci.groupOwnerAddress.hostAddress, apInfo.port), 0)
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Discovery starts whether or not removing the old group succeeds, so a device with no group
     * still proceeds.
     */
    private fun removeOldGroupAndReconnect() {
        p2pMgr.removeGroup(channel, object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                NetLog.d(TAG, "RemoveGroup Success, discover peers...")
                p2pMgr.discoverPeers(channel, discoverListener)
            }

            override fun onFailure(reason: Int) {
                NetLog.w(TAG, "RemoveGroup Failed : $reason, discover peers...")
                p2pMgr.discoverPeers(channel, discoverListener)
            }
        })
    }

    /**
     * Does nothing until a peer has been found. Uses WPS push-button setup; a failed connect
     * action is only logged, which leaves connTimeoutTask to report the failure.
     */
    fun connect() {
        validDeviceFound?.let {
            DMLog.d(TAG, "Connecting device : ${it.deviceName}")
            val config = WifiP2pConfig().apply {
                deviceAddress = it.deviceAddress
                wps.setup = WpsInfo.PBC
            }
            p2pMgr.connect(channel, config, object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    NetLog.d(TAG, "Connect action success")
                }

                override fun onFailure(reason: Int) {
                    NetLog.e(TAG, "Connect action failed : $reason")
                }
            })
        }
    }

    /**
     * Canceled TimerTasks never run again, so after this call neither task delivers a failure
     * code.
     */
    fun release() {
        discoveryTask.cancel()
        connTimeoutTask.cancel()
    }

}
