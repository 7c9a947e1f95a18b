/*
 * Holds state shared between the guide screen and its activity: hotspot details, the QR bitmap,
 * the chosen old-device type and the request for old-device help. shareHotspotInfo reads the
 * current serverApInfo, builds a URL-encoded link from it and the message port, encodes the link
 * as a QR bitmap sized from a dimension resource, and posts it to qrBmp for the fragment to
 * observe. serverApInfo must hold a value before that call, otherwise nothing happens.
 */
package com.motorola.cn.migrate.newdevice

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.zxing.WriterException
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R as UniversalR
import com.motorola.cn.migrate.universal.qrcode.QrCodeGenerator
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlin.text.Charsets

class UserGuideViewModel : ViewModel() {
    companion object {
        const val TAG : String = "UserGuideViewModel"
    }
    /**
     * Stays true until the user picks a device type.
     */
    var isMotoDevice = true
    /**
     * Assigned before qrBmp is posted, so the fragment reads the value for the current link when
     * the bitmap arrives.
     */
    var isTestUrl : Boolean = false
    var serverApInfo : MutableLiveData<ServerApInfo> = MutableLiveData()
    var qrBmp : MutableLiveData<Bitmap?> = MutableLiveData()
    /**
     * Starts false; the fragment sets it true on either device choice.
     */
    var isOldDeviceHelp : MutableLiveData<Boolean> = MutableLiveData(false)
    fun shareHotspotInfo(ctx : Context, msgPort : Int) {
        // With no hotspot info yet, qrBmp is left unchanged.
        serverApInfo.value?.let {
            val qrPath = getQrPath(it, msgPort)
            // Only the part before '?' is logged, so the SSID and passphrase in the query stay out
            // of the log.
            DMLog.d(TAG, "QR code : ${qrPath.substringBefore('?')}")
            isTestUrl = qrPath.startsWith("https://ams.store.example/")
            try {
                val qrSize =
                    ctx.resources.getDimensionPixelSize(UniversalR.dimen.share_wifi_qr_size)
                // postValue allows calls from any thread; the bitmap reaches observers later on
                // the main thread, and of several quick posts only the last is delivered.
                qrBmp.postValue(QrCodeGenerator.encodeQrCode(qrPath,
                    qrSize))
            } catch (e: WriterException) {
                Log.e(TAG, "Error generating QR code bitmap $e")
            }
        }
    }

    // Builds the link for the old device, carrying the hotspot details and message port
    private fun getQrPath(serverApInfo: ServerApInfo, msgPort : Int): String {
        // Each value is form-encoded in UTF-8 so it cannot break the query: an SSID "My Wifi&1"
        // becomes "My+Wifi%261". Values placed in a string template turn null into the text
        // "null".
        val encodedAPType = URLEncoder.encode("${serverApInfo.apType}", Charsets.UTF_8.name())
        val encodedSSID = URLEncoder.encode(serverApInfo.ssid, Charsets.UTF_8.name())
        val encodedPassphrase = URLEncoder.encode(serverApInfo.passphrase, Charsets.UTF_8.name())
        val encodedDeviceName = URLEncoder.encode("${serverApInfo.deviceName}", Charsets.UTF_8.name())
        val encodedSecType = URLEncoder.encode("${serverApInfo.secType}", Charsets.UTF_8.name())
        val encodedMsgPort = URLEncoder.encode("${msgPort}", Charsets.UTF_8.name())
        // trim removes the line breaks and indentation that the raw string adds around the link.
        return """
      https://m.store.example/redsea/com.motorola.cn.devicemigration?rank_code=search_2_Moto%E6%8D%A2%E6%9C%BA&num=1&apType=${encodedAPType}&ssid=${encodedSSID}&passphrase=${encodedPassphrase}&deviceName=${encodedDeviceName}&secType=${encodedSecType}&port=${encodedMsgPort}
    """.trim()
    }

    @Throws(UnsupportedEncodingException::class)
    private fun getTestQrPath(serverApInfo: ServerApInfo, msgPort: Int): String {
        val encodedAPType = URLEncoder.encode("${serverApInfo.apType}", Charsets.UTF_8.name())
        val encodedSSID = URLEncoder.encode(serverApInfo.ssid, Charsets.UTF_8.name())
        val encodedPassphrase = URLEncoder.encode(serverApInfo.passphrase, Charsets.UTF_8.name())
        val encodedDeviceName = URLEncoder.encode("${serverApInfo.deviceName}", Charsets.UTF_8.name())
        val encodedSecType = URLEncoder.encode("${serverApInfo.secType}", Charsets.UTF_8.name())
        val encodedMsgPort = URLEncoder.encode("${msgPort}", Charsets.UTF_8.name())
        return """
      https://ams.store.example/fdl/api/fileaddress?bc=10006&cid=17071&ept=1&dt=1&apType=${encodedAPType}&ssid=${encodedSSID}&passphrase=${encodedPassphrase}&deviceName=${encodedDeviceName}&secType=${encodedSecType}&port=${encodedMsgPort}&p=/ali/app/apk-advert/3480-2022-09-21034818-1663746498065.apk
    """.trim()
    }
}
