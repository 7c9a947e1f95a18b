/*
 * Copies the device's calendars, events, attendees and reminders from the Android calendar
 * provider into a local database for backup, and writes that database back into the provider on
 * restore. On backup, getCalendarDBFiles walks calendars, then each calendar's events, then each
 * event's attendees and reminders. It inserts one local row per provider row, then hands the
 * database file paths to a callback. On restore, restoreCalendarDBFile resolves one target
 * calendar and feeds every stored calendar's events into it, adding each inserted event's
 * attendees and reminders right after it. Both directions stop early once isUserCanceled is set,
 * and restore marks each processed event row as applied so a repeated run skips it.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.icu.util.TimeZone
import android.provider.CalendarContract
import android.provider.CalendarContract.Attendees
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import com.motorola.cn.devicemigration.brcommon.BRCommon
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import com.motorola.cn.migrate.universal.DMLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All DAOs share one database handle. restoredEventIds and isUserCanceled belong to the instance,
 * so cancellation and the old-to-new event id map only reach work done through the same
 * CalendarRepository object.
 */
class CalendarRepository(val app: Application) {
    private val db = AndroidCalendarDB.getDatabase(app)
    val eventDao = db.eventDao()
    private val calendarDao = db.calendarDao()
    private val attendeeDao = db.attendeeDao()
    private val reminderDao = db.reminderDao()
    /**
     * Maps a provider event id saved at backup to the id the provider assigned on restore.
     * insertEvents fills it and reads it back when a later event names an ORIGINAL_ID. It is never
     * cleared, so it spans every calendar restored by this instance.
     */
    private val restoredEventIds = HashMap<Long, Long>()

    /**
     * Checked at the top of each calendar and event loop during backup and of each event loop
     * during restore. The attendee and reminder loops do not check it, so an event in progress
     * still gets all its children copied.
     */
    var isUserCanceled: Boolean = false

    /**
     * The whole provider scan runs on the IO dispatcher before any path is reported, so the
     * callback only sees files that loadAndroidCalendar has finished writing.
     */
    suspend fun getCalendarDBFiles(fileCallback: suspend (String) -> Unit) {
        withContext(Dispatchers.IO) {
            loadAndroidCalendar()
            val file = app.getDatabasePath("calendar_db_file")
            fileCallback(file.absolutePath)
            // The -shm and -wal suffixes are SQLite's write-ahead-log companions of the main file.
            // All three paths are reported whether or not each file exists on disk.
            fileCallback(file.absolutePath + "-shm")
            fileCallback(file.absolutePath + "-wal")
        }
    }

    /**
     * A null cursor from the provider returns without writing anything. Otherwise each calendar
     * row is stored and its events are copied before the next calendar is read.
     */
    private suspend fun loadAndroidCalendar() {
        val uri = CalendarContract.Calendars.CONTENT_URI
        val resolver = app.contentResolver
        var cursor = resolver.query(
            uri, CalendarUtils.Calendar.CALENDAR_PROJECTION, null, null, null
        ) ?: return


        while (cursor.moveToNext()) {
            if (isUserCanceled) {
                CommLog.d(TAG, "Loading canceled")
                break
            }
            val calendarId = cursor.getLong(CalendarUtils.Calendar.IDX_CAL_ID)
            // Argument order must match CalendarItem's constructor and the COL_IDX_ constants
            // below. Position 0 is 0 for the local key and position 1 is the provider calendar id
            // that restore reads back. The account name, account type, display name and owner
            // slots get fixed literals instead of the source values.
            val calendarItem = CalendarItem(
                0,
                calendarId,
                "PC Sync",
                "LOCAL",
                cursor.getString(CalendarUtils.Calendar.IDX_NAME),
                "PC Sync",
                cursor.getInt(CalendarUtils.Calendar.IDX_CALENDAR_COLOR),
                cursor.getInt(CalendarUtils.Calendar.IDX_CALENDAR_ACCESS_LEVEL),
                "PC Sync",
                cursor.getInt(CalendarUtils.Calendar.IDX_SYNC_EVENTS),
                cursor.getString(CalendarUtils.Calendar.IDX_CALENDAR_TIME_ZONE),
                cursor.getString(CalendarUtils.Calendar.IDX_ALLOWED_REMINDERS),
                cursor.getString(CalendarUtils.Calendar.IDX_ALLOWED_AVAILABILITY),
                cursor.getString(CalendarUtils.Calendar.IDX_ALLOWED_ATTENDEE_TYPES)
            )
            calendarDao.insertItem(calendarItem)
            // Events are fetched per calendar with a CALENDAR_ID selection, so the local calendar
            // row is always written before its events.
            addEvents(calendarId)
        }
        cursor.close()
    }

