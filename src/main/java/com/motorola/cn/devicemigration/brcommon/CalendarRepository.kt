/*
 * Copies the device calendar provider's calendars, events, attendees and reminders into a local
 * database so its files can be handed out for backup, and later writes the stored data back into
 * the provider on restore. On backup, getCalendarDBFiles fills the local tables through
 * loadAndroidCalendar, addEvents, addAttendees and addReminders, then passes the database file
 * paths to a callback. On restore, restoreCalendarDBFile walks the stored calendars, finds or
 * creates a single local "PC Sync" calendar through checkoutPcSync and initPcSync, and re-inserts
 * events with their attendees and reminders under the new ids. The shared isUserCanceled flag
 * stops the calendar and event loops in both directions.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.icu.util.TimeZone
import android.net.Uri
import android.provider.CalendarContract
import com.motorola.cn.devicemigration.brcommon.calendar.AndroidCalendarDB
import com.motorola.cn.devicemigration.brcommon.calendar.AttendeeDao
import com.motorola.cn.devicemigration.brcommon.calendar.AttendeeItem
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarDao
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarItem
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils
import com.motorola.cn.devicemigration.brcommon.calendar.EventDao
import com.motorola.cn.devicemigration.brcommon.calendar.EventItem
import com.motorola.cn.devicemigration.brcommon.calendar.ReminderDao
import com.motorola.cn.devicemigration.brcommon.calendar.ReminderItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every provider call goes through the given Application's contentResolver, and every local read
 * and write goes through the four DAOs taken from one AndroidCalendarDB instance.
 */
class CalendarRepository(val app: Application) {
    companion object {
        const val SYNCED = 1
        /**
         * Column positions in the local event rows that insertEvents reads: 0 is the local row id
         * that marks the row applied, and 1 is the event id the source provider had.
         */
        const val IDX_ROW_ID = 0
        const val IDX_ORIGIN_EVENT_ID = 1
        const val TAG = "CalendarRepo"


        /**
         * Each var below takes the current counter value and then increments it, so declaration
         * order sets the index; starting from IDX_ORIGIN_EVENT_ID makes COL_IDX_ROW_ID 1,
         * COL_IDX_ACCOUNT_NAME 2, and so on up to COL_IDX_ALLOWED_ATTENDEES at 13.
         */
        private var sColIota = IDX_ORIGIN_EVENT_ID
        var COL_IDX_ROW_ID = sColIota++
        var COL_IDX_ACCOUNT_NAME = sColIota++
        var COL_IDX_ACCOUNT_TYPE = sColIota++
        var COL_IDX_NAME = sColIota++
        var COL_IDX_DISPLAY_NAME = sColIota++
        var COL_IDX_COLOR = sColIota++
        var COL_IDX_ACCESS_LEVEL = sColIota++
        var COL_IDX_OWNER_ACCOUNT = sColIota++
        var COL_IDX_SYNC_EVENTS = sColIota++
        var COL_IDX_TIME_ZONE = sColIota++
        var COL_IDX_ALLOWED_REMINDERS = sColIota++
        var COL_IDX_ALLOWED_AVAIL = sColIota++
        var COL_IDX_ALLOWED_ATTENDEES = sColIota++

        // Event column indexes start after the leading id columns.
        private var sEventIota = 3
        /**
         * Counting on from 3 gives IDX_DTSTART 3, IDX_DTEND 4, IDX_TITLE 9, IDX_ORIGINAL_ID 18 and
         * IDX_UID_2445 29, the same order as the EventItem constructor arguments built in
         * addEvents after its first three; inserting or moving a line here shifts every later
         * index.
         */
        var IDX_DTSTART = sEventIota++
        var IDX_DTEND = sEventIota++
        var IDX_EVENT_TIME_ZONE = sEventIota++
        var IDX_DURATION = sEventIota++
        var IDX_RRULE = sEventIota++
        var IDX_RDATE = sEventIota++
        var IDX_TITLE = sEventIota++
        var IDX_DESCRIPTION = sEventIota++
        var IDX_ORGANIZER = sEventIota++
        var IDX_EVT_LOC = sEventIota++
        var IDX_EVT_COLOR = sEventIota++
        var IDX_EVT_END_TIME_ZONE = sEventIota++
        var IDX_ALL_DAY = sEventIota++
        var IDX_EXRULE = sEventIota++
        var IDX_EXDATE = sEventIota++
        var IDX_ORIGINAL_ID = sEventIota++
        var IDX_ORIGINAL_SYNC_ID = sEventIota++
        var IDX_ORIGINAL_INSTANCE_TIME = sEventIota++
        var IDX_ORIGINAL_ALL_DAY = sEventIota++
        var IDX_ACCESS_LEVEL = sEventIota++
        var IDX_AVAILABILITY = sEventIota++
        var IDX_GUEST_CAN_MODIFY = sEventIota++
        var IDX_GUEST_CAN_INVITE = sEventIota++
        var IDX_GUEST_CAN_SEE_GUEST = sEventIota++
        var IDX_CUST_APP_PKG = sEventIota++
        var IDX_CUST_APP_URI = sEventIota++
        var IDX_UID_2445 = sEventIota++
    }

