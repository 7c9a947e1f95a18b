/*
 * Checks the version handshake a sender makes with WirelessService's own TLS WebSocket server. The
 * test copies every message the service sends, enables the group and waits for 1001, reading arg1
 * as the port and obj as the pinned fingerprint; 1007 carries the ServerApInfo. confirm sends one
 * VERSION_CONFIRM action, polls until a frame arrives and parses the JSON after the ack prefix.
 * Two confirms on one socket check that a same-major sender gets a transaction and 1002, while a
 * lower major is refused with nothing recorded.
 */
package com.motorola.cn.migrate.newdevice

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.datamanipulate.MigrationTransactionDB
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.message.VerConfirmInfo
import com.motorola.cn.migrate.universal.message.VerConfirmResponseInfo
import com.motorola.cn.migrate.universal.ssl.SslUtil
import com.motorola.cn.migrate.universal.ssl.VerifyFpX509TrustManager
import com.motorola.cn.stubs.WifiDirectDevice
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The QR screen's messages and the version handshake of a sender over the service's own
 * Wi-Fi Direct group and TLS WebSocket server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WifiDirectDevice::class])
class VersionHandshakeTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Filled by the Messenger's handler on the main looper and read by the assertions between
     * idles.
     */
    private val received = mutableListOf<Message>()

    private fun confirm(socket: OldPhoneSocket, versionName: String): VerConfirmResponseInfo {
        val info = VerConfirmInfo(versionName, "Pixel 7", "google", false, "", "sender-1", Build.TYPE)
        socket.send("action:VERSION_CONFIRM:1?" + Gson().toJson(info))
        var frame: String? = null
        // poll returns null until a frame is queued, so the lambda both takes and tests it; a
        // frame that is not the ack fails the next assertion.
        idleUntil("the VERSION_CONFIRM ack") { frame = socket.frames.poll(); frame != null }
        val prefix = "ack:VERSION_CONFIRM:100?"
        assertTrue(frame, frame!!.startsWith(prefix))
        return Gson().fromJson(frame!!.removePrefix(prefix), VerConfirmResponseInfo::class.java)
    }

    @Test
    fun senderOfTheSameMajorVersionGetsATransaction() {
        val controller = Robolectric.buildService(WirelessService::class.java).create()
        val binder = controller.get().onBind(Intent()) as WirelessService.ServerBinder
        // The QR screen registers its Messenger, then asks for the Wi-Fi Direct group (type 100).
        val messenger = Messenger(Handler(Looper.getMainLooper()) { received += Message.obtain(it); true })
        binder.setUserGuideHandler(Message.obtain().apply { replyTo = messenger })
        binder.enableHotspot(100)

        idleUntil("message 1001") { received.any { it.what == 1001 } }
        // Looked up only once 1001 is in, so 1007 must have arrived by then; single fails if it is
        // missing or repeated.
        val apInfo = received.single { it.what == 1007 }.obj as ServerApInfo
        assertEquals(WifiDirectDevice.DEVICE_NAME, apInfo.deviceName)
        val started = received.single { it.what == 1001 }

        var ch: OldPhoneSocket? = null
        try {
            val socket = OldPhoneSocket(started.arg1, SslUtil.initSslContext(null, VerifyFpX509TrustManager(started.obj as String)))
                .also { ch = it }
            // Same major version as the app (9.0.0.02.0): accepted, one transaction row.
            val ok = confirm(socket, "9.3.1.00.0")
            assertTrue(ok.success)
            assertEquals("Success", ok.message)
            // The id must be digits, an underscore and 1.
            assertTrue(ok.transactionId, Regex("\\d+_1").matches(ok.transactionId))
            idleUntil("message 1002") { received.any { it.what == 1002 } }
            // A lower major version: refused, no transaction, and no upgrade asked of this phone.
            val old = confirm(socket, "8.9.0")
            assertFalse(old.success)
            assertEquals("-1", old.transactionId)
            // Still exactly one 1002, so the refused sender added none.
            assertEquals(1, received.count { it.what == 1002 })
            assertFalse(received.any { it.what == 1003 })
            // A single row, from the accepted sender.
            val rows = runBlocking { MigrationTransactionDB.getDatabase(app).itemDao().queryAll() }
            assertEquals(listOf("google" to "Pixel 7"), rows.map { it.oldDeviceBrand to it.oldDeviceModel })
        } finally {
            ch?.close()
            binder.releaseService(true)
            controller.destroy()
        }
    }
}