    private suspend fun addEvents(calendarId: Long) {
        val resolver = app.contentResolver
        val eventUri = CalendarContract.Events.CONTENT_URI
        var cursor = resolver.query(
            eventUri,
            CalendarUtils.Event.EVENT_PROJECTION,
            CalendarContract.Events.CALENDAR_ID + " = ?",
            arrayOf(calendarId.toString()),
            null
        ) ?: return

        while (cursor.moveToNext()) {
            if (isUserCanceled) {
                CommLog.d(TAG, "Loading canceled")
                break
            }
            val eventId = cursor.getLong(CalendarUtils.Event.IDX_EVENT_ID)
            // Argument positions define the local column layout that restore reads: 1 is the
            // provider event id (IDX_ORIGIN_EVENT_ID), 2 the calendar id, 3 DTSTART, and so on up
            // to 29 for UID_2445. Every column, including times and flags, is read as a string
            // here.
            val eventItem = EventItem(
                0,
                eventId,
                /**************Calendar related field**************/
                cursor.getLong(CalendarUtils.Event.IDX_CALENDER_ID),

                /*****Required event.ContentValues*****/
                cursor.getString(CalendarUtils.Event.IDX_DTSTART),
                cursor.getString(CalendarUtils.Event.IDX_DTEND),
                cursor.getString(CalendarUtils.Event.IDX_EVENT_TIMEZONE),
                cursor.getString(CalendarUtils.Event.IDX_DURATION),

                /*****Visual event.ContentValues field*****/
                cursor.getString(CalendarUtils.Event.IDX_RRULE),
                cursor.getString(CalendarUtils.Event.IDX_RDATE),
                cursor.getString(CalendarUtils.Event.IDX_TITLE),
                cursor.getString(CalendarUtils.Event.IDX_DESCRIPTION),
                cursor.getString(CalendarUtils.Event.IDX_ORGANIZER),
                cursor.getString(CalendarUtils.Event.IDX_EVENT_LOCATION),

                /*****Color specification*****/
                cursor.getString(CalendarUtils.Event.IDX_EVENT_COLOR),

                /*******TimeZone related field*******/
                cursor.getString(CalendarUtils.Event.IDX_EVENT_END_TIMEZONE),
                cursor.getString(CalendarUtils.Event.IDX_ALL_DAY),
                cursor.getString(CalendarUtils.Event.IDX_EXRULE),
                cursor.getString(CalendarUtils.Event.IDX_EXDATE),
                cursor.getString(CalendarUtils.Event.IDX_ORIGINAL_ID),
                cursor.getString(CalendarUtils.Event.IDX_ORIGINAL_SYNC_ID),
                cursor.getString(CalendarUtils.Event.IDX_ORIGINAL_INSTANCE_TIME),
                cursor.getString(CalendarUtils.Event.IDX_ORIGINAL_ALL_DAY),

                /*****Android-tablor and modification specification*****/
                cursor.getString(CalendarUtils.Event.IDX_ACCESS_LEVEL),
                cursor.getString(CalendarUtils.Event.IDX_AVAILABILITY),
                cursor.getString(CalendarUtils.Event.IDX_GUESTS_CAN_MODIFY),
                cursor.getString(CalendarUtils.Event.IDX_GUESTS_CAN_INVITE_OTHERS),
                cursor.getString(CalendarUtils.Event.IDX_GUESTS_CAN_SEE_GUESTS),

                /*****Special event field*****/
                cursor.getString(CalendarUtils.Event.IDX_CUSTOM_APP_PACKAGE),
                cursor.getString(CalendarUtils.Event.IDX_CUSTOM_APP_URI),
                cursor.getString(CalendarUtils.Event.IDX_UID_2445)
            )
            eventDao.insertItem(eventItem)
            // Attendees and reminders are stored under the provider event id, which
            // insertAttendees and insertReminders later pass to completeQueryByEventID to find
            // them again.
            addAttendees(eventId)
            addReminders(eventId)
        }
        cursor.close()
    }

