/*
 * Drives the old phone's sending flow end to end against a NewPhone started through PhoneProcess,
 * then checks what the new phone writes to its output file and what the old phone stores in its
 * TransferListDB. Each test first calls newPhone and waits until the new phone's QR image exists.
 * OldPhone then connects with that QR, chooses categories and sends. The report screen's extras
 * give the report type and the transfer id used to open the database. The old phone's test files
 * are written on the first newPhone call of a test, and tearDown deletes them along with the new
 * phone's own folder.
 */
package com.motorola.cn.migrate.olddevice

import com.motorola.cn.migrate.olddevice.dataselect.DataSelectActivity
import com.motorola.cn.migrate.olddevice.sendingdata.SendingDataActivity
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.cn.stubs.CameraStandIn
import com.motorola.cn.stubs.WifiDirectDevice
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The old phone from its start against the real new phone, which runs in a process of its
 * own ([NewPhone]) on this machine's loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn::class, WifiDirectDevice::class, WifiDirectDevice.P2pSupport::class,
    WifiDirectDevice.Join::class])
class SenderTest {
    private val old = OldPhone()
    /**
     * Created only to get a unique path, then deleted at once, so that the file appearing again
     * shows the new phone has drawn its QR code.
     */
    private val qr = File.createTempFile("new-phone-qr", ".png").apply { delete() }
    private val out = File.createTempFile("new-phone-out", ".txt")
    private val data = """{
        "contacts": [{"name": "Alice Wong", "number": "13800000001"}, {"name": "Bob Li", "number": "13800000002"}],
        "sms": [{"type": 1, "address": "10086", "body": "hello", "date": 1000}],
        "files": [{"path": "DCIM/Camera/dm-a.jpg", "kind": "images", "size": 3000},
                  {"path": "DCIM/Camera/dm-b.jpg", "kind": "images", "size": 4000}]}"""
    private lateinit var files: List<File>

    private val own = java.nio.file.Files.createTempDirectory("second-phone").toFile()

    private fun newPhone(vararg props: Pair<String, String>, json: String = data): PhoneProcess {
        WifiDirectDevice.AIR.delete()
        // Deleting the QR image again on every start means the wait below can end only on an image
        // written by this new process; the second start in the resume test depends on that.
        qr.delete()
        // Filled only on the first call of a test, so a second new phone in the same test is sent
        // the same files, and its json is not used.
        if (!::files.isInitialized) files = fillOldPhone(old.host.app, json)
        val phone = PhoneProcess(NewPhone::class.java, old.host.app.dataDir,
            mapOf("phone.qr" to qr.path, "phone.out" to out.path) + props, own)
        old.host.idleUntil("the new phone's QR code", 120) { qr.exists() }
        return phone
    }

    @After
    fun tearDown() {
        // The support flag is static, so a test that turns it off must not leave it off for the
        // tests that follow.
        WifiDirectDevice.P2pSupport.supported = true
        files.forEach { it.delete() }
        own.deleteRecursively()
    }

    @Test
    fun theChosenCategoriesArriveAndAFileGoneBeforeSendingIsReportedFailed() {
        newPhone().use { phone ->
            val instructions = old.choose(old.connect(qr)) { it == "Contacts" || it == "Photos" }
            // The second photo is deleted after it was chosen but before sending, which is why it
            // is expected below with FILE_NOT_FOUND.
            files[1].delete()
            val report = old.send(instructions)
            assertTrue("the new phone ends with its report", phone.await(180))

            val received = out.readLines()
            assertTrue(received.toString(), "[new phone] contacts: [Alice Wong, 13800000001, Bob Li, 13800000002]" in received)
            // SMS was not chosen, so the new phone reports an empty SMS list.
            assertTrue(received.toString(), "[new phone] sms: []" in received)
            assertTrue(received.toString(), "[new phone] storage: [${files[0]}]" in received)
            // Report type 0 is expected even though one chosen file failed.
            assertEquals(0, report.intent.getIntExtra("extra_report_type", -1))
            val items = runBlocking {
                TransferListDB.getDatabase(old.host.app, report.intent.getStringExtra("extra_trans_id")!!).itemDao().queryAll()
            }
            val photos = items.filter { it.category == FileCategory.IMAGE.name }.associateBy { it.path }
            assertEquals(ErrorType.SUCCESS.value, photos[files[0].path]!!.errorType)
            assertEquals(ErrorType.FILE_NOT_FOUND.value, photos[files[1].path]!!.errorType)
            assertTrue(items.none { it.category == FileCategory.SMS.name && it.isSelected })
        }
    }

