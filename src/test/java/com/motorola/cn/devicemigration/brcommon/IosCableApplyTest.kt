/*
 * Robolectric tests for the cable apply step. Each test writes iPhone-format files into the
 * extract directory with the IPhoneFiles builders, and sets up test providers or shadow activities
 * on the receiving side. It then runs one repo and checks the rows or intents that reach the
 * phone, along with the repo's fileCount and fileSize. setUp points CableConstant at the external
 * cache directory before any repo is built. tearDown closes and invalidates the alarm and message
 * databases and shuts down the providers. For alarms and bookmarks, the ro.product.is_prc system
 * property chooses between the vendor provider and the other route.
 */
package com.motorola.cn.devicemigration.brcommon

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.AlarmClock
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.Telephony.Sms
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.appcable.CableConstant
import com.motorola.cn.devicemigration.brcommon.iosalarm.IosAlarmDB
import com.motorola.cn.devicemigration.brcommon.iosalarm.IosAlarmRepo
import com.motorola.cn.devicemigration.brcommon.iosbookmarks.IosBookmarksRepo
import com.motorola.cn.devicemigration.brcommon.ioscablecontact.IosCableContactRepo
import com.motorola.cn.devicemigration.brcommon.iosdoc.IOSDocRepo
import com.motorola.cn.devicemigration.brcommon.iossms.IosMessageDB
import com.motorola.cn.devicemigration.brcommon.iossms.IosMessageRepo
import com.motorola.cn.stubs.BrowserBookmarkProviderStandIn
import com.motorola.cn.stubs.ContactsProviderStandIn
import com.motorola.cn.stubs.DeskClockAlarmProviderStandIn
import com.motorola.cn.stubs.MmsProviderStandIn
import com.motorola.cn.stubs.MmsSmsProviderStandIn
import com.motorola.cn.stubs.SmsProviderStandIn
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