    private suspend fun addAttendees(eventID: Long) {
        val resolver = app.contentResolver
        val attUri = CalendarContract.Attendees.CONTENT_URI
        // The event id saved on each attendee comes from the attendee row itself; because of this
        // selection it always equals eventID.
        var cursor = resolver.query(
            attUri,
            CalendarUtils.Attendee.ATTENDEE_PROJECTION,
            CalendarContract.Attendees.EVENT_ID + " = ?",
            arrayOf(eventID.toString()),
            null
        ) ?: return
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
                cursor.getString(CalendarUtils.Attendee.IDX_ATT_ID_NAMESPACE)
            )
            attendeeDao.insertItem(attendeeItem)
        }
        cursor.close()
    }

    /**
     * Same shape as addAttendees: one local ReminderItem per provider reminder of the event, with
     * minutes and method kept as strings.
     */
    private suspend fun addReminders(eventID: Long) {
        val resolver = app.contentResolver
        val reminderUri = CalendarContract.Reminders.CONTENT_URI
        var cursor = resolver.query(
            reminderUri,
            CalendarUtils.Reminder.REMINDER_PROJECTION,
            CalendarContract.Reminders.EVENT_ID + " = ?",
            arrayOf(eventID.toString()),
            null
        ) ?: return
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
     * Every stored calendar is restored into the single calendar id returned by
     * BRCommon.checkoutDefaultCalendar. Any throwable from that call or from insertEvents is
     * logged and ends the restore, and the local cursor is closed in either case.
     */
    suspend fun restoreCalendarDBFile(isMotoDevice: Boolean) {
        withContext(Dispatchers.IO) {
            val resolver = app.contentResolver
            val cursor = calendarDao.completeQueryAll()
            CommLog.d(TAG, "Get ${cursor.count} Android Calendars")
            try {
                val newCalID = BRCommon.checkoutDefaultCalendar(resolver, isMotoDevice)
                while (cursor.moveToNext()) {
                    // COL_IDX_ROW_ID is 1, the column holding the provider calendar id saved by
                    // loadAndroidCalendar, which is the key the events were stored under.
                    val oldCalID = cursor.getLong(COL_IDX_ROW_ID)
                    // With no target calendar the loop still walks every row but restores nothing.
                    if (newCalID == null) continue
                    insertEvents(newCalID, oldCalID, resolver)
                }
            } catch (e: Throwable) {
                CommLog.e(TAG, "Restore Calendar failure : ${e.message}")
            }
            cursor.close()
        }
    }

    /**
     * Builds one ContentValues per unapplied local event, inserts it into the provider under
     * newCalID, then copies its attendees and reminders. A single values object is reused and
     * cleared for each row.
     */
    private suspend fun insertEvents(
        newCalID: Long, originCalender: Long, resolver: ContentResolver
    ) {
        // Returns only the events whose stored calendar id equals originCalender, the provider id
        // saved at backup.
        val cursor = eventDao.completeQueryByCalendarID(originCalender)
        CommLog.d(TAG, "Get ${cursor.count} Android events")
        val values = ContentValues()
        // isApplied is found by column name rather than by a fixed index; its value is compared
        // with SYNCED, which is 1.
        val appliedIndex = cursor.getColumnIndex("isApplied")
        while (cursor.moveToNext()) {
            if (isUserCanceled) {
                CommLog.e(TAG, "User canceled restore")
                break
            }
            // Rows already marked applied, for example by an earlier interrupted restore, are
            // skipped and add nothing to restoredEventIds.
            if (cursor.getInt(appliedIndex) == SYNCED) continue

            /**
             * Apply data to target.
             * */
            values.clear()
            // rowId is the local key used to mark this row applied. originEventId is the provider
            // id from backup, used for the id map and to find attendees and reminders.
            val rowId = cursor.getInt(IDX_ROW_ID)
            val originEventId = cursor.getLong(IDX_ORIGIN_EVENT_ID)
            values.put(CalendarContract.Events.CALENDAR_ID, newCalID)
            // Null columns are left out of values rather than written as null. Backup stored times
            // as strings, so getLong relies on SQLite converting numeric text.
            val dtStart = if (cursor.isNull(IDX_DTSTART)) {
                null
            } else {
                cursor.getLong(IDX_DTSTART)
            }
            dtStart?.let { values.put(Events.DTSTART, it) }
            val dtEnd = if (cursor.isNull(IDX_DTEND)) {
                null
            } else {
                cursor.getLong(IDX_DTEND)
            }
            // The provider row gets either an end time or a duration. An end of 1000 writes DTEND
            // 1000. A null or 0 end writes the stored DURATION instead, or "0" when that is also
            // null.
            if (dtEnd == null || dtEnd == 0L) {
                val duration = if (cursor.isNull(IDX_DURATION)) {
                    null
                } else {
                    cursor.getString(IDX_DURATION)
                }
                values.put(Events.DURATION, duration ?: "0")
            } else {
                values.put(Events.DTEND, dtEnd)
            }

            val eventTimeZone = if (cursor.isNull(IDX_EVENT_TIME_ZONE)) {
                null
            } else {
                cursor.getString(IDX_EVENT_TIME_ZONE)
            }
            // EVENT_TIMEZONE is always set; a missing value falls back to the device's current
            // default zone id. EVENT_END_TIMEZONE below uses the same fallback.
            values.put(Events.EVENT_TIMEZONE, eventTimeZone ?: TimeZone.getDefault().id)
            val rrule = if (cursor.isNull(IDX_RRULE)) {
                null
            } else {
                cursor.getString(IDX_RRULE)
            }
            rrule?.let { values.put(Events.RRULE, it) }
            val rdate = if (cursor.isNull(IDX_RDATE)) {
                null
            } else {
                cursor.getString(IDX_RDATE)
            }
            rdate?.let { values.put(Events.RDATE, it) }
            val title = if (cursor.isNull(IDX_TITLE)) {
                null
            } else {
                cursor.getString(IDX_TITLE)
            }
            title?.let { values.put(Events.TITLE, it) }
            val description = if (cursor.isNull(IDX_DESCRIPTION)) {
                null
            } else {
                cursor.getString(IDX_DESCRIPTION)
            }
            description?.let { values.put(Events.DESCRIPTION, it) }
            val organizer = if (cursor.isNull(IDX_ORGANIZER)) {
                null
            } else {
                cursor.getString(IDX_ORGANIZER)
            }
            organizer?.let { values.put(Events.ORGANIZER, it) }
            val eventLocation = if (cursor.isNull(IDX_EVT_LOC)) {
                null
            } else {
                cursor.getString(IDX_EVT_LOC)
            }
            eventLocation?.let { values.put(Events.EVENT_LOCATION, it) }
            val eventColor = if (cursor.isNull(IDX_EVT_COLOR)) {
                null
            } else {
                cursor.getInt(IDX_EVT_COLOR)
            }
            eventColor?.let { values.put(Events.EVENT_COLOR, it) }
            val eventEndTimeZone = if (cursor.isNull(IDX_EVT_END_TIME_ZONE)) {
                null
            } else {
                cursor.getString(IDX_EVT_END_TIME_ZONE)
            }
            values.put(Events.EVENT_END_TIMEZONE, eventEndTimeZone ?: TimeZone.getDefault().id)
            val allDay = if (cursor.isNull(IDX_ALL_DAY)) {
                null
            } else {
                cursor.getInt(IDX_ALL_DAY)
            }
            allDay?.let { values.put(Events.ALL_DAY, it) }
            val exrule = if (cursor.isNull(IDX_EXRULE)) {
                null
            } else {
                cursor.getString(IDX_EXRULE)
            }
            exrule?.let { values.put(Events.EXRULE, it) }
            val exdate = if (cursor.isNull(IDX_EXDATE)) {
                null
            } else {
                cursor.getString(IDX_EXDATE)
            }
            exdate?.let { values.put(Events.EXDATE, it) }
            val originalId = if (cursor.isNull(IDX_ORIGINAL_ID)) {
                null
            } else {
                cursor.getString(IDX_ORIGINAL_ID)
            }
            // An exception instance points at its parent through ORIGINAL_ID, so the old id is
            // translated through restoredEventIds. If parent 42 was inserted earlier as 105, 105
            // is written. A non-numeric value, or a parent not yet inserted by this instance,
            // leaves the column out.
            originalId?.toLongOrNull()?.let { restoredEventIds[it] }
                ?.let { values.put(Events.ORIGINAL_ID, it) }

            val originalSyncId = if (cursor.isNull(IDX_ORIGINAL_SYNC_ID)) {
                null
            } else {
                cursor.getString(IDX_ORIGINAL_SYNC_ID)
            }
            originalSyncId?.let { values.put(Events.ORIGINAL_SYNC_ID, it) }
            val originalInstanceTime = if (cursor.isNull(IDX_ORIGINAL_INSTANCE_TIME)) {
                null
            } else {
                cursor.getLong(IDX_ORIGINAL_INSTANCE_TIME)
            }
            originalInstanceTime?.let { values.put(Events.ORIGINAL_INSTANCE_TIME, it) }
            val originalAllDay = if (cursor.isNull(IDX_ORIGINAL_ALL_DAY)) {
                null
            } else {
                cursor.getInt(IDX_ORIGINAL_ALL_DAY)
            }
            originalAllDay?.let { values.put(Events.ORIGINAL_ALL_DAY, it) }
            val accessLevel = if (cursor.isNull(IDX_ACCESS_LEVEL)) {
                null
            } else {
                cursor.getInt(IDX_ACCESS_LEVEL)
            }
            accessLevel?.let { values.put(Events.ACCESS_LEVEL, it) }
            val availability = if (cursor.isNull(IDX_AVAILABILITY)) {
                null
            } else {
                cursor.getInt(IDX_AVAILABILITY)
            }
            availability?.let { values.put(Events.AVAILABILITY, it) }
            val guestsCanModify = if (cursor.isNull(IDX_GUEST_CAN_MODIFY)) {
                null
            } else {
                cursor.getInt(IDX_GUEST_CAN_MODIFY)
            }
            guestsCanModify?.let { values.put(Events.GUESTS_CAN_MODIFY, it) }
            val guestsCanInvite = if (cursor.isNull(IDX_GUEST_CAN_INVITE)) {
                null
            } else {
                cursor.getInt(IDX_GUEST_CAN_INVITE)
            }
            guestsCanInvite?.let { values.put(Events.GUESTS_CAN_INVITE_OTHERS, it) }
            val guestsCanSee = if (cursor.isNull(IDX_GUEST_CAN_SEE_GUEST)) {
                null
            } else {
                cursor.getInt(IDX_GUEST_CAN_SEE_GUEST)
            }
            guestsCanSee?.let { values.put(Events.GUESTS_CAN_SEE_GUESTS, it) }
            val customAppPackage = if (cursor.isNull(IDX_CUST_APP_PKG)) {
                null
            } else {
                cursor.getString(IDX_CUST_APP_PKG)
            }
            customAppPackage?.let { values.put(Events.CUSTOM_APP_PACKAGE, it) }
            val customAppUri = if (cursor.isNull(IDX_CUST_APP_URI)) {
                null
            } else {
                cursor.getString(IDX_CUST_APP_URI)
            }
            customAppUri?.let { values.put(Events.CUSTOM_APP_URI, it) }
            val uid2445 = if (cursor.isNull(IDX_UID_2445)) {
                null
            } else {
                cursor.getString(IDX_UID_2445)
            }
            uid2445?.let { values.put(Events.UID_2445, it) }
            // A provider exception lands in the catch below, and so does a non-numeric last path
            // segment, because toLong throws on it. Either way one bad event does not stop the
            // loop.
            try {
                val newEventUri = resolver.insert(Events.CONTENT_URI, values)
                val newEventId = newEventUri?.lastPathSegment?.toLong()
                if (newEventId != null) {
                    // Recorded before the children are inserted, so later exception rows in this
                    // or any following calendar can resolve their ORIGINAL_ID to the new id.
                    restoredEventIds[originEventId] = newEventId
                    insertAttendees(newEventId, originEventId, resolver)
                    insertReminders(newEventId, originEventId, resolver)
                } else {
                    DMLog.e(TAG, "Insert failed")
                }
            } catch (e: Exception) {
                CommLog.e(TAG, "Insert event err : ${e.message}")
            }
            // The row is marked applied after the attempt whether the insert succeeded, returned
            // null or threw. Only a cancellation break leaves a row unmarked.
            val stateRequest = AppliedStatePOJO(rowId, true)
            eventDao.updateApplyState(stateRequest)
        }
        cursor.close()
    }

    /**
     * Copies every stored attendee of originEventID onto newEventID in one bulkInsert, setting
     * only the non-null fields. An empty list sends an empty array.
     */
    private suspend fun insertAttendees(
        newEventID: Long,
        originEventID: Long,
        resolver: ContentResolver
    ) {
        val fetchedAttendeeList = attendeeDao.completeQueryByEventID(originEventID)
        val contentValues = ArrayList<ContentValues>()
        for (item in fetchedAttendeeList) {
            val values = ContentValues()
            values.put(Attendees.EVENT_ID, newEventID)
            val attName = item.attName
            attName?.let { values.put(Attendees.ATTENDEE_NAME, it) }
            val attMail = item.attMail
            attMail?.let { values.put(Attendees.ATTENDEE_EMAIL, it) }
            val attRltship = item.attRltship
            attRltship?.let { values.put(Attendees.ATTENDEE_RELATIONSHIP, it) }
            val attType = item.attType
            attType?.let { values.put(Attendees.ATTENDEE_TYPE, it) }
            val attStatus = item.attStatus
            attStatus?.let { values.put(Attendees.ATTENDEE_STATUS, it) }
            val attIdentity = item.attIdentity
            attIdentity?.let { values.put(Attendees.ATTENDEE_IDENTITY, it) }
            val attNSpace = item.attNSpace
            attNSpace?.let { values.put(Attendees.ATTENDEE_ID_NAMESPACE, it) }
            contentValues.add(values)
        }
        resolver.bulkInsert(Attendees.CONTENT_URI, contentValues.toTypedArray())
    }

    /**
     * Works like insertAttendees but for reminders, passing on minutes and method exactly as they
     * were stored.
     */
    private suspend fun insertReminders(
        newEventID: Long,
        originEventID: Long,
        resolver: ContentResolver
    ) {
        val fetchedReminderList = reminderDao.completeQueryByEventID(originEventID)
        val contentValues = ArrayList<ContentValues>()
        for (item in fetchedReminderList) {
            val values = ContentValues()
            values.put(Reminders.EVENT_ID, newEventID)
            val minutes = item.minutes
            minutes?.let { values.put(Reminders.MINUTES, it) }
            val method = item.method
            method?.let { values.put(Reminders.METHOD, it) }
            contentValues.add(values)
        }
        resolver.bulkInsert(Reminders.CONTENT_URI, contentValues.toTypedArray())

    }

    /**
     * The index constants are column positions in the cursors from calendarDao.completeQueryAll
     * and eventDao.completeQueryByCalendarID. Each follows the argument order of the CalendarItem
     * or EventItem built during backup, so changing either order means changing these too.
     */
    companion object {
        const val TAG = "CalendarRepo"
        /**
         * Position 0 is the local key, passed as 0 when backup rows are built; in insertEvents it
         * is the row id given to updateApplyState.
         */
        const val IDX_ROW_ID = 0
        var COL_IDX_ROW_ID = IDX_ROW_ID + 1
        var COL_IDX_ACCOUNT_NAME = COL_IDX_ROW_ID + 1
        var COL_IDX_ACCOUNT_TYPE = COL_IDX_ACCOUNT_NAME + 1
        var COL_IDX_NAME = COL_IDX_ACCOUNT_TYPE + 1
        var COL_IDX_DISPLAY_NAME = COL_IDX_NAME + 1
        var COL_IDX_COLOR = COL_IDX_DISPLAY_NAME + 1
        var COL_IDX_ACCESS_LEVEL = COL_IDX_COLOR + 1
        var COL_IDX_OWNER_ACCOUNT = COL_IDX_ACCESS_LEVEL + 1
        var COL_IDX_SYNC_EVENTS = COL_IDX_OWNER_ACCOUNT + 1
        var COL_IDX_TIME_ZONE = COL_IDX_SYNC_EVENTS + 1
        var COL_IDX_ALLOWED_REMINDERS = COL_IDX_TIME_ZONE + 1
        var COL_IDX_ALLOWED_AVAIL = COL_IDX_ALLOWED_REMINDERS + 1
        var COL_IDX_ALLOWED_ATTENDEES = COL_IDX_ALLOWED_AVAIL + 1
        /**
         * Calendar columns run from 1 to 13 (COL_IDX_ALLOWED_ATTENDEES), so this ends at 14, one
         * past the last; nothing in this class reads it.
         */
        private var sColIota = COL_IDX_ALLOWED_ATTENDEES + 1

        /**
         * Event columns start at 3 because 0 is the local key, 1 the origin event id and 2 the
         * calendar id. Each following constant adds one, so IDX_CUST_APP_URI ends at 28.
         */
        var IDX_DTSTART: Int = 3
        var IDX_DTEND: Int = IDX_DTSTART + 1
        var IDX_EVENT_TIME_ZONE: Int = IDX_DTEND + 1
        var IDX_DURATION: Int = IDX_EVENT_TIME_ZONE + 1
        var IDX_RRULE: Int = IDX_DURATION + 1
        var IDX_RDATE: Int = IDX_RRULE + 1
        var IDX_TITLE: Int = IDX_RDATE + 1
        var IDX_DESCRIPTION: Int = IDX_TITLE + 1
        var IDX_ORGANIZER: Int = IDX_DESCRIPTION + 1
        var IDX_EVT_LOC: Int = IDX_ORGANIZER + 1
        var IDX_EVT_COLOR: Int = IDX_EVT_LOC + 1
        var IDX_EVT_END_TIME_ZONE: Int = IDX_EVT_COLOR + 1
        var IDX_ALL_DAY: Int = IDX_EVT_END_TIME_ZONE + 1
        var IDX_EXRULE: Int = IDX_ALL_DAY + 1
        var IDX_EXDATE: Int = IDX_EXRULE + 1
        var IDX_ORIGINAL_ID: Int = IDX_EXDATE + 1
        var IDX_ORIGINAL_SYNC_ID: Int = IDX_ORIGINAL_ID + 1
        var IDX_ORIGINAL_INSTANCE_TIME: Int = IDX_ORIGINAL_SYNC_ID + 1

        var IDX_ORIGINAL_ALL_DAY: Int = IDX_ORIGINAL_INSTANCE_TIME + 1
        var IDX_ACCESS_LEVEL: Int = IDX_ORIGINAL_ALL_DAY + 1
        var IDX_AVAILABILITY: Int = IDX_ACCESS_LEVEL + 1
        var IDX_GUEST_CAN_MODIFY: Int = IDX_AVAILABILITY + 1
        var IDX_GUEST_CAN_INVITE: Int = IDX_GUEST_CAN_MODIFY + 1
        var IDX_GUEST_CAN_SEE_GUEST: Int = IDX_GUEST_CAN_INVITE + 1
        var IDX_CUST_APP_PKG: Int = IDX_GUEST_CAN_SEE_GUEST + 1
        var IDX_CUST_APP_URI: Int = IDX_CUST_APP_PKG + 1
        private var sEventIota = IDX_CUST_APP_URI + 1

        /**
         * Takes the value of sEventIota before the increment, so IDX_UID_2445 is one past
         * IDX_CUST_APP_URI: IDX_DTSTART 3 plus 26 steps gives 29, the uid2445 column of
         * calendar_event_table. The later increment only moves sEventIota to 30.
         */
        var IDX_UID_2445: Int = sEventIota++

        const val IDX_ORIGIN_EVENT_ID = 1

        /**
         * is applied
         * true: applied
         * false: not applied
         * */
        const val SYNCED = 1

    }
}
