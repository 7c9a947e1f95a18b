/*
 * Runs a Wi-Fi Direct group on this device as group owner and reports it to an ApStateCallback.
 * When P2P becomes enabled, it removes any existing group and creates a new one, preferring a 5
 * GHz group with a random passphrase. Once a connection broadcast shows that this device owns a
 * formed group, it queries the group and reports its name and passphrase. The device name is
 * cached from this-device broadcasts and must be known before a report is sent. An ERROR from
 * group creation is retried once without the 5 GHz config.
 */
package com.motorola.cn.migrate.servernetwork.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.WifiP2pManager.ActionListener
import android.os.Build

import com.motorola.cn.migrate.servernetwork.NetLog
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.DMLog

import java.util.UUID

class ServerP2PReceiver(
    private val p2pMgr: WifiP2pManager,
    private val channel: WifiP2pManager.Channel,
    private val stateCallback: ApStateCallback
) : BroadcastReceiver() {

    private var deviceName: String? = null
    /**
     * Allows exactly one retry after a creation ERROR. It is never reset, so the limit covers the
     * receiver's whole lifetime.
     */
    private var needFallbackOnce = true

    companion object {
        const val TAG = "P2PReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
                // Any state other than ENABLED, including a missing extra (-1), reports onStopped.
                val state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1)
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    removeAndCreateGroupOwner(context)
                } else {
                    stateCallback.onStopped()
                }
            }

            WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                // Asserted non-null, so a connection broadcast without network info throws here.
                val info = intent.getParcelableExtra<NetworkInfo>(WifiP2pManager.EXTRA_NETWORK_INFO)!!

                if (info.isConnected) {
                    p2pMgr.requestConnectionInfo(channel) { p2pInfo : WifiP2pInfo? ->
                        if (p2pInfo != null && p2pInfo.groupFormed && p2pInfo.isGroupOwner) {
                            reportGroupInfo()
                        }
                    }
                }
            }

            WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION -> {
                val device = intent.getParcelableExtra<WifiP2pDevice>(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE)
                deviceName = device?.deviceName
            }
        }
    }

    private fun reportGroupInfo() {
        p2pMgr.requestGroupInfo(channel) { group : WifiP2pGroup? ->
            if (group != null && deviceName != null) {
                val info = ServerApInfo(
                    SoftApMgr.TYPE_P2P, group.networkName, group.passphrase,
                    deviceName!!, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK
                )
                stateCallback.onStarted(info)
            }
        }
    }

    private val actionListener = object : ActionListener {
        override fun onSuccess() {
            NetLog.d(TAG, "CreateGroup success")
        }

        override fun onFailure(reason: Int) {
            NetLog.w(TAG, "CreateGroup failed : $reason")
            // Reasons other than ERROR and BUSY, such as P2P_UNSUPPORTED, are only logged, and the
            // callback hears nothing.
            when (reason) {
                WifiP2pManager.ERROR -> {
                    if (needFallbackOnce) {
                        DMLog.e(TAG, "P2P failed, fallback to 2.4G")
                        needFallbackOnce = false
                        // A null context makes createGroup skip the 5 GHz branch and create the
                        // default group.
                        createGroup(null)
                    } else {
                        stateCallback.onFailed(SoftApMgr.P2P_ERROR)
                    }
                }

                WifiP2pManager.BUSY -> {
                    stateCallback.onFailed(SoftApMgr.P2P_BUSY)
                }
            }
        }
    }

    private fun removeAndCreateGroupOwner(context: Context?) {
        // Both outcomes continue to createGroup, so a failed removal does not block creation.
        p2pMgr.removeGroup(channel, object : ActionListener {
            override fun onSuccess() {
                NetLog.d(TAG, "RemoveGroup Success")
                createGroup(context)
            }

            override fun onFailure(reason: Int) {
                NetLog.w(TAG, "RemoveGroup Failed : $reason")
                createGroup(context)
            }
        })
    }

    private fun createGroup(context: Context?) {
        NetLog.d(TAG, "CreateGroup start")
        // The 5 GHz path needs API 29 for WifiP2pConfig.Builder, a non-null context and 5 GHz
        // support; failing any of these falls through to the default group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (context != null) {
                val wifiMgr = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (wifiMgr.is5GHzBandSupported) {
                    val configBuilder = WifiP2pConfig.Builder()
                    configBuilder.setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_5GHZ)
                    configBuilder.setPassphrase(generateRandomPassword())
                    configBuilder.setNetworkName("DIRECT-Mover-GO")
                    // Returning here keeps the fallback call below from creating a second group.
                    p2pMgr.createGroup(channel, configBuilder.build(), actionListener)
                    return
                }
            }
        }
        DMLog.w(TAG, "P2P created on 2.4GHz, may be slow.")
        p2pMgr.createGroup(channel, actionListener)
    }

    /**
     * Same UUID slicing as in HotspotMgr, giving 12 hex characters.
     */
    private fun generateRandomPassword() : String {
        val uuidStr = UUID.randomUUID().toString()
        val part1 = uuidStr.substring(0, 8)
        val part2 = uuidStr.substring(9, 13)
        return part1 + part2
    }
}