/**
 * The cable path's apply step (CableService.applyData) for contacts, messages, alarms, bookmarks
 * and documents: each repo reads the iPhone's files from the extracted backup
 * (CableConstant.getBaseExtractDirectory() = <externalCacheDir>/DATA) and writes to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class IosCableApplyTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use reads app.contentResolver again.
     */
    private val resolver get() = app.contentResolver
    private lateinit var dataDir: File

    @Before
    fun setUp() {
        // Files must be written under this directory, which is where the repos read them.
        CableConstant.setBaseExtractDirectory(app.externalCacheDir!!.absolutePath)
        dataDir = File(CableConstant.getBaseExtractDirectory())
    }

    @After
    fun tearDown() {
        IosAlarmDB.getDatabase(app).close()
        IosAlarmDB.invalidate()
        IosMessageDB.getDatabase(app).close()
        IosMessageDB.invalidate()
        shutDownStandIns()
    }

    /**
     * Returns one "|"-joined string per row, ordered by _id; a null column becomes "", so a
     * missing text shows as a trailing "|", as in "1|image/jpeg|IMG_0001.jpeg|". No selection
     * arguments give an empty array.
     */
    private fun rows(uri: Uri, columns: Array<String>, selection: String? = null, vararg args: String) =
        resolver.query(uri, columns, selection, arrayOf(*args), "_id")!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.joinToString("|") { c.getString(it) ?: "" } else null }.toList()
        }

    @Test
    fun contactsComeFromTheAddressBook() {
        val photo = byteArrayOf(-1, -40, -1, 0, 1, 2)
        // Ann has a phone, e-mail and photo, and Bob a phone and organization, so each data kind
        // can be checked per contact.
        val book = writeAddressBook(dataDir, listOf(
            IPhoneContact("Ann", "Lee", phone = "13800000001", email = "ann@example.com", photo = photo),
            IPhoneContact("Bob", "Wu", phone = "13800000002", organization = "Acme"),
        ))
        standIn(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)

        val repo = IosCableContactRepo(app)
        repo.restoreData()

        assertEquals(2, repo.fileCount)
        // The expected size is the address book's length plus the photo's bytes, not the images
        // database's length.
        assertEquals(book.length() + photo.size, repo.fileSize)
        fun data(mime: String, vararg columns: String) =
            rows(Data.CONTENT_URI, arrayOf(Data.RAW_CONTACT_ID, *columns), "${Data.MIMETYPE} = ?", mime)
        // Raw contact ids 1 and 2 follow the order of the address book.
        assertEquals(listOf("1|Ann|Lee", "2|Bob|Wu"),
            data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME))
        assertEquals(listOf("1|13800000001|${Phone.TYPE_MOBILE}", "2|13800000002|${Phone.TYPE_MOBILE}"),
            data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE))
        // Only the first contact has an e-mail and only the second an organization; both phones
        // come back as Mobile and the e-mail as Home.
        assertEquals(listOf("1|ann@example.com|${Email.TYPE_HOME}"), data(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, Email.TYPE))
        assertEquals(listOf("2|Acme"), data(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY))
        // The single photo row must hold exactly the bytes written to the images database.
        resolver.query(Data.CONTENT_URI, arrayOf(Photo.PHOTO), "${Data.MIMETYPE} = ?", arrayOf(Photo.CONTENT_ITEM_TYPE), null)!!
            .use { c -> c.moveToFirst(); assertArrayEquals(photo, c.getBlob(0)); assertEquals(1, c.count) }
    }

    /**
     * The SMS, MMS and combined conversation authorities are all registered, so restored messages
     * and threads land in test providers.
     */
    private fun messageProviders() {
        standIn(SmsProviderStandIn::class.java, "sms")
        standIn(MmsProviderStandIn::class.java, "mms")
        standIn(MmsSmsProviderStandIn::class.java, "mms-sms")
    }

    @Test
    fun anSmsAndAnMmsWithItsPicture() = runBlocking {
        val jpeg = byteArrayOf(-1, -40, -1, -32, 9, 8, 7)
        // The second message is sent by the user and carries a picture, which makes it an MMS; the
        // first stays an SMS.
        val smsDb = writeSmsDb(dataDir, listOf(
            IPhoneMessage("10086", "hello", 1_700_000_000_000L),
            IPhoneMessage("13900000001", "look", 1_700_000_060_000L, fromMe = true,
                attachment = Triple("IMG_0001.jpeg", "image/jpeg", jpeg)),
        ))
        messageProviders()

        val repo = IosMessageRepo(app)
        // writeDataIntoDatabase reads the backup's sms.db first; restoreMessages then writes to
        // the providers, after which no row is left not applied.
        repo.writeDataIntoDatabase()
        repo.restoreMessages()

        assertEquals(2, repo.fileCount)
        assertEquals(smsDb.length(), repo.fileSize)
        // The SMS date comes back in milliseconds: 1_700_000_000_000 was stored as nanoseconds
        // since 2001 and converted back.
        assertEquals(listOf("1|10086|hello|${Sms.MESSAGE_TYPE_INBOX}|1700000000000|1"),
            rows(Sms.CONTENT_URI, arrayOf(Sms.THREAD_ID, Sms.ADDRESS, Sms.BODY, Sms.TYPE, Sms.DATE, Sms.READ)))
        // MMS dates are in seconds; the sent box is 2.
        assertEquals(listOf("1|2|2|1700000060"), rows(Uri.parse("content://mms"), arrayOf("_id", "thread_id", "msg_box", "date")))
        // A sent MMS names the other party as its TO address (151).
        assertEquals(listOf("13900000001|151"), rows(Uri.parse("content://mms/1/addr"), arrayOf("address", "type")))
        assertEquals(listOf("1|image/jpeg|IMG_0001.jpeg|", "2|text/plain||look"),
            rows(Uri.parse("content://mms/1/part"), arrayOf("_id", "ct", "fn", "text")))
        // The part's stream returns the attachment bytes as written under MediaDomain.
        assertArrayEquals(jpeg, resolver.openInputStream(Uri.parse("content://mms/part/1"))!!.use { it.readBytes() })
        assertEquals(0, repo.iosMessageDao.queryNotApplied().first().size)
    }

    @Test
    fun textKeptOnlyInAttributedBodyIsReadAndBlockedChatsAreLeftOut() = runBlocking {
        // The first and third texts exist only in attributedBody, the third mixing Chinese, a link
        // and more Chinese in 39 UTF-8 bytes; the second sits in a blocked chat.
        writeSmsDb(dataDir, listOf(
            IPhoneMessage("10086", "Your code is 1234", 1_700_000_000_000L, inAttributedBodyOnly = true),
            IPhoneMessage("95555", "spam", 1_700_000_060_000L, blocked = true),
            IPhoneMessage("10010", "看这个https://example.com/a很好玩", 1_700_000_120_000L, inAttributedBodyOnly = true),
        ))
        messageProviders()

        val repo = IosMessageRepo(app)
        repo.writeDataIntoDatabase()
        repo.restoreMessages()

        // The text right after a link stays in the message.
        assertEquals(listOf("10086|Your code is 1234", "10010|看这个https://example.com/a很好玩"),
            rows(Sms.CONTENT_URI, arrayOf(Sms.ADDRESS, Sms.BODY)))
        // fileCount equals the two messages that reach the phone, not the three in sms.db.
        assertEquals(2, repo.fileCount)
    }

    private val alarms = listOf(IPhoneAlarm(7, 30, title = "Work", repeatMask = 0b0011111, tone = "<none>"))
    /**
     * The sleep alarm has no title, no vibration and no snooze, but keeps the default tone.
     */
    private val sleepAlarms = listOf(IPhoneAlarm(6, 45, vibration = "<none>", snooze = false))

    @Test
    fun alarmsGoToTheVendorClockOnPrc() = runBlocking {
        // With is_prc "true", the repo writes to the vendor clock provider.
        ShadowSystemProperties.override("ro.product.is_prc", "true")
        val plist = writeAlarmsPlist(dataDir, alarms, sleepAlarms)
        standIn(DeskClockAlarmProviderStandIn::class.java, DeskClockAlarmProviderStandIn.AUTHORITY)

        val repo = IosAlarmRepo(app)
        repo.writeListToDatabase()
        repo.restoreAlarms()

        // fileCount 2 matches the two alarms, one from each list, while fileSize is the single
        // plist's length.
        assertEquals(2, repo.fileCount)
        assertEquals(plist.length(), repo.fileSize)
        // A clock alarm without a tone is silent; a sleep alarm without a title is the wake-up alarm.
        assertEquals(listOf("1|7|30|Work|silent|1|0|1|31", "1|6|45|Wake Up||0|0|0|0"),
            rows(Uri.parse("content://${DeskClockAlarmProviderStandIn.AUTHORITY}"), arrayOf("enable", "hour", "minute",
                "label", "ringtone", "isNeedSnooze", "snoozeMinute", "vibrate", "repeatSchedule")))
        assertEquals(0, repo.iosAlarmDao.queryNotApplied().first().size)
    }

    @Test
    fun clockAlarmsArriveFromAPhoneWithoutASleepAlarmList() = runBlocking {
        ShadowSystemProperties.override("ro.product.is_prc", "true")
        // With null, MTSleepAlarms is left out of the plist, and the clock alarm must still arrive
        // on its own.
        writeAlarmsPlist(dataDir, alarms, sleepAlarms = null)
        standIn(DeskClockAlarmProviderStandIn::class.java, DeskClockAlarmProviderStandIn.AUTHORITY)

        val repo = IosAlarmRepo(app)
        repo.writeListToDatabase()
        repo.restoreAlarms()

        assertEquals(listOf("7|30|Work"),
            rows(Uri.parse("content://${DeskClockAlarmProviderStandIn.AUTHORITY}"), arrayOf("hour", "minute", "label")))
    }

    @Test
    fun alarmsAreSetThroughTheClockAppElsewhere() = runBlocking {
        // With is_prc "false", alarms go out as ACTION_SET_ALARM intents instead of provider rows.
        ShadowSystemProperties.override("ro.product.is_prc", "false")
        writeAlarmsPlist(dataDir, alarms, sleepAlarms)
        shadowOf(app).grantPermissions(Manifest.permission.SET_ALARM)
        val clock = ComponentName("com.android.deskclock", "com.android.deskclock.HandleApiCalls")
        shadowOf(app.packageManager).addActivityIfNotPresent(clock)
        shadowOf(app.packageManager).addIntentFilterForActivity(clock,
            IntentFilter(AlarmClock.ACTION_SET_ALARM).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        val repo = IosAlarmRepo(app)
        repo.writeListToDatabase()
        repo.restoreAlarms()

        assertEquals(2, repo.fileCount)
        // The next two started activities are compared as a set, so the order of the clock and
        // sleep alarms does not matter.
        val set = List(2) { shadowOf(app).nextStartedActivity }.map {
            listOf(it.action, it.getIntExtra(AlarmClock.EXTRA_HOUR, -1), it.getIntExtra(AlarmClock.EXTRA_MINUTES, -1),
                it.getStringExtra(AlarmClock.EXTRA_MESSAGE), it.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS),
                it.getBooleanExtra(AlarmClock.EXTRA_VIBRATE, false))
        }
        // Mask 31 turns into the five Calendar weekday constants; the sleep alarm, with mask 0,
        // sends an empty list.
        val weekdays = arrayListOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY)
        assertEquals(setOf(
            listOf(AlarmClock.ACTION_SET_ALARM, 7, 30, "Work", weekdays, true),
            listOf(AlarmClock.ACTION_SET_ALARM, 6, 45, "Wake Up", arrayListOf<Int>(), false),
        ), set.toSet())
        assertEquals(0, repo.iosAlarmDao.queryNotApplied().first().size)
    }

    private val bookmarkUri = Uri.parse("content://${BrowserBookmarkProviderStandIn.AUTHORITY}/bookmark")

    /**
     * Registers the browser provider, grants its write permission and writes a Bookmarks.db with
     * one Favorites bookmark and one in a "Work" folder; the db is returned for size checks.
     */
    private fun bookmarks(): File {
        standIn(BrowserBookmarkProviderStandIn::class.java, BrowserBookmarkProviderStandIn.AUTHORITY)
        shadowOf(app).grantPermissions("com.lenovo.browser.permission.WRITE_HISTORY_BOOKMARKS")
        return writeSafariBookmarks(dataDir, listOf(
            IPhoneBookmark("Motorola", "https://www.motorola.com.cn/", "Favorites"),
            IPhoneBookmark("Docs", "https://docs.example.com/", "Work"),
        ))
    }

    @Test
    fun bookmarksGoToTheVendorBrowserWithTheirFoldersOnPrc() = runBlocking {
        ShadowSystemProperties.override("ro.product.is_prc", "true")
        val db = bookmarks()

        val repo = IosBookmarksRepo(app)
        repo.restore()

        assertEquals(2, repo.fileCount)
        assertEquals(db.length(), repo.fileSize)
        // Each row's folder is the folder title with a trailing "/", and Favorites keeps its name.
        assertEquals(listOf("Favorites/|Motorola|https://www.motorola.com.cn/", "Work/|Docs|https://docs.example.com/"),
            rows(bookmarkUri, arrayOf("folder", "title", "url")))
    }

    @Test
    fun bookmarksAreOnlyCountedElsewhere() = runBlocking {
        ShadowSystemProperties.override("ro.product.is_prc", "false")
        bookmarks()

        val repo = IosBookmarksRepo(app)
        repo.restore()

        assertEquals(2, repo.fileCount)
        // Off PRC, the two bookmarks are still counted, but none is written to the vendor browser.
        assertEquals(emptyList<String>(), rows(bookmarkUri, arrayOf("title")))
    }

    @Test
    fun documentsMoveToDocumentsKeepingTheirFolders() = runBlocking {
        val cloud = writeMobileDocument(dataDir, "com~apple~CloudDocs/Notes/plan.txt", "plan".toByteArray())
        val local = writeLocalDocument(dataDir, "Scans/receipt.pdf", "%PDF-1.4".toByteArray())

        val repo = IOSDocRepo(app)
        // traverseData moves both trees into Documents on external storage, keeps each path below
        // its root folder, and removes the sources.
        repo.traverseData()

        val documents = File(Environment.getExternalStorageDirectory(), "Documents")
        assertEquals("plan", File(documents, "com~apple~CloudDocs/Notes/plan.txt").readText())
        assertEquals("%PDF-1.4", File(documents, "Scans/receipt.pdf").readText())
        assertFalse(cloud.exists() || local.exists())
        assertEquals(2, repo.fileCount)
        // 4 bytes of "plan" plus 8 of "%PDF-1.4".
        assertEquals(12L, repo.fileSize)
    }
}
