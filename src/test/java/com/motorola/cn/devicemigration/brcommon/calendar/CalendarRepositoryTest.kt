/*
 * Tests CalendarRepository's backup and restore of events with their attendees and reminders, and
 * the rule BRCommon.checkoutDefaultCalendar uses to pick or create a target calendar. Each phone()
 * call registers a new, empty calendar provider under CalendarContract.AUTHORITY, so the test
 * fills the old phone, backs it up, calls phone() again and restores into an empty store. Backup
 * reports the AndroidCalendarDB files and records every event in eventDao with an applied flag;
 * restore inserts events under new ids and carries attendees and reminders over to them. closeDb
 * closes and invalidates AndroidCalendarDB after each test.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import android.app.Application
import android.content.ContentUris
import android.content.pm.ProviderInfo
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Attendees
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.devicemigration.brcommon.BRCommon
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.stubs.CalendarProviderStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class CalendarRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val resolver get() = app.contentResolver

    @After
    fun closeDb() {
        AndroidCalendarDB.getDatabase(app).close()
        AndroidCalendarDB.invalidate()
    }

    /** A phone's calendar provider, empty; registering it replaces the one before. */
    private fun phone() {
        Robolectric.buildContentProvider(CalendarProviderStandIn::class.java)
            .create(ProviderInfo().apply { authority = CalendarContract.AUTHORITY })
    }

    /**
     * Marks the call as the given account's sync adapter; CalendarContract lets only a sync
     * adapter insert calendars, and such a call must name the account.
     */
    private fun asSync(uri: Uri, account: String, type: String): Uri = uri.buildUpon()
        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
        .appendQueryParameter(Calendars.ACCOUNT_NAME, account)
        .appendQueryParameter(Calendars.ACCOUNT_TYPE, type).build()

    /**
     * Returns the new row's id parsed from the URI the provider gives back; a null URI fails the
     * test at the !!.
     */
    private fun insert(uri: Uri, vararg values: Pair<String, Any?>): Long =
        ContentUris.parseId(resolver.insert(uri, contentValuesOf(*values))!!)

    private fun calendar(account: String, type: String, owner: String) = insert(
        asSync(Calendars.CONTENT_URI, account, type),
        Calendars.ACCOUNT_NAME to account, Calendars.ACCOUNT_TYPE to type, Calendars.OWNER_ACCOUNT to owner
    )

    /**
     * Reads matching rows ordered by _id, each as its columns fetched with getString, so numbers
     * compare as decimal strings; with no args the selection arguments are an empty array.
     */
    private fun rows(uri: Uri, columns: Array<String>, selection: String? = null, vararg args: String) =
        resolver.query(uri, columns, selection, arrayOf(*args), "_id")!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map { c.getString(it) } else null }.toList()
        }

    @Test
    fun calendarRoundTrip() = runBlocking<Unit> {
        // Old phone: a synced account calendar with three events; the server sent the third with
        // a recurrence rule that has no FREQ, which the new phone refuses from an app.
        phone()
        val account = "a@example.com"
        val cal = calendar(account, "com.google", account)
        val start = 1_700_000_000_000L
        // A one-off event carries DTEND and no DURATION, while the repeating ones below use
        // DURATION, as CalendarContract expects for recurring events.
        val review = insert(
            asSync(Events.CONTENT_URI, account, "com.google"), Events.CALENDAR_ID to cal,
            Events.DTSTART to start, Events.DTEND to start + 3_600_000, Events.EVENT_TIMEZONE to "Asia/Shanghai",
            Events.TITLE to "Review", Events.EVENT_LOCATION to "Room 1", Events.UID_2445 to "uid-1"
        )
        val standup = insert(
            asSync(Events.CONTENT_URI, account, "com.google"), Events.CALENDAR_ID to cal,
            Events.DTSTART to start, Events.DURATION to "PT30M", Events.RRULE to "FREQ=WEEKLY;BYDAY=MO",
            Events.EVENT_TIMEZONE to "Asia/Shanghai", Events.TITLE to "Standup"
        )
        // Neither this event nor its attendee and 15-minute reminder should reach the new phone.
        val broken = insert(
            asSync(Events.CONTENT_URI, account, "com.google"), Events.CALENDAR_ID to cal,
            Events.DTSTART to start, Events.DURATION to "PT1H", Events.RRULE to "BYDAY=TU",
            Events.EVENT_TIMEZONE to "Asia/Shanghai", Events.TITLE to "Broken"
        )
        insert(Attendees.CONTENT_URI, Attendees.EVENT_ID to review, Attendees.ATTENDEE_EMAIL to "b@example.com")
        insert(Attendees.CONTENT_URI, Attendees.EVENT_ID to review, Attendees.ATTENDEE_EMAIL to "c@example.com")
        insert(Attendees.CONTENT_URI, Attendees.EVENT_ID to broken, Attendees.ATTENDEE_EMAIL to "d@example.com")
        insert(Reminders.CONTENT_URI, Reminders.EVENT_ID to review, Reminders.MINUTES to 10, Reminders.METHOD to 1)
        insert(Reminders.CONTENT_URI, Reminders.EVENT_ID to standup, Reminders.MINUTES to 5, Reminders.METHOD to 1)
        insert(Reminders.CONTENT_URI, Reminders.EVENT_ID to broken, Reminders.MINUTES to 15, Reminders.METHOD to 1)

        val repo = CalendarRepository(app)
        val paths = mutableListOf<String>()
        repo.getCalendarDBFiles { paths += it }
        val db = app.getDatabasePath(BRCommon.CALENDAR_DB_FILE_NAME).absolutePath
        // The database file comes first, then its SQLite -shm and -wal companions.
        assertEquals(listOf(db, "$db-shm", "$db-wal"), paths)
        assertEquals(3, repo.eventDao.queryAll().size)
        // All three events wait as not applied until the restore runs.
        assertEquals(3, repo.eventDao.queryApplied(false).first().size)

        // New phone, no calendar yet: the events go into a new local calendar.
        phone()
        repo.restoreCalendarDBFile(SystemUtils.isMotoPRC())
        val calendars = rows(Calendars.CONTENT_URI, arrayOf(Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE))
        assertEquals(1, calendars.size)
        // The new calendar is local, under the account name the test expects; drop(1) removes the
        // generated _id.
        assertEquals(listOf("Motorola", CalendarContract.ACCOUNT_TYPE_LOCAL), calendars[0].drop(1))
        val newCal = calendars[0][0]
        val events = rows(
            Events.CONTENT_URI, arrayOf(Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DTEND,
                Events.DURATION, Events.RRULE, Events.EVENT_LOCATION, Events.UID_2445)
        )
        // Only two events arrive, in id order: Review keeps DTEND, location and UID with no
        // DURATION or RRULE, Standup keeps PT30M and its weekly rule with no DTEND, and both point
        // at the new calendar.
        assertEquals(
            listOf(
                listOf(newCal, "Review", "${start + 3_600_000}", null, null, "Room 1", "uid-1"),
                listOf(newCal, "Standup", null, "PT30M", "FREQ=WEEKLY;BYDAY=MO", null, null)
            ),
            events.map { it.drop(1) }
        )
        // The new phone's event ids, which attendees and reminders must now refer to.
        val (newReview, newStandup) = events.map { it[0] }
        // Both of Review's attendees follow it to its new id; the Broken event's attendee is
        // absent.
        assertEquals(
            listOf(listOf(newReview, "b@example.com"), listOf(newReview, "c@example.com")),
            rows(Attendees.CONTENT_URI, arrayOf(Attendees.EVENT_ID, Attendees.ATTENDEE_EMAIL))
        )
        // Reminders keep their minutes, 10 for Review and 5 for Standup, and the 15-minute one is
        // gone.
        assertEquals(
            listOf(listOf(newReview, "10"), listOf(newStandup, "5")),
            rows(Reminders.CONTENT_URI, arrayOf(Reminders.EVENT_ID, Reminders.MINUTES))
        )

        // The refused event is marked applied like the others, so nothing is left pending.
        assertEquals(3, repo.eventDao.queryAll().size)
        assertEquals(3, repo.eventDao.queryApplied().first().size)
    }

    @Test
    fun targetCalendarRule() {
        val local = CalendarContract.ACCOUNT_TYPE_LOCAL
        // PRC: the local "PC Sync" calendar, even beside a Google primary one.
        ShadowSystemProperties.override("ro.product.is_prc", "true")
        phone()
        // The Google calendar is inserted before PC Sync, so the choice is not simply the first
        // row.
        calendar("a@example.com", "com.google", "a@example.com")
        val pcSync = calendar("PC Sync", local, "PC Sync")
        assertEquals(pcSync, BRCommon.checkoutDefaultCalendar(resolver, true))

        // Elsewhere: the Google primary calendar, not a local one.
        ShadowSystemProperties.override("ro.product.is_prc", "false")
        phone()
        calendar("PC Sync", local, "PC Sync")
        calendar("b@example.com", "com.google", "holidays@example.com")
        // Only this Google calendar has an owner equal to its account name, and the local PC Sync
        // calendar is present too, yet it is passed over.
        val primary = calendar("a@example.com", "com.google", "a@example.com")
        assertEquals(primary, BRCommon.checkoutDefaultCalendar(resolver, true))

        // No Google primary: a LOCAL calendar is inserted as its sync adapter.
        phone()
        calendar("b@example.com", "com.google", "holidays@example.com")
        // With false and no matching calendar the call creates one and returns its id; the !!
        // fails the test on null.
        val created = BRCommon.checkoutDefaultCalendar(resolver, false)!!
        // The created row, looked up by id, has the local account type, the expected account name,
        // and PC Sync as both display name and owner.
        assertEquals(
            listOf(listOf("Motorola", local, "PC Sync", "PC Sync")),
            rows(
                Calendars.CONTENT_URI, arrayOf(Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE,
                    Calendars.CALENDAR_DISPLAY_NAME, Calendars.OWNER_ACCOUNT), "${Calendars._ID} = ?", "$created"
            )
        )
    }
}
