/*
 * Turns scanned QR text into server connection data, picks a Wi-Fi Direct or hotspot connection
 * manager, and waits for it to report a socket address. onCreate parses the QR extra, checks
 * Wi-Fi, then calls connect. The callback either opens WifiConnectedActivity with the address and
 * certificate fingerprint, or logs a check-in result and shows a failure dialog. connMgr is shared
 * by that callback, the dialog button and onDestroy.
 */
package com.motorola.cn.migrate.olddevice

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.motorola.cn.migrate.olddevice.ap.ConnMgr
import com.motorola.cn.migrate.olddevice.ap.HotspotConnectManager
import com.motorola.cn.migrate.olddevice.ap.P2PConnectManager
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.servernetwork.network.SoftApMgr
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper
import com.motorola.cn.migrate.universal.databinding.ActivityConnectingBinding
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import com.motorola.cn.migrate.universal.R as UniversalR
import com.motorola.myui.dialog.MotoAlertDialog

import java.net.URLDecoder

import kotlin.text.Charsets

class ConnectingWifiActivity : BaseActivity() {
    companion object {
        const val TAG = "ConnectingActivity"
        /**
         * Intent extra keys under which the fingerprint and socket address are passed to
         * WifiConnectedActivity.
         */
        const val SERVER_CERT_FP = "server_cert_fp"
        const val SOCKET_ADDRESS = "socket_address"
        /**
         * Equal to ConnMgr.CONN_BUSY (2), so a busy result selects the occupied dialog text.
         */
        const val A_PAIR = 2
    }

    private lateinit var connMgr: ConnMgr
    override fun getActivityTitle(): String {
        return getString(UniversalR.string.connecting)
    }

