/*
 * One test runs a whole migration by hand. It sets Wi-Fi Direct support from phones.p2p and fills
 * the old phone from the JSON, printing each file it makes. It starts NewPhone preloaded, waits up
 * to 120 s for its QR file, connects, chooses every category not skipped, and sends. It passes
 * only if the new phone's JVM exits successfully within 180 s.
 */
package com.motorola.cn.migrate.olddevice

import com.motorola.cn.stubs.CameraStandIn
import com.motorola.cn.stubs.WifiDirectDevice
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Both phones from their starts (not part of the test run; the README gives the command): the new
 * phone in a JVM of its own ([NewPhone]), the old phone here, filled from the data file that the
 * property phones.data names (two-phones/old-phone.json by default). The old phone sends all but
 * the categories the property phones.skip names (comma-separated, as the screen names them). The
 * new phone's copy of the app is preloaded, as on Moto phones, so apps are offered too. With
 * phones.p2p=false the old phone has no Wi-Fi Direct and joins the new phone's group as a network.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, WifiDirectDevice::class, WifiDirectDevice.P2pSupport::class, WifiDirectDevice.Join::class])
class TwoPhones {
    @Test
    fun run() {
        // Any value but "false", including an unset property, keeps Wi-Fi Direct on.
        WifiDirectDevice.P2pSupport.supported = System.getProperty("phones.p2p") != "false"
        val old = OldPhone()
        val json = System.getProperty("phones.data")?.let { File(it).readText() }
            ?: javaClass.getResource("/two-phones/old-phone.json")!!.readText()
        fillOldPhone(old.host.app, json).forEach { println("[old phone] file: $it") }
        // Names are trimmed, so "Photos, Videos" skips both. Without the property only Documents
        // is skipped.
        val skip = (System.getProperty("phones.skip") ?: "Documents").split(',').map { it.trim() }
        // Reserves a free path with no file there, so exists() becomes the signal that the QR code
        // is ready.
        val qr = File.createTempFile("new-phone-qr", ".png").apply { delete() }
        // Clears whatever earlier runs left in AIR before the new phone forms its group.
        WifiDirectDevice.AIR.delete()
        PhoneProcess(NewPhone::class.java, old.host.app.dataDir, mapOf("phone.qr" to qr.path, "phone.preloaded" to "true")).use { newPhone ->
            old.host.idleUntil("the new phone's QR code", 120) { qr.exists() }
            val select = old.connect(qr)
            val instructions = old.choose(select) { it !in skip }
            old.send(instructions)
            assertTrue("the new phone did not end with its report", newPhone.await(180))
        }
    }
}
