/*
 * Round-trips contacts and blocked numbers through ContactsRepository under Robolectric.
 * backUpOldPhone fills test contacts and blocked-number providers and collects the repository's
 * exported database files. newPhone registers empty providers for both authorities, and
 * restoreContactsBatch writes the backed-up rows back. ContactDB is shared by the repositories of
 * one test, so it is invalidated before each test, then closed and invalidated afterwards with the
 * providers. The checks cover names, the account given to restored raw contacts, the photo blob,
 * the primary flag on phone numbers and both blocked numbers.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentValues
import android.provider.BlockedNumberContract
import android.provider.BlockedNumberContract.BlockedNumbers
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.devicemigration.brcommon.contacts.ContactDB
import com.motorola.cn.devicemigration.brcommon.contacts.ContactsRepository
import com.motorola.cn.stubs.BlockedNumberProviderStandIn
import com.motorola.cn.stubs.ContactsProviderStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsRoundTripTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Compared byte for byte with the restored photo blob.
     */
    private val photo = byteArrayOf(1, 2, 3, 0, -1)

    @Before
    fun setUp() = ContactDB.invalidate()

    @After
    fun tearDown() {
        ContactDB.getDatabase(app).close()
        ContactDB.invalidate()
        shutDownStandIns()
    }

    /** Old phone: Ann (name, number, photo), Bob (name, number) and two blocked numbers. */
    private suspend fun backUpOldPhone(): List<String> {
        standIn(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        standIn(BlockedNumberProviderStandIn::class.java, BlockedNumberContract.AUTHORITY)
        addContact("Ann", "111", photo)
        addContact("Bob", "222", null)
        // The first blocked number carries both the original and the E.164 form and the second
        // only the original, so both shapes are exported.
        app.contentResolver.insert(BlockedNumbers.CONTENT_URI, ContentValues().apply {
            put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, "13800000000")
            put(BlockedNumbers.COLUMN_E164_NUMBER, "+8613800000000")
        })
        app.contentResolver.insert(BlockedNumbers.CONTENT_URI, ContentValues().apply {
            put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, "95555")
        })
        val files = mutableListOf<String>()
        // Collects one path per exported file; the test expects the main database file followed by
        // its -shm and -wal files.
        ContactsRepository(app).getContactsDbFiles { files += it }
        return files
    }

    private fun addContact(name: String, number: String, photo: ByteArray?) {
        // The raw contact is inserted empty; its id, the last segment of the returned URI, links
        // the data rows below to it.
        val raw = app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues())!!
        val id = raw.lastPathSegment!!.toLong()
        fun data(mime: String, fill: ContentValues.() -> Unit) = app.contentResolver.insert(
            Data.CONTENT_URI,
            ContentValues().apply { put(Data.RAW_CONTACT_ID, id); put(Data.MIMETYPE, mime); fill() })
        data(StructuredName.CONTENT_ITEM_TYPE) { put(StructuredName.DISPLAY_NAME, name) }
        data(Phone.CONTENT_ITEM_TYPE) { put(Phone.NUMBER, number); put(Data.IS_PRIMARY, 1) }
        // Bob gets no photo row, so exactly one photo row is expected after the restore.
        photo?.let { data(Photo.CONTENT_ITEM_TYPE) { put(Photo.PHOTO, it) } }
    }

    /** New phone: empty providers. */
    private fun newPhone() {
        standIn(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        standIn(BlockedNumberProviderStandIn::class.java, BlockedNumberContract.AUTHORITY)
    }

    /**
     * Display names come back in the provider's own row order, since no sort order is passed.
     */
    private fun restoredNames(): List<String> = app.contentResolver.query(
        Data.CONTENT_URI, arrayOf(StructuredName.DISPLAY_NAME), "${Data.MIMETYPE} = ?",
        arrayOf(StructuredName.CONTENT_ITEM_TYPE), null
    )!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun contactsWithPhotoAndBlockedNumbersGoToTheNewPhone() = runBlocking {
        val db = app.getDatabasePath("contact_db_file").absolutePath
        assertEquals(listOf(db, "$db-shm", "$db-wal"), backUpOldPhone())

        newPhone()
        val repo = ContactsRepository(app)
        // The two blocked numbers are not among the two counted here.
        assertEquals(2, withContext(Dispatchers.IO) { repo.contactsCount() })
        assertEquals(2, repo.contactEntityDao.queryNotApplied().first().size)
        // Run with isMotoPrc = true; the account name and type checked below are the ones expected
        // under that flag.
        repo.restoreContactsBatch(isMotoPrc = true)

        assertEquals(listOf("Ann", "Bob"), restoredNames())
        app.contentResolver.query(RawContacts.CONTENT_URI,
            arrayOf(RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE), null, null, null
        )!!.use { c ->
            assertEquals(2, c.count)
            c.moveToFirst()
            assertEquals("Phone", c.getString(1))
            assertEquals("Local Phone Account", c.getString(2))
        }
        app.contentResolver.query(Data.CONTENT_URI, arrayOf(Photo.PHOTO, Data.RAW_CONTACT_ID),
            "${Data.MIMETYPE} = ?", arrayOf(Photo.CONTENT_ITEM_TYPE), null
        )!!.use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertArrayEquals(photo, c.getBlob(0))
        }
        // The first phone row is Ann's, and the primary flag set at backup must survive the
        // restore.
        app.contentResolver.query(Data.CONTENT_URI, arrayOf(Phone.NUMBER, Data.IS_PRIMARY),
            "${Data.MIMETYPE} = ?", arrayOf(Phone.CONTENT_ITEM_TYPE), null
        )!!.use { c ->
            c.moveToFirst()
            assertEquals("111", c.getString(0))
            assertEquals(1, c.getInt(1))
        }
        app.contentResolver.query(BlockedNumbers.CONTENT_URI,
            arrayOf(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, BlockedNumbers.COLUMN_E164_NUMBER), null, null, null
        )!!.use { c ->
            assertEquals(2, c.count)
            // The first blocked number keeps its E.164 form as well as the original number.
            c.moveToFirst()
            assertEquals("13800000000", c.getString(0))
            assertEquals("+8613800000000", c.getString(1))
        }
        // Every row is marked applied, and the blocked list is cleared once imported.
        assertTrue(repo.contactEntityDao.queryNotApplied().first().isEmpty())
        assertTrue(ContactDB.getDatabase(app).blockedNumberDao().getAll().isEmpty())
    }
}