    /**
     * All four DAOs come from this one database, so backup writes and restore reads use the same
     * file that getCalendarDBFiles reports.
     */
    private val db: AndroidCalendarDB = AndroidCalendarDB.getDatabase(app)
    val eventDao: EventDao = db.eventDao()
    private val calendarDao: CalendarDao = db.calendarDao()
    private val attendeeDao: AttendeeDao = db.attendeeDao()
    private val reminderDao: ReminderDao = db.reminderDao()
    /**
     * Read inside the calendar and event loops of both backup and restore; nothing in this class
     * resets it, so once set to true, later runs on the same instance stop at their first check.
     */
    var isUserCanceled = false


    /**
     * Runs on the IO dispatcher; the callback receives paths only after loadAndroidCalendar has
     * returned, so the local tables are filled before any file is read.
     */
    suspend fun getCalendarDBFiles(fileCallback : suspend (dbFile : String)->Unit) {
        withContext(Dispatchers.IO) {
            loadAndroidCalendar()
            val db: File = app.getDatabasePath("calendar_db_file")
            fileCallback(db.absolutePath)
            // The SQLite write-ahead-log companions are passed as well, because committed rows may
            // still sit in them; the paths are passed without checking that the files exist.
            fileCallback(db.absolutePath + "-shm")
            fileCallback(db.absolutePath + "-wal")
        }
    }

