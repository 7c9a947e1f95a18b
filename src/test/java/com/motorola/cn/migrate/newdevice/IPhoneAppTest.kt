/*
 * Runs the whole receiving flow against an IPhoneAppStandIn fed by the bundled iphone.json. One
 * test checks that the report counts every category as done and that the contacts, calendar events
 * and media files land on the phone. The other has the iPhone side leave mid-way and checks that
 * receiving ends without a report. Both tests start from connectIPhone and share a PhoneHost, a
 * temporary work directory and the JSON text, all held as fields. tearDown removes what a run
 * leaves in static state and on storage, so the next test in the same process starts fresh.
 */
package com.motorola.cn.migrate.newdevice

import android.net.wifi.WifiManager
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.newdevice.datamanipulate.MigrationTransactionDB
import com.motorola.cn.migrate.newdevice.receivingdata.ReceivingDataActivity
import com.motorola.cn.migrate.olddevice.PhoneHost
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.cn.stubs.HotspotDevice
import com.motorola.cn.stubs.IPhoneAppStandIn
import java.nio.file.Files
import java.time.OffsetDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The iPhone app over Wi-Fi (type 300): the new phone from its start receives through the real receiver. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotDevice::class, HotspotDevice.SoftAp::class])
class IPhoneAppTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host, work
     * directory and JSON text.
     */
    private val host = PhoneHost("new phone")
    private val work = Files.createTempDirectory("iphone").toFile()
    private val json = javaClass.getResource("/iphone-app/iphone.json")!!.readText()

    @After
    fun tearDown() {
        work.deleteRecursively()
        iPhoneFolders().forEach { it.deleteRecursively() }
        // Called on the class itself, so the hotspot state it clears outlives any one test.
        HotspotDevice.reset()
        // The next test opens its own databases: drop the ones this test's app kept.
        TransferListDB.invalidate()
        // The database is closed first, then its private static INSTANCE field is nulled by
        // reflection, so the next test is not handed this closed one.
        MigrationTransactionDB.getDatabase(host.app).close()
        MigrationTransactionDB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun theIphonesContactsEventsPhotosAndVideosArriveAndCountAsDone() {
        IPhoneAppStandIn(json, work).use { iphone ->
            val report = untilReport(host, connectIPhone(host, iphone), iphone)
            val list = report.findViewById<RecyclerView>(R.id.report_list)
            // Four categories are sent, so the wait ends once four rows are laid out.
            host.idleUntil("the report's rows") { list.childCount == 4 }
            // Each title reads success/total. From iphone.json come two contacts, two events, two
            // photos and one video, all counted as done.
            assertEquals(listOf("Contacts (2/2)", "Calendar (2/2)", "Photos (2/2)", "Videos (1/1)"),
                (0 until 4).map { list.getChildAt(it).findViewById<TextView>(R.id.category_title).text.toString() })
        }
        val resolver = host.app.contentResolver
        // The four columns are read as strings, so it[0] is the MIME type, it[1] is DATA1, and a
        // structured name's given and family parts sit at it[2] and it[3].
        val data = resolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3), null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) List(4) { c.getString(it) } else null }.toList()
        }
        val names = data.filter { it[0] == ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }
        assertEquals(listOf("Mei Chen", "Tom Hart"), names.map { "${it[2]} ${it[3]}" })
        // Three numbers spread over the two contacts, in the order the query returns them.
        assertEquals(listOf("+86 139 0000 0001", "+44 7700 900123", "+44 20 7946 0000"),
            data.filter { it[0] == ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }.map { it[1] })
        assertEquals(listOf("mei.chen@example.com"),
            data.filter { it[0] == ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }.map { it[1] })
        val events = resolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART, CalendarContract.Events.EVENT_TIMEZONE), null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) Triple(c.getString(0), c.getLong(1), c.getString(2)) else null }.toList()
        }
        // DTSTART is compared as epoch milliseconds, each built from a time with its own offset.
        // EVENT_TIMEZONE is checked separately as the stored zone id.
        assertEquals(listOf(Triple("Flight to Shanghai", OffsetDateTime.parse("2026-12-20T09:30:00+01:00").toInstant().toEpochMilli(),
            "Europe/Paris"), Triple("Dinner", OffsetDateTime.parse("2026-12-21T19:00:00+08:00").toInstant().toEpochMilli(),
            "Asia/Shanghai")), events)
        // The destructuring relies on iPhoneFolders listing the photo folder first. listFiles()!!
        // fails if a folder was never made.
        val (photos, videos) = iPhoneFolders().map { dir -> dir.listFiles()!!.associate { it.name to it.length() } }
        // File sizes are in bytes, keyed by file name as written on the phone.
        assertEquals(mapOf("IMG_0101.HEIC" to 24000L, "IMG_0102.JPG" to 18000L), photos)
        assertEquals(mapOf("IMG_0103.MOV" to 90000L), videos)
    }

    /** An Apple client can't resume: when it goes mid-way, the lost-connection notice ends the receiving. */
    @Test
    fun anIphoneAppThatGoesMidwayEndsTheReceivingWithoutAReport() {
        // leaveAfter = 1 is how the iPhone side is made to leave mid-way, which the doc comment
        // above describes.
        IPhoneAppStandIn(json, work, leaveAfter = 1).use { iphone ->
            var screen = connectIPhone(host, iphone)
            // Follows screens only up to the receiving one, instead of calling untilReport, since
            // no report comes.
            while (screen !is ReceivingDataActivity) {
                val current = screen
                screen = host.idleUntil("the receiving screen", 60) { host.follow(current) }
            }
            // Three missed pings, ten seconds apart.
            host.idleUntil("the lost-connection notice", 90) { host.dialog() }
            // Answers the notice found by the wait above with its positive button.
            host.tapPositive()
            // The service lets the hotspot go; no report follows.
            val wifi = host.app.getSystemService(WifiManager::class.java)
            // Waits on the hotspot state the WifiManager reports until it reads disabled.
            host.idleUntil("the hotspot down") { wifi.wifiApState == WifiManager.WIFI_AP_STATE_DISABLED }
            // The receiving screen closes and starts nothing, so no report screen follows.
            assertTrue(screen.isFinishing)
            assertEquals(null, shadowOf(screen).nextStartedActivity)
        }
    }
}