    @Test
    fun aLostConnectionEndsInItsReportAndTheResumeSendsOnlyWhatWasLeft() {
        // A 1.5 GB video keeps the transfer running long enough for the connection to be cut after
        // 100 MB, in the middle of the file.
        val json = """{"contacts": [{"name": "Alice Wong", "number": "13800000001"}],
            "files": [{"path": "Movies/dm-long.mp4", "kind": "video", "size": 1500000000}]}"""
        val lost = newPhone(json = json).use {
            val sending = old.send(old.choose(old.connect(qr)) { true }) { screen ->
                val sent = (screen as? SendingDataActivity)?.viewModel?.sentAmount?.value ?: 0
                // Well into the video, so the new phone has applied the databases sent before it.
                if (sent > 100_000_000) it.close()
            }
            sending
        }
        // Cutting the connection ends in report type 1.
        assertEquals(1, lost.intent.getIntExtra("extra_report_type", -1))

        // Once more: 'connect again' scans the new phone's code, which offers to resume.
        out.delete()
        newPhone(json = json).use { phone ->
            lost.findViewById<android.view.View>(R.id.transfer_complete_btn).performClick()
            val connected = old.connect(qr, WifiConnectedActivity::class.java, from = lost)
            old.host.idleUntil("the resume dialog", 60) { old.host.dialog() }
            old.host.tapPositive()
            val info = old.host.idleUntil("the resume screen", 60) { old.host.follow(connected) }
            assertTrue(info is BreakpointResumeInfoActivity)
            val report = old.send(info, R.id.footer_button)
            assertTrue("the new phone ends with its report", phone.await(180))
            val transId = report.intent.getStringExtra("extra_trans_id")!!
            val items = runBlocking { TransferListDB.getDatabase(old.host.app, transId).itemDao().queryAll() }
            // What the new phone had applied comes back as applied; only the rest was sent again.
            assertEquals(listOf(FileCategory.VIDEO.name), items.filter { it.isSelected && !it.isApplied }.map { it.category })
            assertTrue(items.filter { it.category == FileCategory.CONTACTS.name }.all { it.isApplied })
            // In this json the only file is the video, so files[0] is that video.
            assertTrue(out.readLines().toString(), "[new phone] storage: [${files[0]}]" in out.readLines())
        }
    }

    @Test
    fun anOldPhoneWithoutWifiDirectJoinsTheGroupAsANetwork() {
        // Without Wi-Fi Direct, the connect must still work, and the process must end up bound to
        // a network.
        WifiDirectDevice.P2pSupport.supported = false
        newPhone().use {
            val select = old.connect(qr)
            val connectivity = old.host.app.getSystemService(android.net.ConnectivityManager::class.java)
            assertTrue(connectivity.boundNetworkForProcess != null)
            assertTrue(select.viewModel.getCategoryState().value != null)
        }
    }

    @Test
    fun aNewPhoneOfANewerMajorVersionAsksForTheUpgrade() {
        newPhone("phone.versionName" to "10.0.0.01.0").use {
            val connected = old.connect(qr, WifiConnectedActivity::class.java)
            val dialog = old.host.idleUntil("the upgrade dialog", 60) { old.host.dialog() }
            old.host.print(connected)
            assertTrue(dialog.isShowing)
            // No activity is started while the upgrade dialog is shown.
            assertEquals(null, shadowOf(connected).nextStartedActivity)
        }
    }

    @Test
    fun theNewPhonesLowBatteryStopsTheStart() {
        newPhone("phone.battery" to "10").use {
            val select = old.connect(qr)
            old.host.idleUntil("the data scan", 60) {
                // The first entry is left out of the check; the wait ends once every other
                // category has either finished its scan or is not selected.
                select.viewModel.getCategoryState().value?.drop(1)?.all { it.isQueryComplete || !it.isSelected }
            }
            select.findViewById<android.view.View>(R.id.footer_button).performClick()
            val dialog = old.host.idleUntil("the low battery notice", 60) { old.host.dialog() }
            val texts = texts(dialog.window!!.decorView)
            assertTrue(texts.toString(), select.getString(
                com.motorola.cn.migrate.olddevice.R.string.dialog_notice_server_low_battery_title) in texts)
            // Low battery on the new phone keeps the old phone on the selection screen.
            assertEquals(null, shadowOf(select as DataSelectActivity).nextStartedActivity)
        }
    }
}