    private suspend fun loadAndroidCalendar() {

        // A null cursor from the provider ends the backup of calendars silently, leaving the local
        // tables as they were.
        val cursor = app.contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
            CalendarUtils.Calendar.CALENDAR_PROJECTION, null, null, null) ?: return
        while (cursor.moveToNext()) {
            // Cancelling stops the calendar loop but keeps rows already written; the cursor is
            // still closed below.
            if (isUserCanceled) {
                CommLog.d(TAG, "Loading canceled")
                break
            }
            val calID = cursor.getLong(CalendarUtils.Calendar.IDX_CAL_ID)
            // Account name, account type, display name and owner are replaced with "PC Sync" and
            // "LOCAL" for every calendar, while name, color, access level and the allowed-value
            // lists are copied; originId keeps the provider id so events can be matched later.
            calendarDao.insertItem(CalendarItem(
                calendarAccountName = "PC Sync",
                calendarAccountType = "LOCAL",
                calendarName = cursor.getString(CalendarUtils.Calendar.IDX_NAME),
                calendarDisplayName = "PC Sync",
                calendarColor = cursor.getInt(CalendarUtils.Calendar.IDX_CALENDAR_COLOR),
                calendarAccessLevel = cursor.getInt(CalendarUtils.Calendar.IDX_CALENDAR_ACCESS_LEVEL),
                calendarOwnerAccount = "PC Sync",
                syncEvents = cursor.getInt(CalendarUtils.Calendar.IDX_SYNC_EVENTS),
                timeZone = cursor.getString(CalendarUtils.Calendar.IDX_CALENDAR_TIME_ZONE),
                allowedReminders = cursor.getString(CalendarUtils.Calendar.IDX_ALLOWED_REMINDERS),
                allowedAvailability = cursor.getString(CalendarUtils.Calendar.IDX_ALLOWED_AVAILABILITY),
                allowedAttendeeTypes = cursor.getString(CalendarUtils.Calendar.IDX_ALLOWED_ATTENDEE_TYPES),
                originId = calID))
            // Events are copied right after their calendar row, so a cancel between calendars
            // never leaves a calendar whose events are only half copied by a later calendar.
            addEvents(calID)
        }
        cursor.close()
    }

    private suspend fun addEvents(calendarID: Long) {
        // Only events whose CALENDAR_ID equals the given provider calendar id are read.
        val cursor = app.contentResolver.query(CalendarContract.Events.CONTENT_URI, CalendarUtils.Event.EVENT_PROJECTION,
            "${CalendarContract.Events.CALENDAR_ID} = ?", arrayOf(calendarID.toString()), null) ?: return
        while (cursor.moveToNext()) {
            if (isUserCanceled) {
                CommLog.d(TAG, "Loading canceled")
                break
            }
            val eventID = cursor.getLong(CalendarUtils.Event.IDX_EVENT_ID)
            // The first argument is 0 for every row, and the provider event id goes in the second,
            // which insertEvents later reads as IDX_ORIGIN_EVENT_ID; most columns are read with
            // getString, so numeric values are stored as text.
            val eventItem = EventItem(
                0,
                eventID,
                cursor.getLong(CalendarUtils.Event.IDX_CALENDER_ID),
                cursor.getString(CalendarUtils.Event.IDX_DTSTART),
                cursor.getString(CalendarUtils.Event.IDX_DTEND),
                cursor.getString(CalendarUtils.Event.IDX_EVENT_TIMEZONE),
                cursor.getString(CalendarUtils.Event.IDX_DURATION),
                cursor.getString(CalendarUtils.Event.IDX_RRULE),
                cursor.getString(CalendarUtils.Event.IDX_RDATE),
                cursor.getString(CalendarUtils.Event.IDX_TITLE),
                cursor.getString(CalendarUtils.Event.IDX_DESCRIPTION),
                cursor.getString(CalendarUtils.Event.IDX_ORGANIZER),
                cursor.getString(CalendarUtils.Event.IDX_EVENT_LOCATION),
                cursor.getString(CalendarUtils.Event.IDX_EVENT_COLOR),
                cursor.getString(CalendarUtils.Event.IDX_EVENT_END_TIMEZONE),
                cursor.getString(CalendarUtils.Event.IDX_ALL_DAY),
                cursor.getString(CalendarUtils.Event.IDX_EXRULE),
                cursor.getString(CalendarUtils.Event.IDX_EXDATE),
                cursor.getString(CalendarUtils.Event.IDX_ORIGINAL_ID),
                cursor.getString(CalendarUtils.Event.IDX_ORIGINAL_SYNC_ID),
                cursor.getString(CalendarUtils.Event.IDX_ORIGINAL_INSTANCE_TIME),
                cursor.getString(CalendarUtils.Event.IDX_ORIGINAL_ALL_DAY),
                cursor.getString(CalendarUtils.Event.IDX_ACCESS_LEVEL),
                cursor.getString(CalendarUtils.Event.IDX_AVAILABILITY),
                cursor.getString(CalendarUtils.Event.IDX_GUESTS_CAN_MODIFY),
                cursor.getString(CalendarUtils.Event.IDX_GUESTS_CAN_INVITE_OTHERS),
                cursor.getString(CalendarUtils.Event.IDX_GUESTS_CAN_SEE_GUESTS),
                cursor.getString(CalendarUtils.Event.IDX_CUSTOM_APP_PACKAGE),
                cursor.getString(CalendarUtils.Event.IDX_CUSTOM_APP_URI),
                cursor.getString(CalendarUtils.Event.IDX_UID_2445),
            )
            eventDao.insertItem(eventItem)
            // Attendees and reminders are keyed by the provider event id, which is how
            // insertAttendees and insertReminders find them again by originEventID.
            addAttendees(eventID)
            addReminders(eventID)
        }
        cursor.close()
    }

    private suspend fun addAttendees(eventID: Long) {
        // This loop and the reminder loop have no cancel check, so they finish all rows for the
        // current event once started.
        val cursor = app.contentResolver.query(CalendarContract.Attendees.CONTENT_URI,
            CalendarUtils.Attendee.ATTENDEE_PROJECTION,
            "${CalendarContract.Attendees.EVENT_ID} = ?",
            arrayOf(eventID.toString()), null) ?: return
        while (cursor.moveToNext()) {
            val attendeeItem = AttendeeItem(
                0,
                cursor.getLong(CalendarUtils.Attendee.IDX_EVENT_ID),
                cursor.getString(CalendarUtils.Attendee.IDX_ATT_NAME),
                cursor.getString(CalendarUtils.Attendee.IDX_ATT_EMAIL),
                cursor.getString(CalendarUtils.Attendee.IDX_ATT_RELATIONSHIP),
                cursor.getString(CalendarUtils.Attendee.IDX_ATT_TYPE),
                cursor.getString(CalendarUtils.Attendee.IDX_ATT_STATUS),
                cursor.getString(CalendarUtils.Attendee.IDX_ATT_IDENTITY),
                cursor.getString(CalendarUtils.Attendee.IDX_ATT_ID_NAMESPACE),
            )
            attendeeDao.insertItem(attendeeItem)
        }
        cursor.close()
    }

    private suspend fun addReminders(eventID: Long) {
        val cursor = app.contentResolver.query(CalendarContract.Reminders.CONTENT_URI,
            CalendarUtils.Reminder.REMINDER_PROJECTION,
            "${CalendarContract.Reminders.EVENT_ID} = ?",
            arrayOf(eventID.toString()), null) ?: return
        while (cursor.moveToNext()) {
            val reminderItem = ReminderItem(
                0,
                cursor.getLong(CalendarUtils.Reminder.IDX_EVENT_ID),
                cursor.getString(CalendarUtils.Reminder.IDX_MINUTES),
                cursor.getString(CalendarUtils.Reminder.IDX_METHOD)
            )
            reminderDao.insertItem(reminderItem)
        }
        cursor.close()
    }

    /**
     * Each stored calendar is restored into the provider; once the first pass creates the "PC
     * Sync" calendar, later passes find it through checkoutPcSync, so events from every source
     * calendar land in that one calendar.
     */
    suspend fun restoreCalendarDBFile(isMotoDevice: Boolean) {
        withContext(Dispatchers.IO) {
            val resolver = app.contentResolver
            val cursor: Cursor = calendarDao.completeQueryAll()
            CommLog.d(TAG, "Get ${cursor.count} Android Calendars")

            try {
                // Sync calendars and get address of calendars for data sync later.
                while (cursor.moveToNext()) {
                    // COL_IDX_ROW_ID is 1, so this reads the second column of the row returned by
                    // completeQueryAll; that value is passed to completeQueryByCalendarID below.
                    val originCalendarID = cursor.getLong(COL_IDX_ROW_ID)
                    // When no target calendar can be found or created, that source calendar's
                    // events are skipped and the loop moves on.
                    val newCalendarID = checkoutPcSync(resolver, isMotoDevice) ?: continue
                    // Sync events from old calendar.
                    insertEvents(newCalendarID, originCalendarID, resolver)
                }
            } catch (t: Throwable) {
                // Any throwable ends the whole loop, so calendars after the failing one are not
                // restored; the cursor is still closed afterwards.
                CommLog.e(TAG, "Restore Calendar failure : ${t.message}")
            }

            cursor.close()
        }
    }

    /**
     * Returns the id of an existing "LOCAL" calendar whose second projection column equals "PC
     * Sync", taking the first match; use closes the cursor on every path.
     */
    private fun checkoutPcSync(resolver: ContentResolver, isMotoDevice: Boolean): Long? {
        // Check local record for synced accounts.
        val sharedAccId = resolver.query(CalendarContract.Calendars.CONTENT_URI,
            CalendarUtils.Calendar.PC_SYNC_PROJECTION, "${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
            arrayOf("LOCAL"), null)?.use { cursor ->
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(1) == "PC Sync") {
                        return@use cursor.getInt(0).toLong()
                    }
                }
            }
            return@use null
        }

        // A null from the query, or a query with no match, falls through to creating the calendar.
        return sharedAccId ?: initPcSync(resolver, isMotoDevice)
    }

    /**
     * Creates the target calendar and returns its new id, or null when the provider insert returns
     * no uri.
     */
    private fun initPcSync(resolver: ContentResolver, isMotoDevice: Boolean): Long? {
        CommLog.w(TAG, "Moto Mover init PC Sync")
        val contentValues = ContentValues()
        // The insert goes through the sync-adapter uri built by asSyncAdapter rather than the
        // plain Calendars uri.
        val uri = asSyncAdapter(isMotoDevice)
        with (contentValues) {
            put(CalendarContract.Calendars.ACCOUNT_NAME, "PC Sync")
            put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL")
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "PC Sync")
            put(CalendarContract.Calendars.CALENDAR_COLOR,"-9215145")
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,"700")
            put(CalendarContract.Calendars.SYNC_EVENTS,"1")
            put(CalendarContract.Calendars.OWNER_ACCOUNT,"PC Sync")
        }
        val calendarUri = resolver.insert(uri, contentValues)
        // The id is the last path segment of the returned uri; a segment that is not numeric
        // throws NumberFormatException, which reaches the catch in restoreCalendarDBFile.
        return calendarUri?.lastPathSegment?.toLong()
    }

    /**
     * Inserts every stored event of one source calendar into newCalID, then attaches its attendees
     * and reminders under the new event id and marks the local row as applied.
     */
    private suspend fun insertEvents(newCalID: Long, originCalendarID: Long, resolver: ContentResolver) {
        val cursor = eventDao.completeQueryByCalendarID(originCalendarID)
        CommLog.d(TAG, "Get ${cursor.count} Android events")
        val values = ContentValues()
        // Maps each source-device event id to the id it was given on this device.
        val newEventIDs = mutableMapOf<Long, Long>()
        while (cursor.moveToNext()) {
            if (isUserCanceled) {
                CommLog.e(TAG, "User canceled restore")
                break
            }
            // One ContentValues is reused for every row, so it must be cleared first or keys from
            // the previous event would carry over.
            values.clear()
            val eventID = cursor.getInt(IDX_ROW_ID)
            val originEventID = cursor.getLong(IDX_ORIGIN_EVENT_ID)
            values.apply {
                put(CalendarContract.Events.CALENDAR_ID, newCalID)
                if (!cursor.isNull(IDX_DTSTART)) {
                    put(CalendarContract.Events.DTSTART, cursor.getLong(IDX_DTSTART))
                }
                // An event with no end time, or an end time of 0, is written with a duration
                // instead: a stored duration "PT1H" is copied, and a null duration becomes "0";
                // DTEND and DURATION are never both set.
                if (cursor.isNull(IDX_DTEND) || cursor.getLong(IDX_DTEND) == 0L) {
                    put(CalendarContract.Events.DURATION, cursor.getString(IDX_DURATION) ?: "0")
                } else {
                    put(CalendarContract.Events.DTEND, cursor.getLong(IDX_DTEND))
                }
                // Null start and end time zones fall back to the restoring device's default zone
                // id.
                put(CalendarContract.Events.EVENT_TIMEZONE, cursor.getString(IDX_EVENT_TIME_ZONE)
                    ?: TimeZone.getDefault().id)
                cursor.getString(IDX_RRULE)?.let { put(CalendarContract.Events.RRULE, it)}
                cursor.getString(IDX_RDATE)?.let { put(CalendarContract.Events.RDATE, it)}
                cursor.getString(IDX_TITLE)?.let { put(CalendarContract.Events.TITLE, it)}
                cursor.getString(IDX_DESCRIPTION)?.let { put(CalendarContract.Events.DESCRIPTION, it)}
                cursor.getString(IDX_ORGANIZER)?.let { put(CalendarContract.Events.ORGANIZER, it)}
                cursor.getString(IDX_EVT_LOC)?.let { put(CalendarContract.Events.EVENT_LOCATION, it)}
                if (!cursor.isNull(IDX_EVT_COLOR)) {
                    put(CalendarContract.Events.EVENT_COLOR, cursor.getInt(IDX_EVT_COLOR))
                }
                put(CalendarContract.Events.EVENT_END_TIMEZONE, cursor.getString(IDX_EVT_END_TIME_ZONE)
                    ?: TimeZone.getDefault().id)
                if (!cursor.isNull(IDX_ALL_DAY)) {
                    put(CalendarContract.Events.ALL_DAY, cursor.getInt(IDX_ALL_DAY))
                }
                cursor.getString(IDX_EXRULE)?.let { put(CalendarContract.Events.EXRULE, it)}
                cursor.getString(IDX_EXDATE)?.let { put(CalendarContract.Events.EXDATE, it)}
                // The stored original id refers to the source device, so it is looked up in
                // newEventIDs: if the master event 42 was inserted earlier in this loop as 1005,
                // the exception gets ORIGINAL_ID 1005; if the master was not yet inserted, or the
                // text is not a number, ORIGINAL_ID is left out.
                cursor.getString(IDX_ORIGINAL_ID)?.toLongOrNull()?.let { newEventIDs[it] }
                    ?.let { put(CalendarContract.Events.ORIGINAL_ID, it)}
                cursor.getString(IDX_ORIGINAL_SYNC_ID)?.let { put(CalendarContract.Events.ORIGINAL_SYNC_ID, it)}
                if (!cursor.isNull(IDX_ORIGINAL_INSTANCE_TIME)) {
                    put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, cursor.getLong(IDX_ORIGINAL_INSTANCE_TIME))
                }
                if (!cursor.isNull(IDX_ORIGINAL_ALL_DAY)) {
                    put(CalendarContract.Events.ORIGINAL_ALL_DAY, cursor.getInt(IDX_ORIGINAL_ALL_DAY))
                }
                if (!cursor.isNull(IDX_ACCESS_LEVEL)) {
                    put(CalendarContract.Events.ACCESS_LEVEL, cursor.getInt(IDX_ACCESS_LEVEL))
                }
                if (!cursor.isNull(IDX_AVAILABILITY)) {
                    put(CalendarContract.Events.AVAILABILITY, cursor.getInt(IDX_AVAILABILITY))
                }
                if (!cursor.isNull(IDX_GUEST_CAN_MODIFY)) {
                    put(CalendarContract.Events.GUESTS_CAN_MODIFY, cursor.getInt(IDX_GUEST_CAN_MODIFY))
                }
                if (!cursor.isNull(IDX_GUEST_CAN_INVITE)) {
                    put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, cursor.getInt(IDX_GUEST_CAN_INVITE))
                }
                if (!cursor.isNull(IDX_GUEST_CAN_SEE_GUEST)) {
                    put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, cursor.getInt(IDX_GUEST_CAN_SEE_GUEST))
                }
                cursor.getString(IDX_CUST_APP_PKG)?.let { put(CalendarContract.Events.CUSTOM_APP_PACKAGE, it)}
                cursor.getString(IDX_CUST_APP_URI)?.let { put(CalendarContract.Events.CUSTOM_APP_URI, it)}
                cursor.getString(IDX_UID_2445)?.let { put(CalendarContract.Events.UID_2445, it)}
            }
            var error: Exception? = null
            // Insert event to external calendar DB
            var itemAddress: Long? = null
            try {
                // The plain Events uri is used here, and a null uri or null last segment leaves
                // itemAddress null, so no attendees or reminders are added and the id is not
                // recorded.
                itemAddress = resolver.insert(CalendarContract.Events.CONTENT_URI, values)?.lastPathSegment?.toLong()
                if (itemAddress != null) {
                    // The mapping is recorded before the next row is read so later exceptions of
                    // this event can resolve their ORIGINAL_ID; the map is local to one call, so
                    // it only covers events of the same source calendar.
                    newEventIDs[originEventID] = itemAddress
                    // TODO need to check if all records synced.
                    insertAttendees(itemAddress, originEventID, resolver)
                    insertReminders(itemAddress, originEventID, resolver)
                }
            } catch (e: Exception) {
                error = e
            }
            if (error != null) {
                CommLog.e(TAG, "Insert event err : ${error.message}")
            }
            // Update apply status
            val appliedStatePOJO = AppliedStatePOJO(eventID, true)
            // The local row is marked applied after every attempt, whether the insert succeeded,
            // returned null or threw.
            eventDao.updateApplyState(appliedStatePOJO)
        }
        cursor.close()
    }

    /**
     * Copies the stored attendees of the source event onto the new provider event; null fields are
     * left out rather than written as null.
     */
    private suspend fun insertAttendees(newEventID: Long, originEventID: Long, resolver: ContentResolver) {
        val operationList = mutableListOf<ContentValues>()
        val attendees = attendeeDao.completeQueryByEventID(originEventID)
        for (i in attendees) {
            val values = ContentValues().apply {
                put(CalendarContract.Attendees.EVENT_ID, newEventID)
                i.attName?.let { put(CalendarContract.Attendees.ATTENDEE_NAME, it) }
                i.attMail?.let { put(CalendarContract.Attendees.ATTENDEE_EMAIL, it) }
                i.attRltship?.let { put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, it) }
                i.attType?.let { put(CalendarContract.Attendees.ATTENDEE_TYPE, it) }
                i.attStatus?.let { put(CalendarContract.Attendees.ATTENDEE_STATUS, it) }
                i.attIdentity?.let { put(CalendarContract.Attendees.ATTENDEE_IDENTITY, it) }
                i.attNSpace?.let { put(CalendarContract.Attendees.ATTENDEE_ID_NAMESPACE, it) }
            }
            operationList.add(values)
        }
        // All attendees of one event go in a single bulkInsert; an event with no stored attendees
        // passes an empty array.
        resolver.bulkInsert(CalendarContract.Attendees.CONTENT_URI, operationList.toTypedArray())
    }

    private suspend fun insertReminders(newEventID: Long, originEventID: Long, resolver: ContentResolver) {
        val operationList = mutableListOf<ContentValues>()
        val reminders = reminderDao.completeQueryByEventID(originEventID)
        for (i in reminders) {
            val values = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, newEventID)
                i.minutes?.let { put(CalendarContract.Reminders.MINUTES, it) }
                i.method?.let { put(CalendarContract.Reminders.METHOD, it) }
            }
            operationList.add(values)
        }
        // Reminder minutes and method are copied only when not null, and all reminders of one
        // event are inserted in one bulkInsert call.
        resolver.bulkInsert(CalendarContract.Reminders.CONTENT_URI, operationList.toTypedArray())
    }

    /**
     * Builds the Calendars uri that marks the caller as a sync adapter, which initPcSync uses to
     * create the "PC Sync" calendar.
     */
    private fun asSyncAdapter(isMotoDevice: Boolean): Uri = with(CalendarContract.Calendars.CONTENT_URI.buildUpon()) {
        appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
        // Only on a Moto device are the account name and type set to "PC Sync" and "LOCAL";
        // otherwise both parameters are appended with null values.
        appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, if (isMotoDevice) "PC Sync" else null)
        appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, if (isMotoDevice) "LOCAL" else null)
        this.build()
    }
}
