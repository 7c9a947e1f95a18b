/*
 * Builds the QR code that a new device shows so an old device can join its hotspot and reach its
 * message port. shareHotspotInfo reads the hotspot details held in serverApInfo and picks the iOS
 * or Android link builder. It then encodes the link as a bitmap and posts it to qrBmp, so
 * serverApInfo must hold a value before the call.
 */
package com.motorola.cn.migrate.newdevice.userguide

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.zxing.WriterException
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.qrcode.QrCodeGenerator
import java.net.URLEncoder.encode
import kotlin.text.Charsets.UTF_8

class UserGuideViewModel: ViewModel() {
    companion object{
        const val TAG = "UserGuideViewModel"
    }
    var serverApInfo = MutableLiveData<ServerApInfo>()
    var qrBmp = MutableLiveData<Bitmap>()
    var isTestUrl: Boolean = false
    /**
     * An oldDevice of 300 selects the iOS link, and any other value selects the Android one. If
     * serverApInfo is empty, the call returns without posting anything.
     */
    fun shareHotspotInfo(ctx: Context, msgPort: Int, certFp: String, oldDevice: Int) {
        serverApInfo.value?.let { certInfo ->
            val registerContent = if (oldDevice == 300) {
                //ios
                getIosQr(certInfo, msgPort, certFp)
            } else {
                //android
                getQrPath(certInfo, msgPort, certFp)
            }
            DMLog.d(TAG, "QR code generated")
            isTestUrl = registerContent.startsWith("https://ams.store.example/")
            // The pixel size comes from a dimension resource, so the bitmap follows screen
            // density. postValue lets this run off the main thread. Only WriterException is
            // caught, and qrBmp then keeps its previous bitmap.
            try {
                val dimen = ctx.resources.getDimensionPixelSize(R.dimen.share_wifi_qr_size)
                qrBmp.postValue(QrCodeGenerator.encodeQrCode(registerContent, dimen))
            } catch (e: WriterException) {
                Log.e(TAG, "Error generating QR code bitmap $e")
            }
        }
    }
    /**
     * Both builders emit the same query after different prefixes. Each value is form-encoded as
     * UTF-8, so a space in the SSID becomes + and & becomes %26. trim() drops the raw string's
     * leading newline and indentation.
     */
    private fun getIosQr(certInfo: ServerApInfo, msgPort: Int, certFp: String): String {
        return """
      itms-apps://itunes.apple.com/app/id0000000000?&apType=${
            encode(certInfo.apType.toString(), UTF_8.name())
        }&ssid=${encode(certInfo.ssid, UTF_8.name())}&passphrase=${
            encode(
                certInfo.passphrase, UTF_8.name()
            )
        }&deviceName=${
            encode(certInfo.deviceName.toString(), UTF_8.name())
        }&secType=${encode(certInfo.secType.toString(), UTF_8.name())}&port=${
            encode(
                msgPort.toString(), UTF_8.name()
            )
        }&fingerprint=${encode(certFp, UTF_8.name())}
    """.trim()
    }

    private fun getQrPath(certInfo: ServerApInfo, msgPort: Int, certFp: String): String {
        return """
      https://3g.store.example/redsea/com.motorola.cn.devicemigration?rank_code=search_2_Moto%E6%8D%A2%E6%9C%BA&num=1&apType=${
            encode(certInfo.apType.toString(), UTF_8.name())
        }&ssid=${encode(certInfo.ssid, UTF_8.name())}&passphrase=${
            encode(
                certInfo.passphrase, UTF_8.name()
            )
        }&deviceName=${
            encode(certInfo.deviceName.toString(), UTF_8.name())
        }&secType=${encode(certInfo.secType.toString(), UTF_8.name())}&port=${
            encode(
                msgPort.toString(), UTF_8.name()
            )
        }&fingerprint=${encode(certFp, UTF_8.name())}
    """.trim()
    }
}
