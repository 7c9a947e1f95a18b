/*
 * Drives the new-phone QR flow in Robolectric and checks what the drawn code says. One test
 * follows the home screen's new-phone entry through the old-device chooser to the service start
 * and the QR screen. Another binds a real WirelessService to the QR screen and polls until the
 * code image appears. It then decodes the image with zxing, parses the query string and opens TLS
 * to the port it names, comparing the server certificate's SHA-256 with the code's fingerprint. A
 * third goes through the cable entry screen under the hotspot shadows, and read and queryOf serve
 * both QR tests.
 */
package com.motorola.cn.migrate.newdevice

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.wifi.SoftApConfiguration
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.motorola.cn.devicemigration.R as DmR
import com.motorola.cn.devicemigration.common.MainActivity
import com.motorola.cn.migrate.newdevice.userguide.ShowQrActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.olddevice.PhoneHost
import com.motorola.cn.stubs.HotspotDevice
import com.motorola.cn.stubs.MoverSupportCompanion
import com.motorola.cn.stubs.WifiDirectDevice
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Base64
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The new phone's QR screen: a Wi-Fi Direct group, the TLS server, and the code that names both. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WifiDirectDevice::class])
class ShowQrTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun theNewPhoneEntryStartsTheServiceAndTheQrScreenForTheChosenBrand() {
        // Set before the home screen is built, so its setup already sees the flag and the granted
        // permissions.
        CommonUtils.writeSp("is_cta_granted", true)
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES
        )
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(DmR.id.entry_new_phone).performClick()
        // nextStartedActivity pops the intent the click queued; it is then handed to the chooser
        // so that screen gets the same extras.
        val choose = shadowOf(home).nextStartedActivity
        assertEquals(ChooseOldDeviceActivity::class.java.name, choose.component!!.className)

        val screen = Robolectric.buildActivity(ChooseOldDeviceActivity::class.java, choose).setup().get()
        screen.findViewById<View>(DmR.id.btn_type_other).performClick()
        // Lets the posted work run before the started service and activity are read from the
        // shadows.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WirelessService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val qr = shadowOf(screen).nextStartedActivity
        assertEquals(ShowQrActivity::class.java.name, qr.component!!.className)
        // 0 is only the default for a missing extra, so this also fails if old_device_type was
        // never put.
        assertEquals(200, qr.getIntExtra("old_device_type", 0))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theQrCodeNamesTheGroupAndTheListeningServer() {
        // The system binds the real service (Robolectric hands over the binder it is given).
        val service = Robolectric.buildService(WirelessService::class.java).create().get()
        // With this mapping, the QR screen's bindService gets the real service's binder, so the
        // code shows that service's own group and server.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WirelessService::class.java), service.binder
        )
        val screen = Robolectric.buildActivity(
            ShowQrActivity::class.java, Intent(app, ShowQrActivity::class.java).putExtra("old_device_type", 200)
        ).setup().get()
        val qr = screen.findViewById<ImageView>(R.id.qr_bitmap)
        // Polls for up to 20 seconds, idling the main looper every 20 ms, because the drawable
        // appears only after asynchronous work posts back.
        val end = System.currentTimeMillis() + 20_000
        while (qr.drawable == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // If the loop ran out with no drawable, this cast fails the test here.
        val bmp = (qr.drawable as BitmapDrawable).bitmap
        val text = read(bmp)
        assertTrue(text, text.startsWith("https://3g.store.example/redsea/com.motorola.cn.devicemigration?"))
        val query = queryOf(text)
        assertEquals("100", query["apType"])
        assertTrue(query["ssid"]!!.startsWith("DIRECT-"))
        assertEquals(WifiDirectDevice.DEVICE_NAME, query["deviceName"])
        assertEquals(screen.getString(R.string.new_device_name, WifiDirectDevice.DEVICE_NAME),
            screen.findViewById<TextView>(R.id.device_name).text.toString())

        // The server listens on the code's port with the certificate the code's fingerprint names.
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, type: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, type: String) {}
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }
        // The trust manager accepts any chain so the handshake completes; the real check is the
        // fingerprint comparison after it.
        val tls = SSLContext.getInstance("TLSv1.2").apply { init(null, arrayOf<TrustManager>(trustAll), null) }
        (tls.socketFactory.createSocket("127.0.0.1", query["port"]!!.toInt()) as SSLSocket).use {
            it.startHandshake()
            // The leaf certificate's DER bytes are hashed with SHA-256 and Base64-encoded, the
            // form the code's fingerprint field is compared in.
            val der = it.session.peerCertificates[0].encoded
            val fp = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(der))
            assertEquals(query["fingerprint"], fp)
        }
        service.binder.releaseService(true)
    }

    /** The iPhone app joins a hotspot: the entry screen's QR button brings one up and names it. */
    @Test
    @Config(shadows = [HotspotDevice::class, HotspotDevice.SoftAp::class],
        instrumentedPackages = ["com.motorola.cn.migrate.newdevice.ioscable.IosEntryActivity"])
    fun theIphoneEntrysQrCodeNamesANewHotspot() {
        // serviceFor returns the host's running WirelessService, kept so it can be released at the
        // end.
        val host = PhoneHost("new phone")
        val service = host.serviceFor(WirelessService::class.java.name) as WirelessService
        // use closes the companion once it has opened the entry screen; the start it caused is
        // then read from the application shadow.
        MoverSupportCompanion(host.app).use { it.openEntryScreen() }
        val entry = host.open(shadowOf(app).nextStartedActivity)
        host.tapCompose(entry, app.getString(R.string.cable_use_qr_code))
        val screen = host.follow(entry)!!
        val qr = screen.findViewById<ImageView>(R.id.qr_bitmap)
        // idleUntil waits for a non-null result, and as? keeps the lambda returning null while no
        // bitmap drawable is set.
        val bmp = host.idleUntil("the QR code") { (qr.drawable as? BitmapDrawable)?.bitmap }
        val text = read(bmp)
        assertTrue(text, text.startsWith("itms-apps://"))
        val query = queryOf(text)
        assertEquals("101", query["apType"])
        // The phone's open hotspot becomes a WPA2 one with a new name and passphrase.
        assertTrue(query["ssid"], query["ssid"]!!.startsWith("MotoMover_AP_"))
        // The passphrase is checked by length only, since it is new for each hotspot.
        assertEquals(12, query["passphrase"]!!.length)
        assertEquals(SoftApConfiguration.SECURITY_TYPE_WPA2_PSK.toString(), query["secType"])
        service.binder.releaseService(true)
    }

    /** The code's text; the bitmap is the code alone, as drawn (zxing's finder misses a few such flawless codes). */
    private fun read(bmp: Bitmap): String {
        // getPixels fills a width-by-height ARGB array row by row (stride equals width), the
        // layout RGBLuminanceSource expects.
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // PURE_BARCODE tells zxing the image holds only the code, so no finder search is done;
        // decode throws NotFoundException when nothing is read.
        return MultiFormatReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels))),
            mapOf(DecodeHintType.PURE_BARCODE to true)
        ).text
    }

    /**
     * Takes all after the first '?', splits on '&', drops parts without '=' and URL-decodes each
     * value (keys are left as they are). For "a?x=1&y=%41&z" it gives x to 1 and y to A, and a
     * repeated key keeps its last value.
     */
    private fun queryOf(link: String) = link.substringAfter('?').split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}
