package com.motorola.cn.migrate.newdevice.icloud

import android.app.Application
import android.net.Uri
import android.os.Environment
import android.provider.CalendarContract
import android.provider.CalendarContract.Attendees
import android.provider.CalendarContract.Events
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.devicemigration.brcommon.shutDownStandIns
import com.motorola.cn.devicemigration.brcommon.standIn
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.ICloudTransferVM
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.stubs.CalendarProviderStandIn
import com.motorola.cn.stubs.ContactsProviderStandIn
import com.motorola.cn.stubs.ICloudServer
import com.motorola.cn.stubs.ICloudServer.Companion.icloudDate
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowStatFs

/**
 * After a two-factor sign-in, the restore screen's view model downloads each kind of data
 * from the stand-in iCloud and writes it to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class ICloudRestoreTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A fresh account per test instance on the server all tests share, so data one test adds never
     * shows up in another.
     */
    private val account = ICloudSession.newAccount()
    /**
     * Kept so tearDown can clear whichever view model restore built; it stays null in a test that
     * never called restore.
     */
    private var vm: ICloudTransferVM? = null

    @Before
    fun setUp() {
        ICloudSession.useStandIn()
        standIn(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        standIn(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        // 8 GB free: the transfer wants its size plus 5 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
    }

    @After
    fun tearDown() {
        vm?.clear() // as the restore screen does when it closes
        shutDownStandIns()
    }

    /** Signs in and runs the restore of [type] as the restore screen does; returns its row. */
    private fun restore(type: FileCategory) = ICloudTransferVM(app).also { vm = it }.run {
        ICloudSession.signedIn(account)
        parseTransferList(listOf(type.name))
        process()
        // Waits only for the state to leave BEGIN, not for SUCCESS, so a failure ends the wait at
        // once and the assertion below reports it instead of a timeout.
        idleUntil { processState.value != ICloudTransferVM.PROCESS_STATE_BEGIN }
        assertEquals(ICloudTransferVM.PROCESS_STATE_SUCCESS, processState.value)
        downloadList[1]
    }

    /**
     * Reads the given columns of every matching row as strings, in _id order; a null cursor fails
     * the test with a NullPointerException.
     */
    private fun rows(uri: Uri, columns: Array<String>, where: String? = null, vararg args: String) =
        app.contentResolver.query(uri, columns, where, args, "_id")!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map { c.getString(it) } else null }.toList()
        }

    /**
     * Restored files land under Moto Mover/<name> at the root of external storage.
     */
    private fun folder(name: String) = File(Environment.getExternalStorageDirectory(), "Moto Mover/$name")

    @Test
    fun contactsGoToTheContactsProvider() {
        account.contacts += JSONObject("""{"firstName":"Ann","lastName":"Lee","phones":[{"field":"+1 555 0101","label":"MOBILE"}]}""")
        account.contacts += JSONObject("""{"firstName":"Bob","lastName":"Ray","emailAddresses":[{"field":"bob@example.com","label":"HOME"}]}""")

        // The row's count is a string, here the number of contacts written.
        assertEquals("2", restore(FileCategory.IOS_CONTACT).transferCount)

        // Rows of one data kind, selected by mimetype; each contact adds one name row plus one row
        // per phone or email.
        fun data(mime: String, vararg columns: String) = rows(Data.CONTENT_URI, arrayOf(*columns), "${Data.MIMETYPE} = ?", mime)
        assertEquals(listOf(listOf("Ann", "Lee"), listOf("Bob", "Ray")), data(StructuredName.CONTENT_ITEM_TYPE,
            StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME))
        assertEquals(listOf(listOf("+1 555 0101")), data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER))
        assertEquals(listOf(listOf("bob@example.com")), data(Email.CONTENT_ITEM_TYPE, Email.ADDRESS))
    }

    @Test
    fun eventsGoToTheCalendarProvider() {
        fun event(title: String, tz: String, start: JSONArray, end: JSONArray, vararg invitees: JSONObject) =
            ICloudServer.CalendarEvent(JSONObject().put("title", title).put("tz", tz).put("allDay", false)
                .put("startDate", start).put("endDate", end), invitees = invitees.toList())
        account.events += event("Dentist", "Asia/Shanghai", icloudDate(2024, 3, 5, 9, 30), icloudDate(2024, 3, 5, 10, 30),
            JSONObject().put("commonName", "Dr Lee").put("email", "lee@example.com").put("inviteeStatus", "ACCEPTED"))
        account.events += event("Concert", "Europe/Paris", icloudDate(2023, 7, 1, 18, 0), icloudDate(2023, 7, 1, 19, 30))

        assertEquals("2", restore(FileCategory.IOS_CALENDAR).transferCount)

        // Fetched year by year, so 2023 comes first; times are those of the events' own zones.
        val events = rows(Events.CONTENT_URI, arrayOf(Events._ID, Events.TITLE, Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE))
        // Worked example: 18:00 in Paris on 1 July 2023 is 16:00 UTC, which is 1688227200000 ms,
        // and 19:30 adds 5,400,000 ms. Likewise 09:30 in Shanghai on 5 March 2024 is 01:30 UTC,
        // which is 1709602200000 ms.
        assertEquals(listOf(
            listOf("Concert", "1688227200000", "1688232600000", "Europe/Paris"),
            listOf("Dentist", "1709602200000", "1709605800000", "Asia/Shanghai"),
        ), events.map { it.drop(1) })
        // The attendee must point at the Dentist event's _id, which is events[1][0] because the
        // Concert comes first; ACCEPTED must become the provider's accepted status.
        assertEquals(listOf(listOf(events[1][0], "Dr Lee", "lee@example.com", "${Attendees.ATTENDEE_STATUS_ACCEPTED}")),
            rows(Attendees.CONTENT_URI, arrayOf(Attendees.EVENT_ID, Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL,
                Attendees.ATTENDEE_STATUS)))
    }

    /**
     * Repeatable bytes that depend on the seed, so each file's content differs: bytes(3, 1) gives
     * 1, 32, 63.
     */
    private fun bytes(size: Int, seed: Int) = ByteArray(size) { (it * 31 + seed).toByte() }

    /** The files in [folder] are these (name to bytes and date), dated and handed to the media scanner. */
    private fun assertSaved(folder: File, files: Map<String, Pair<ByteArray, Long>>) {
        // Comparing the whole set of relative paths also catches extra or misplaced files, not
        // only missing ones.
        assertEquals(files.keys, folder.walk().filter { it.isFile }.map { it.relativeTo(folder).path }.toSet())
        for ((name, content) in files) {
            val file = File(folder, name)
            assertArrayEquals(name, content.first, file.readBytes())
            // The file time must equal the given asset or document date, so the restore has to set
            // it rather than keep the time of the download.
            assertEquals(name, content.second, file.lastModified())
            assertTrue(name, file.absolutePath in ShadowMediaScannerConnection.getSavedPaths())
        }
    }

    @Test
    fun photosAreSavedAndScanned() {
        val jpeg = ICloudServer.Photo("IMG_0001.JPG", bytes(3000, 1), assetDate = 1_709_602_200_000)
        // A type the app has no extension for: the extension comes from the original's name.
        val heif = ICloudServer.Photo("IMG_0002.HEIF", bytes(2000, 2), uti = "public.heif", assetDate = 1_688_227_200_000)
        account.photos += listOf(jpeg, heif)

        assertEquals("2", restore(FileCategory.IOS_IMAGE).transferCount)

        // Named after the asset record.
        assertSaved(folder("iCloud_photo"), mapOf(
            "${jpeg.recordName}.JPG" to (jpeg.bytes to jpeg.assetDate),
            "${heif.recordName}.HEIF" to (heif.bytes to heif.assetDate),
        ))
    }

    @Test
    fun videosAreSavedAndScanned() {
        val mov = ICloudServer.Photo("IMG_0003.MOV", bytes(5000, 3), assetDate = 1_709_602_200_000)
        val mp4 = ICloudServer.Photo("IMG_0004.MP4", bytes(4000, 4), assetDate = 1_688_227_200_000)
        account.photos += listOf(mov, mp4)

        assertEquals("2", restore(FileCategory.IOS_VIDEO).transferCount)

        assertSaved(folder("iCloud_video"), mapOf(
            "${mov.recordName}.MOV" to (mov.bytes to mov.assetDate),
            "${mp4.recordName}.MP4" to (mp4.bytes to mp4.assetDate),
        ))
    }

    @Test
    fun documentsAreSavedAndScanned() {
        // Stored in a Work folder on the drive, yet expected under PDF below: the saved layout
        // follows file type, not the drive's folders.
        val report = account.drive.folder("Work").add(ICloudServer.DriveDocument("Report.pdf", bytes(4000, 5), 1_709_602_200_000))
        // A Pages document comes as the Word file iCloud exports it to.
        val plan = account.drive.add(ICloudServer.DriveDocument("Plan.pages", bytes(900, 6), 1_688_227_200_000,
            exported = bytes(2500, 7)))

        assertEquals("2", restore(FileCategory.DOCUMENTS).transferCount)

        // Pages/Plan.docx must hold the 2,500 exported bytes, not the 900 original ones, and still
        // carry the document's date.
        assertSaved(folder("iCloud_doc"), mapOf(
            "PDF/Report.pdf" to (report.bytes to report.dateModified),
            "Pages/Plan.docx" to (plan.exported!! to plan.dateModified),
        ))
    }

    @Test
    fun brokenDownloadResumesWhereItStopped() {
        val photo = ICloudServer.Photo("IMG_0005.JPG", bytes(50_000, 8), assetDate = 1_709_602_200_000)
        account.photos += photo
        val server = ICloudSession.server
        // The next download stops after 20,000 of the photo's 50,000 bytes. The count taken just
        // below skips ranges logged by earlier tests on the shared server.
        server.breakNextDownload(20_000)
        val before = server.downloadRanges.size

        // The photo still counts as restored, so the retry happens within the same process run;
        // the retry should ask for the remaining 30,000 bytes from offset 20000.
        assertEquals("1", restore(FileCategory.IOS_IMAGE).transferCount)

        // The second try asks only for the bytes the first did not bring.
        assertEquals(listOf(null, "bytes=20000-"), server.downloadRanges.drop(before))
        assertSaved(folder("iCloud_photo"), mapOf("${photo.recordName}.JPG" to (photo.bytes to photo.assetDate)))
    }
}
