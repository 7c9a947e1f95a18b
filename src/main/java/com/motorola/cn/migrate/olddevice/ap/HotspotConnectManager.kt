/*
 * Joins this device to the server's soft access point and passes the caller a socket address made
 * from that network's DHCP server address and the port in ServerApInfo. connect stores the AP info
 * and callback in lateinit fields, so it must run before any network callback fires. It then picks
 * one of three paths: watch a Wi-Fi network that is already joined, request a network by specifier
 * on Q and later, or add and enable a WifiConfiguration on older releases. All three paths end in
 * networkCallback. From there, reportNewWifiNetwork binds the process to the network and invokes
 * the callback with 0 on success or 1 on failure.
 */
package com.motorola.cn.migrate.olddevice.ap

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.motorola.cn.migrate.olddevice.ConnectingWifiActivity
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.NetUtil
import java.net.InetSocketAddress

class HotspotConnectManager(private val activity: ConnectingWifiActivity) : ConnMgr {

    companion object {
        const val TAG = "ConnectionManger"
        const val INVALID_NETWORK_ID = -1
    }

    private lateinit var serverApInfo: ServerApInfo
    /**
     * Called with an address and 0 on success, or with null and 1 when no address can be built or
     * the request is unavailable.
     */
    private lateinit var netAddressCallback: (address: InetSocketAddress?, errCode: Int) -> Unit

    /**
     * Makes sure success is delivered once even if onAvailable fires several times; nothing resets
     * it, so a second connect on the same instance never reports success again.
     */
    private var isNetworkReported = false

    private val wifiManager = activity.getSystemService(WifiManager::class.java)