    private val binding: ActivityConnectingBinding by lazy {
        ActivityConnectingBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val wifiManager = getSystemService(WifiManager::class.java)
        val scanQR = intent.getStringExtra("scan_result")
        val serverInfo: ServerApInfo
        try {
            // Malformed escapes in the QR text come out of resolveServerInfo as
            // JsonSyntaxException, so this one catch covers both decoding and parsing errors.
            serverInfo = resolveServerInfo(scanQR!!) ?: return
        } catch (e: JsonSyntaxException) {
            CheckInWrapper.logInt(this, "FQRscan", 1)
            this.handleQRError(e)
            return
        }
        // Wi-Fi Direct is used only when the QR data asks for the P2P type and the device supports
        // it; every other case falls back to joining the hotspot.
        connMgr = if (serverInfo.apType == SoftApMgr.TYPE_P2P && wifiManager.isP2pSupported) {
            P2PConnectManager(this)
        } else {
            HotspotConnectManager(this)
        }

        if (enableWifiOrReject(wifiManager)) {
            connMgr.connect(serverInfo) { socketAddr, code ->
                    if(socketAddr == null){
                        // A null address means failure, and the check-in value records the reason:
                        // DISCOVERY_FAILED logs 4, CONN_BUSY 5, CONN_NO_RESPONSE 6 and any other
                        // code 3, while success logs 1 and Wi-Fi staying off logs 2.
                        when(code){
                            ConnMgr.DISCOVERY_FAILED -> CheckInWrapper.logInt(this@ConnectingWifiActivity, "ConnRslt", 4)
                            ConnMgr.CONN_BUSY -> CheckInWrapper.logInt(this@ConnectingWifiActivity, "ConnRslt", 5)
                            ConnMgr.CONN_NO_RESPONSE -> CheckInWrapper.logInt(this@ConnectingWifiActivity, "ConnRslt", 6)
                            else ->   CheckInWrapper.logInt(this@ConnectingWifiActivity, "ConnRslt", 3)
                        }
                        DMLog.e(TAG, "Get socket address failed ConnMgr.$code")
                        // When the window is not visible the failure is only logged and no dialog
                        // is shown.
                        if (window.decorView.visibility != View.VISIBLE) {
                            return@connect
                        }
                        showConnectFailedDialog(code)
                        return@connect
                    }
                CheckInWrapper.logInt(this@ConnectingWifiActivity, "ConnRslt", 1)
                // On success the screen hands off and finishes, so back navigation from the next
                // screen does not return here.
                val intent = Intent(this@ConnectingWifiActivity, WifiConnectedActivity::class.java).apply {
                        putExtra(SOCKET_ADDRESS, socketAddr)
                        putExtra(SERVER_CERT_FP, serverInfo.fingerprint)
                    }
                startActivity(intent)
                finish()
            }
        } else {
            CheckInWrapper.logInt(this@ConnectingWifiActivity, "ConnRslt", 2)
            Toast.makeText(this, UniversalR.string.need_enable_wifi, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun showConnectFailedDialog(code: Int) {
        // Posted to the UI thread so the dialog can be built from whatever thread delivers the
        // connect result.
        runOnUiThread {
            var title = getString(R.string.connect_timeout)
            var msg = getString(R.string.connect_timeout_desc)
            // Timeout text is the default: code 2 (busy) shows the occupied text, code 3 the
            // no-response text, and DISCOVERY_FAILED (1) keeps the timeout text.
            when (code) {
                A_PAIR -> {
                    title = getString(UniversalR.string.p2p_occupied)
                    msg = getString(UniversalR.string.p2p_occupied_msg)
                }
                ConnMgr.CONN_NO_RESPONSE -> {
                    title = getString(R.string.p2p_no_response)
                    msg = getString(R.string.p2p_no_response_msg)
                }
            }
            val builder = MotoAlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(msg)
            builder.setPositiveButton(getString(UniversalR.string.got_it)) { d, _ ->
                d?.dismiss()
                connMgr.release()
                finish()
            }
            val dialog = builder.create()
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    /**
     * Splits on & into key=value pairs, URL-decodes each value and round-trips the map through
     * Gson JSON into ServerApInfo. For example, ssid=My%20AP&port=8000 becomes {ssid=My AP,
     * port=8000}. A pair without exactly one = (a=b=c, a bare key) is skipped, and a repeated key
     * keeps its last value.
     */
    private fun resolveServerInfo(QRS: String): ServerApInfo? {
        val list = QRS.split("&")
        val map = HashMap<String, String>()
        list.forEach {
            val kv = it.split("=")
            if (kv.size == 2) {
                map[kv[0]] = try {
                    URLDecoder.decode(kv[1], Charsets.UTF_8.name())
                } catch (e: IllegalArgumentException) {
                    // Rethrown as JsonSyntaxException so the handler in onCreate reports it as a
                    // QR format error.
                    throw JsonSyntaxException(e)
                }
            }
        }
        val json = GsonBuilder().disableHtmlEscaping().create().toJson(map)
        return GsonBuilder().disableHtmlEscaping().create().fromJson(json, ServerApInfo::class.java)
    }

    override fun initFooterView(): View {
        val footer = ButtonFooterBinding.inflate(layoutInflater)
        footer.footerButton.setText(UniversalR.string.terminate_connection)
        footer.footerButton.setOnClickListener {
            finish()
        }
        return footer.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // connMgr is never set when the QR data could not be resolved
        if (::connMgr.isInitialized) {
            connMgr.release()
        }
    }

    /**
     * Returns true when Wi-Fi is already on. From Android 10 (Q) it does not try to switch Wi-Fi
     * on and returns false; on older releases it returns the result of setWifiEnabled(true).
     */
    private fun enableWifiOrReject(wifiManager: WifiManager): Boolean {
        return if (!wifiManager.isWifiEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                false
            } else {
                wifiManager.setWifiEnabled(true)
            }
        } else {
            true
        }
    }

    private fun handleQRError(e: JsonSyntaxException? = null) {
        Toast.makeText(this, UniversalR.string.data_format_error, Toast.LENGTH_SHORT).show()
        DMLog.e(TAG, "QR JSON parse error : ${e?.message}")
        finish()
    }

}
