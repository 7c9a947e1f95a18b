/*
 * Runs the tethering hotspot as an access point with a new random SSID and, when needed, a random
 * WPA2 passphrase, and reports its lifecycle to an ApStateCallback. enable registers a receiver
 * for soft AP state broadcasts. It then either starts tethering at once or, if the AP is already
 * up, stops it first so that startTether runs on the DISABLED broadcast. Broadcasts reach the
 * callback only after a DISABLED-to-ENABLING transition has been seen, so stopping a pre-existing
 * AP stays silent. release writes back the saved configuration, stops tethering and unregisters
 * the receiver.
 */
package com.motorola.cn.migrate.servernetwork.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.TetheringManager
import android.net.TetheringManager.TetheringRequest
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiSsid
import android.os.Build

import com.motorola.cn.migrate.servernetwork.NetLog
import com.motorola.cn.migrate.servernetwork.ServerApInfo

import java.util.UUID
import java.util.concurrent.Executors

import kotlin.math.roundToInt

class HotspotMgr(private val context: Context) : SoftApMgr {
    /**
     * Assigned in enable before the receiver is registered, so every receiver path can use it.
     */
    private lateinit var apStateCallback: ApStateCallback

    private val tetheringManager = context.getSystemService(TetheringManager::class.java)
    private val wifiManager = context.getSystemService(WifiManager::class.java)
    private val softApFilter = IntentFilter(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)

    /**
     * Gate for forwarding states. It is set on a DISABLED-to-ENABLING broadcast and cleared on the
     * dispatched DISABLED. While it is false, states go to handleApStateChange, which only acts on
     * a restart.
     */
    private var isReadyToDispatchState = false