    private val connManager = activity.getSystemService(ConnectivityManager::class.java)

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // On API 31 and later the SSID is not compared, so any Wi-Fi network matching the
            // request is reported.
            if (Build.VERSION.SDK_INT >= 31) {
                DMLog.d(TAG, "WiFi available : SSID not allowed to ready on S+")
                reportNewWifiNetwork(network, serverApInfo)
            } else {
                DMLog.d(TAG, "Legacy Wifi available : ${wifiManager.connectionInfo.ssid}")
                // connectionInfo.ssid carries quotes for UTF-8 names, so the AP's SSID is quoted
                // before comparing; for example MyAp becomes "MyAp".
                if (wifiManager.connectionInfo.ssid == addQuotationIfNeeded(serverApInfo.ssid!!)) {
                    DMLog.d(TAG, "Report WiFi : ${wifiManager.connectionInfo.ssid}")
                    reportNewWifiNetwork(network, serverApInfo)
                }
            }
        }

        // The platform delivers this for requestNetwork when the request cannot be met; on the
        // registerNetworkCallback paths it is not expected.
        override fun onUnavailable() {
            DMLog.d(TAG, "Soft ap lost...")
            netAddressCallback.invoke(null, 1)
        }
    }

    override fun connect(
        apInfo: ServerApInfo,
        callback: (address: InetSocketAddress?, errCode: Int) -> Unit
    ) {
        serverApInfo = apInfo
        netAddressCallback = callback

        // If already on the AP, no new connection is made; the listener fires onAvailable for the
        // current network.
        if (wifiManager.connectionInfo.ssid == addQuotationIfNeeded(serverApInfo.ssid!!)) {
            DMLog.d(TAG, "WiFi already connected : ${wifiManager.connectionInfo.ssid}")
            connManager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(),
                networkCallback
            )
        } else {
            // WifiNetworkSpecifier needs Q; older releases fall back to the legacy
            // WifiConfiguration API.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                connectCompatible(serverApInfo)
            } else {
                connectExclusively(serverApInfo)
            }
        }
    }

    override fun release() {
        //nothing to do
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectExclusively(serverApInfo: ServerApInfo) {
        DMLog.d(TAG, "Request exclusive connection to : $serverApInfo")
        val wifiNetSpec = WifiNetworkSpecifier.Builder()
            .setSsid(serverApInfo.ssid!!)
            .setWpa2Passphrase(serverApInfo.passphrase!!)
            .build()

        val netReq = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(wifiNetSpec)
            .build()
        // The same networkCallback receives onAvailable when the system joins the specified
        // network, or onUnavailable if it cannot.
        connManager.requestNetwork(netReq, networkCallback)
    }

    private fun connectCompatible(serverApInfo: ServerApInfo) {
        DMLog.d(TAG, "Request compatible connection to : $serverApInfo")
        val wifiCfg = WifiConfiguration()
        wifiCfg.SSID = addQuotationIfNeeded(serverApInfo.ssid!!)
        wifiCfg.hiddenSSID = false
        // Exactly 64 hex digits is a raw PSK and is passed unquoted; any other passphrase is ASCII
        // and must be quoted.
        if (Regex("[0-9A-Fa-f]{64}").matches(serverApInfo.passphrase!!)) {
            wifiCfg.preSharedKey = serverApInfo.passphrase
        } else {
            wifiCfg.preSharedKey = addQuotationIfNeeded(serverApInfo.passphrase!!)
        }
        // -1 marks a configuration not yet saved; addNetwork returns the id the system assigns.
        wifiCfg.networkId = INVALID_NETWORK_ID
        wifiCfg.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] = true
        wifiCfg.allowedGroupCiphers[WifiConfiguration.GroupCipher.TKIP] = true
        wifiCfg.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] = true
        wifiCfg.allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.TKIP] = true
        wifiCfg.allowedGroupCiphers[WifiConfiguration.GroupCipher.CCMP] = true
        wifiCfg.allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.CCMP] = true
        wifiCfg.status = WifiConfiguration.Status.ENABLED

        val netId = wifiManager.addNetwork(wifiCfg)
        DMLog.d(TAG, "addNetwork NetID is : $netId")

        // Passing true for disableOthers asks the system to connect to this network in preference
        // to saved ones.
        wifiManager.enableNetwork(netId, true)

        // The listener is registered only after the network is enabled, so onAvailable reports the
        // new connection.
        connManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            networkCallback
        )
    }

    private fun reportNewWifiNetwork(network: Network, serverApInfo: ServerApInfo) {
        // Locks on this so the check and set of isNetworkReported cannot interleave between
        // callback calls.
        synchronized(this) {
            // Binding the process makes later sockets use the AP network even though it has no
            // internet, and is done before the address is read.
            connManager.bindProcessToNetwork(network)
            val inetAddress = assembleInetAddress(network, serverApInfo)
            if (inetAddress == null) {
                netAddressCallback.invoke(null, 1)
            } else {
                DMLog.d(TAG, "Already reported : $isNetworkReported")
                if (!isNetworkReported) {
                    netAddressCallback.invoke(inetAddress, 0)
                    isNetworkReported = true
                }
            }
        }
    }

    private fun assembleInetAddress(network: Network, serverApInfo: ServerApInfo): InetSocketAddress? {
        // On R and later the address comes from LinkProperties.dhcpServerAddress; a null
        // LinkProperties or DHCP address yields null and thus error code 1.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val connMgr = activity.getSystemService(ConnectivityManager::class.java)
            val linkProperty = connMgr.getLinkProperties(network)
            linkProperty?.let {
                it.dhcpServerAddress?.let { serverAddress ->
                    InetSocketAddress(serverAddress, serverApInfo.port)
                }
            }
        } else {
            // Before R, the int serverAddress from WifiManager.dhcpInfo is turned into an IP by
            // NetUtil.intToIp.
            val dhcpInfo = wifiManager.dhcpInfo
            InetSocketAddress(NetUtil.intToIp(dhcpInfo.serverAddress), serverApInfo.port)
        }
    }

    /**
     * An empty input returns empty; a string of two or more characters that already starts and
     * ends with a quote is returned unchanged; anything else is wrapped, so abc becomes "abc" and
     * a lone " (length 1) becomes """.
     */
    private fun addQuotationIfNeeded(originStr: String): String {
        if (TextUtils.isEmpty(originStr)) {
            return ""
        }

        val len = originStr.length
        if (len >= 2 && originStr.startsWith("\"") && originStr.endsWith("\"")) {
            return originStr
        }

        return StringBuilder().also {
            it.append("\"").append(originStr).append("\"")
        }.toString()
    }
}
