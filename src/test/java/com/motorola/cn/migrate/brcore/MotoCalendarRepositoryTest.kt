/*
 * Round-trips calendar data through MotoCalendarRepository, using a test provider registered under
 * MotoCalendarUtils.AUTHORITY. Rows inserted into the old phone's provider are copied into the
 * repository's own database, and its files are listed for sending. A fresh, empty provider then
 * plays the new phone, and the restore writes the rows back to it by kind. The database instance
 * is closed and invalidated after each test, so the next test opens a new one.
 */
package com.motorola.cn.migrate.brcore

import android.app.Application
import android.content.pm.ProviderInfo
import android.net.Uri
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarDB
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarUtils
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarUtils.Birthday
import com.motorola.cn.stubs.MotoCalendarProviderStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MotoCalendarRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun closeDb() {
        // Closed before invalidate, while getDatabase still returns the instance that is in use.
        MotoCalendarDB.getDatabase(app).close()
        MotoCalendarDB.invalidate()
    }

    /** A phone's Moto calendar provider, empty; registering it replaces the one before. */
    private fun phone() {
        Robolectric.buildContentProvider(MotoCalendarProviderStandIn::class.java)
            .create(ProviderInfo().apply { authority = MotoCalendarUtils.AUTHORITY })
    }

    private fun insert(uri: Uri, vararg values: Pair<String, Any?>) {
        app.contentResolver.insert(uri, contentValuesOf(*values))
    }

    /**
     * Reads the named columns of every row as strings, ordered by _id; a NULL column reads as
     * null, which the expected lists below rely on.
     */
    private fun rows(uri: Uri, vararg columns: String) =
        app.contentResolver.query(uri, arrayOf(*columns), null, null, "_id")!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map { c.getString(it) } else null }.toList()
        }

    @Test
    fun motoCalendarRoundTrip() = runBlocking<Unit> {
        shadowOf(app).grantPermissions(MotoCalendarUtils.CALENDAR_ACCESS)
        // Old phone: a reminder, a train ticket, an entry of a kind the restore does not know, and
        // two birthdays.
        phone()
        insert(MotoCalendarUtils.REMINDER_URI, "Title" to "Pay rent", "StartDate" to 1_700_000_000_000L,
            "HasAlarm" to 1, "Description" to "monthly", "OtherDescription" to "bank")
        insert(MotoCalendarUtils.TRAIN_URI, "Title" to "G101", "from_location" to "Beijing",
            "to_location" to "Shanghai", "next_alarm_time" to 1_700_000_600_000L)
        insert(MotoCalendarUtils.EVENT_URI, "Title" to "Old kind", "type" to 2)
        insert(Birthday.CONTENT_URI, "Name" to "Ann", "month" to 3, "day" to 14, "is_deleted" to 0,
            "next_alarm_time" to 1_710_000_000_000L)
        insert(Birthday.CONTENT_URI, "Name" to "Bob", "IsLunar" to 1, "month" to 8, "day" to 15)

        val repo = MotoCalendarRepository(app)
        val paths = mutableListOf<String>()
        // Copies the provider rows into the repository's database and hands over each file to
        // send: the database first, then its -shm and -wal companions.
        repo.getCalendarDBFiles(receiverPreload = true) { paths += it }
        val db = app.getDatabasePath("moto_calendar_db_file").absolutePath
        assertEquals(listOf(db, "$db-shm", "$db-wal"), paths)
        // The reminder, the train ticket and the unknown kind all land in the reminder table,
        // which gives 3 rows; the two birthdays go to their own table.
        assertEquals(3, repo.reminderDao.queryAll().size)
        assertEquals(2, repo.birthdayDao.queryAll().size)

        // New phone: each known kind goes to its own path; the unknown one is left out.
        phone()
        // The restore reads the repository's database, not the old provider, so the provider
        // replaced just above holds only restored rows.
        repo.restoreCalendarDBFile()
        // The reminder comes back as type "1" and the train ticket as type "9" with StartDate "0";
        // the entry of type 2 is absent, which leaves two rows.
        assertEquals(
            listOf(
                listOf("Pay rent", "1", "1700000000000", "monthly", "bank", null, "0"),
                listOf("G101", "9", "0", null, null, "Shanghai", "1700000600000")
            ),
            rows(MotoCalendarUtils.EVENT_URI, "Title", "type", "StartDate", "Description",
                "OtherDescription", "to_location", "next_alarm_time")
        )
        // Columns the old rows never set stay null, such as Ann's IsLunar and Bob's is_deleted and
        // next_alarm_time.
        assertEquals(
            listOf(
                listOf("Ann", null, "3", "14", "0", "1710000000000"),
                listOf("Bob", "1", "8", "15", null, null)
            ),
            rows(Birthday.CONTENT_URI, "Name", "IsLunar", "month", "day", "is_deleted", "next_alarm_time")
        )
        // Every backed-up row counts as applied, the unknown kind included.
        assertEquals(3, repo.reminderDao.queryApplied().first().size)
        assertEquals(2, repo.birthdayDao.queryApplied().first().size)
    }
}