    private val softApStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == WifiManager.WIFI_AP_STATE_CHANGED_ACTION) {
                // Missing extras fall back to WIFI_AP_STATE_FAILED, which neither dispatch nor
                // restart handling acts on.
                val apState =
                    intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_FAILED)
                val preApState =
                    intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_FAILED)

                NetLog.d(TAG, "Received ap state : $apState")
                // Example: enable finds the AP enabled and stops it. The DISABLING and DISABLED
                // broadcasts arrive with the gate closed, and DISABLED triggers startTether. Then
                // the DISABLED-to-ENABLING broadcast opens the gate, and ENABLING itself is
                // dispatched as onStarting.
                if (preApState == WifiManager.WIFI_AP_STATE_DISABLED
                    && apState == WifiManager.WIFI_AP_STATE_ENABLING
                ) {
                    isReadyToDispatchState = true
                }
                if (isReadyToDispatchState) {
                    dispatchApStateChange(apState)
                } else {
                    handleApStateChange(apState)
                }
            }
        }
    }

    /**
     * Configuration in force before buildNewConfig replaced it; release writes it back. It stays
     * null until startTether has run.
     */
    private var oldApConfig: SoftApConfiguration? = null

    /**
     * True only between enable stopping an already-running AP and the DISABLED broadcast that
     * restarts it.
     */
    private var isRestartingSoftAp = false

    companion object {
        const val TAG = "SoftApHotspotMgr"
    }

    override fun enable(stateCallback: ApStateCallback) {
        apStateCallback = stateCallback

        context.registerReceiver(softApStateReceiver, softApFilter)

        // Just stop tethering to trigger SoftAp state change. Work around.
        if (wifiManager.wifiApState == WifiManager.WIFI_AP_STATE_ENABLED) {
            NetLog.d(TAG, "Soft AP already enabled, stop it")
            isRestartingSoftAp = true
            tetheringManager.stopTethering(ConnectivityManager.TYPE_MOBILE)
        } else {
            startTether()
        }
    }

    override fun release() {
        // Put the previous hotspot configuration back, if one was saved, before stopping
        // tethering.
        oldApConfig?.let {
            wifiManager.setSoftApConfiguration(it)
        }

        NetLog.w(TAG, "release tethering...")
        tetheringManager.stopTethering(ConnectivityManager.TYPE_MOBILE)
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after a dispatched DISABLED already removed it; that exception is caught
        // here.
        try {
            context.unregisterReceiver(softApStateReceiver)
        } catch (e: RuntimeException) {
            NetLog.e(TAG, "Receiver not registered")
        }
    }

    private fun handleApStateChange(apState: Int) {
        // Only the restart path acts here; any other state seen while the gate is closed is
        // ignored.
        if (apState == WifiManager.WIFI_AP_STATE_DISABLED && isRestartingSoftAp) {
            NetLog.d(TAG, "Restarting AP")
            startTether()
        }
    }

    private fun dispatchApStateChange(apState: Int) {
        when (apState) {
            WifiManager.WIFI_AP_STATE_DISABLING -> {
                // Ap is disabling.
                apStateCallback.onStopping()
            }

            // Ends the session: closing the gate and dropping the receiver means later broadcasts
            // reach nothing until enable registers again.
            WifiManager.WIFI_AP_STATE_DISABLED -> {
                apStateCallback.onStopped()
                isReadyToDispatchState = false
                try {
                    context.unregisterReceiver(softApStateReceiver)
                } catch (e: RuntimeException) {
                    NetLog.e(TAG, "Receiver not registered")
                }
            }

            WifiManager.WIFI_AP_STATE_ENABLING -> {
                // Ap is being configured.
                apStateCallback.onStarting()
            }

            WifiManager.WIFI_AP_STATE_ENABLED -> {
                // AP started
                wifiManager.softApConfiguration?.let { config ->
                    val apInfo = ServerApInfo(
                        SoftApMgr.TYPE_HOTSPOT, config.ssid, config.passphrase,
                        Build.MODEL, config.securityType
                    )
                    apStateCallback.onStarted(apInfo)
                }
            }

            else -> {
                NetLog.d(TAG, "Wifi AP state changed, don't dispatch: $apState")
            }
        }
    }

    private fun startTether() {
        NetLog.d(TAG, "Start tether")
        // Cleared first so that a later DISABLED broadcast does not start tethering again.
        isRestartingSoftAp = false

        // The configuration is written before startTethering so that the new SSID and passphrase
        // are the ones used.
        wifiManager.setSoftApConfiguration(buildNewConfig())

        // Entitlement UI is suppressed, so no provisioning screen is shown.
        val request = TetheringRequest.Builder(ConnectivityManager.TYPE_MOBILE)
            .setShouldShowEntitlementUi(false)
            .build()
        val tetherCallback = object : TetheringManager.StartTetheringCallback {
            // Only failure is handled here; success arrives through the ENABLING and ENABLED
            // broadcasts. The raw tethering result code is passed to onFailed, not a SoftApMgr
            // constant.
            override fun onTetheringFailed(resultCode: Int) {
                NetLog.d(TAG, "tethering failed : $request")
                tetheringManager.stopTethering(ConnectivityManager.TYPE_MOBILE)
                apStateCallback.onFailed(resultCode)
            }
        }
        // Each call creates a new single-thread executor, so the failure callback runs on that
        // thread, not the main thread.
        tetheringManager.startTethering(request, Executors.newSingleThreadExecutor(), tetherCallback)
    }

    private fun buildNewConfig(): SoftApConfiguration {
        // Saved before modification so release can restore it; the builder copies every other
        // setting from it.
        oldApConfig = wifiManager.softApConfiguration
        val builder = SoftApConfiguration.Builder(oldApConfig!!)
        val securityType = oldApConfig!!.securityType
        // Math.random() * 10000 rounded gives 0 to 10000 inclusive; for example, 0.43217 becomes
        // 4322.
        val ssid = "MotoMover_AP_${(Math.random() * 10000).roundToInt()}"
        // API 33 and later take the SSID as bytes through WifiSsid; older releases use the string
        // setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setWifiSsid(WifiSsid.fromBytes(ssid.toByteArray()))
        } else {
            builder.setSsid(ssid)
        }

        // An existing WPA2-PSK setup keeps its passphrase. Any other security type, including
        // open, is switched to WPA2-PSK with a new 12-character passphrase.
        if (securityType != SoftApConfiguration.SECURITY_TYPE_WPA2_PSK) {
            builder.setPassphrase(generateRandomPassword(), SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
        }

        if (is5GhzBandSupported()) {
            builder.setBand(SoftApConfiguration.BAND_5GHZ)
        }

        return builder.build()
    }

    private fun is5GhzBandSupported(): Boolean {
        return wifiManager.is5GHzBandSupported
    }

    private fun generateRandomPassword(): String {
        // A UUID string is hex groups of 8-4-4-4-12 with a hyphen at index 8. Taking 0..8 and
        // 9..13 yields 12 hex characters, so 1a2b3c4d-5e6f-... gives 1a2b3c4d5e6f.
        val uuidStr = UUID.randomUUID().toString()
        val part1 = uuidStr.substring(0, 8)
        val part2 = uuidStr.substring(9, 13)
        return part1 + part2
    }
}
