/*
 * Drives the old phone's scan path with the camera and Wi-Fi Direct shadows. The first test forms
 * a group so the join has something to find. It renders the new phone's connection text as a QR
 * PNG, which the camera shadow is pointed at through a system property. It then follows the
 * screens from launch to the joined group. The other tests open ConnectingWifiActivity directly
 * with a scan_result extra: one checks a malformed code, the other the failure dialog when Wi-Fi
 * Direct is unsupported.
 */
package com.motorola.cn.migrate.olddevice

import android.Manifest
import android.content.Intent
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import android.view.View
import com.motorola.cn.devicemigration.R as DmR
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R as UniversalR
import com.motorola.cn.migrate.universal.qrcode.QrCodeGenerator
import com.motorola.cn.migrate.universal.qrcode.ScanQrActivity
import com.motorola.cn.stubs.CameraStandIn
import com.motorola.cn.stubs.WifiDirectDevice
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast

/** 'This is the old phone' → the camera sees the new phone's QR code → its group is joined. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, WifiDirectDevice::class, WifiDirectDevice.P2pSupport::class])
class ScanQrTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh host with no services or
     * screens left over.
     */
    private val host = PhoneHost("old phone")

    @Test
    fun theQrCodeInTheCameraLeadsToTheNewPhonesServer() {
        // The new phone's group, as its Wi-Fi Direct forms it.
        val p2p = host.app.getSystemService(WifiP2pManager::class.java)
        // The channel runs on the main looper, which PhoneHost.idle advances; no listener is
        // passed to createGroup.
        val channel = p2p.initialize(host.app, Looper.getMainLooper(), null)
        p2p.createGroup(channel, WifiP2pConfig.Builder().setNetworkName("DIRECT-7f-Mover")
            .setPassphrase("passphrase1").build(), null)
        // The code the new phone shows (as UserGuideViewModel writes it), in the camera.
        val text = "https://3g.store.example/redsea/com.motorola.cn.devicemigration?rank_code=search&num=1" +
            "&apType=100&ssid=DIRECT-7f-Mover&passphrase=passphrase1&deviceName=Robolectric+phone" +
            "&secType=0&port=50657&fingerprint=q1w2e3%3D"
        // Encoded at 240 pixels. Each pixel is copied into an RGB BufferedImage so that ImageIO
        // can write it; setRGB on TYPE_INT_RGB drops any alpha.
        val code = QrCodeGenerator.encodeQrCode(text, 240)
        val picture = BufferedImage(code.width, code.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until code.height) for (x in 0 until code.width) picture.setRGB(x, y, code.getPixel(x, y))
        val file = File.createTempFile("new-phone-qr", ".png").apply { deleteOnExit() }
        ImageIO.write(picture, "png", file)
        // The camera shadow's picture property now names this PNG.
        ShadowSystemProperties.override(CameraStandIn.PICTURE_PROP, file.path)

        // Stored, with the permissions below, before launch, so the first screens already find
        // them in place.
        CommonUtils.writeSp("is_cta_granted", true)
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
        val home = host.launch()
        home.findViewById<View>(DmR.id.entry_old_phone).performClick()
        // follow gives null until the click's startActivity is recorded, so this waits for it.
        val scan = host.idleUntil("the scan screen") { host.follow(home) }
        assertEquals(ScanQrActivity::class.java, scan.javaClass)

        val connecting = host.idleUntil("the connecting screen") { host.follow(scan) }
        assertEquals(ConnectingWifiActivity::class.java, connecting.javaClass)
        // The scanned text must arrive exactly as encoded, still percent-encoded.
        assertEquals(text, connecting.intent.getStringExtra("scan_result"))

        // Only the start intent is checked; WifiConnectedActivity is not opened.
        val connected = host.idleUntil("the joined group") { shadowOf(connecting).nextStartedActivity }
        assertEquals(WifiConnectedActivity::class.java.name, connected.component!!.className)
        @Suppress("DEPRECATION")
        val address = connected.getSerializableExtra("socket_address") as InetSocketAddress
        // The port comes from port=50657 in the code.
        assertEquals(50657, address.port)
        assertEquals(true, address.address.isLoopbackAddress)
        // The fingerprint arrives percent-decoded: q1w2e3%3D becomes q1w2e3=.
        assertEquals("q1w2e3=", connected.getStringExtra("server_cert_fp"))
    }

    @Test
    fun aCodeWithABarePercentSignIsTurnedDownAsMalformed() {
        // "100%" has a percent sign with no two hex digits after it, so decoding fails. The
        // expected result is the data_format_error toast and a finishing screen.
        val connecting = host.open(Intent(host.app, ConnectingWifiActivity::class.java).putExtra("scan_result",
            "apType=100&ssid=DIRECT-00-Gone&passphrase=100%&port=50657"))
        assertEquals(connecting.getString(UniversalR.string.data_format_error), ShadowToast.getTextOfLatestToast())
        assertTrue(connecting.isFinishing)
    }

    /**
     * Method-level shadows add to the class-level ones, so Join is active only in this test.
     */
    @Test
    @Config(shadows = [WifiDirectDevice.Join::class])
    fun withoutWifiDirectANetworkNotOnTheAirEndsInTheConnectFailedDialog() {
        // The flag is static on the shadow. The finally block restores it even if open throws, so
        // later tests see Wi-Fi Direct again.
        WifiDirectDevice.P2pSupport.supported = false
        val connecting = try {
            host.open(Intent(host.app, ConnectingWifiActivity::class.java).putExtra("scan_result",
                "apType=100&ssid=DIRECT-00-Gone&passphrase=passphrase1&port=50657&fingerprint=q1w2e3%3D"))
        } finally {
            WifiDirectDevice.P2pSupport.supported = true
        }
        // The network named in the code is absent, so the join waits until the dialog appears.
        val dialog = host.idleUntil("the failure dialog") { host.dialog() }
        val texts = texts(dialog.window!!.decorView)
        assertTrue(texts.toString(), connecting.getString(R.string.connect_timeout) in texts)
        // The positive button ends the screen.
        host.tapPositive()
        assertTrue(connecting.isFinishing)
    }
}
