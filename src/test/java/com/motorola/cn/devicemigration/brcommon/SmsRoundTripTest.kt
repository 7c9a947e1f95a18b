/*
 * Runs SMS backup and restore end to end: SmsRepository captures the old phone's messages and
 * spam-block settings into the sms_db_file database, then fresh providers play the new phone and
 * restoreSmsDBFile writes them back. Each newPhone call replaces both providers with empty ones
 * through standIn, so rows read afterwards come only from the restore. smsDao keeps every
 * backed-up message with an applied flag, which lets an interrupted restore resume. tearDown
 * closes the database SmsDB hands out, invalidates SmsDB and shuts the providers.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.provider.Telephony.Sms
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import com.motorola.cn.devicemigration.brcommon.sms.SmsDB
import com.motorola.cn.devicemigration.brcommon.sms.SmsRepository
import com.motorola.cn.stubs.SmsProviderStandIn
import com.motorola.cn.stubs.SpamSettingsProviderStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmsRoundTripTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val spamAuthority = "com.android.messaging.datamodel.MessagingContentProvider"

    @Before
    fun setUp() = SmsDB.invalidate()

    @After
    fun tearDown() {
        SmsDB.getDatabase(app).close()
        SmsDB.invalidate()
        shutDownStandIns()
    }

    private fun newPhone() {
        standIn(SmsProviderStandIn::class.java, "sms")
        standIn(SpamSettingsProviderStandIn::class.java, spamAuthority)
    }

    /** Old phone: a received and a sent message, the block switch on and some keyword rows. */
    private suspend fun backUpOldPhone(): List<String> {
        // Starts from empty providers so rows from an earlier phase cannot leak into the backup.
        newPhone()
        fun sms(type: Int, address: String, body: String, date: Long) =
            app.contentResolver.insert(Sms.CONTENT_URI, ContentValues().apply {
                put(Sms.TYPE, type); put(Sms.ADDRESS, address); put(Sms.BODY, body)
                put(Sms.DATE, date); put(Sms.DATE_SENT, date - 5); put(Sms.READ, 1); put(Sms.SEEN, 1)
            })
        sms(Sms.MESSAGE_TYPE_INBOX, "10086", "hello", 1000)
        sms(Sms.MESSAGE_TYPE_SENT, "10010", "bye", 2000)
        val spam = Uri.parse("content://$spamAuthority/spam_setting_info_insert")
        // A keyword comes padded and twice, one is blank, and type "2" is none the code knows.
        listOf("0" to "1", "1" to " loan ", "1" to "loan", "1" to "  ", "1" to "prize", "2" to "x").forEach {
            app.contentResolver.insert(spam, ContentValues().apply { put("type", it.first); put("value", it.second) })
        }
        val files = mutableListOf<String>()
        // The callback runs once per database file; the test expects the main file followed by its
        // SQLite -shm and -wal companions.
        SmsRepository(app).getSmsDBFiles { files += it }
        return files
    }

    /**
     * Rows are sorted by date and joined as type|address|body|date|date_sent|read, so the inbox
     * message reads 1|10086|hello|1000|995|1, DATE_SENT being 1000 - 5.
     */
    private fun messages(): List<String> = app.contentResolver.query(Sms.CONTENT_URI,
        arrayOf(Sms.TYPE, Sms.ADDRESS, Sms.BODY, Sms.DATE, Sms.DATE_SENT, Sms.READ), null, null, Sms.DATE
    )!!.use { c ->
        generateSequence { if (c.moveToNext()) (0..5).joinToString("|") { c.getString(it) } else null }.toList()
    }

    /**
     * Reads the settings table, not the insert path used to write it, as type:value strings.
     */
    private fun spamSettings(): List<String> = app.contentResolver.query(
        Uri.parse("content://$spamAuthority/spam_setting_info"), arrayOf("type", "value"), null, null, null
    )!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) + ":" + c.getString(1) else null }.toList() }

    @Test
    fun messagesAndSpamKeywordsGoToTheNewPhone() = runBlocking {
        val db = app.getDatabasePath("sms_db_file").absolutePath
        assertEquals(listOf(db, "$db-shm", "$db-wal"), backUpOldPhone())

        newPhone()
        val repo = SmsRepository(app)
        // Before the restore both messages are recorded and none is applied.
        assertEquals(2, repo.smsDao.queryAll().size)
        assertEquals(0, repo.smsDao.queryApplied().first().size)
        repo.restoreSmsDBFile()

        assertEquals(listOf("1|10086|hello|1000|995|1", "2|10010|bye|2000|1995|1"), messages())
        assertEquals(2, repo.smsDao.queryApplied().first().size)
        // " loan " and "loan" end up as one trimmed keyword, the blank row and the type 2 row are
        // dropped, leaving the switch row and two keywords.
        assertEquals(listOf("0:1", "1:loan", "1:prize"), spamSettings())
    }

    @Test
    fun resumedRestoreSkipsMessagesAppliedBefore() = runBlocking {
        backUpOldPhone()
        val repo = SmsRepository(app)
        // An earlier, interrupted run had written the first message already.
        repo.smsDao.updateApplyState(AppliedStatePOJO(repo.smsDao.queryAll().first().id, true))

        newPhone()
        assertEquals(1, repo.smsDao.queryApplied().first().size)
        repo.restoreSmsDBFile()

        // The message with date 1000 was already applied, so only the sent one is written, and
        // afterwards both count as applied.
        assertEquals(listOf("2|10010|bye|2000|1995|1"), messages())
        assertEquals(2, repo.smsDao.queryApplied().first().size)
    }
}
