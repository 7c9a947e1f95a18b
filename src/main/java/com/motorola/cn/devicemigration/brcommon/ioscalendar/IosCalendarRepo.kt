/*
 * Restores calendar events that were saved in a local database from an iOS device into the Android
 * calendar provider. restoreCalendarEvents reads every stored row, picks a target calendar and
 * hands the cursor to insertEvents. For each row not yet marked applied, insertEvents inserts the
 * event and then its attendees and reminders under the new event ID. Each field is translated from
 * iOS numeric codes and JSON text into CalendarContract columns, and recurrence rules become an
 * RRULE string. After a row is handled, every stored row with the same event identifier is marked
 * applied so a later run skips it.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.icu.util.TimeZone
import android.net.Uri
import android.provider.CalendarContract
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.devicemigration.brcommon.BRCommon
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.ALARMS
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.ALL_DAY
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.ATTENDEES
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.AVAILABILITY
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.END_DATE
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.HAS_ALARMS
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.HAS_ATTENDEES
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.HAS_RECURRENCE_RULES
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.LOCATION
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.NOTES
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.ORGANIZER
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.RECURRENCE_RULES
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.START_DATE
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.STATUS
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.TIME_ZONE
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils.IOS.TITLE
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import com.motorola.cn.migrate.universal.DMLog
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class IosCalendarRepo(val app: Application) {
    companion object {
        const val TAG = "IosCalendar"
    }

    /**
     * DAO over the stored iOS events: it supplies the cursor of rows and receives the isApplied
     * updates written after each row.
     */
    val iosCalendarDao: IosCalendarDao = IosCalendarDB.getDatabase(app).iosCalendarDao()

    /**
     * Shared parser for START_DATE, END_DATE and the recurrence end date; it reads them in the
     * device's default time zone, so the resulting epoch millis depend on that zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    suspend fun restoreCalendarEvents() {
        // Provider and database work runs on the IO dispatcher, so this suspend call does not
        // block its caller's thread.
        withContext(Dispatchers.IO) {
            val contentResolver = app.contentResolver
            iosCalendarDao.queryAllEvents().apply {
                CommLog.d(TAG, "Get $count iOS wireless Calendar events")

                // If no calendar ID comes back, nothing is inserted, but the cursor is still
                // closed below.
                BRCommon.checkoutDefaultCalendar(contentResolver, true)?.let { calID ->
                    insertEvents(this, calID, contentResolver)
                }

                close()
            }
        }
    }

    private suspend fun insertEvents(
        eventCursor: Cursor,
        calendarID: Long,
        resolver: ContentResolver
    ) {
        // Only this column is looked up by name; the others are read through fixed indices from
        // CalendarUtils.IOS, so the DAO query's column order must match those constants.
        val applyStateIdx = eventCursor.getColumnIndex("isApplied")

        while (eventCursor.moveToNext()) {
            try {
                // Rows restored in an earlier run are skipped, and the continue also bypasses the
                // marking step below.
                if (eventCursor.getInt(applyStateIdx) == 1) {
                    continue
                }
                val eventUri = addEventColumns(eventCursor, calendarID, resolver)
                DMLog.d(TAG, "EventUri -> $eventUri")

                // The last path segment of the returned URI is the new event's row ID; a null URI
                // skips attendees and reminders, and a non-numeric segment throws into the outer
                // catch.
                val eventIdx = eventUri?.lastPathSegment?.toLong()

                eventIdx?.let {
                    // Attendees and reminders sit in separate try blocks so a bad JSON value in
                    // one still lets the other be inserted; neither failure removes the event
                    // already inserted.
                    try {
                        addAttendee(eventCursor, eventIdx, resolver)
                    } catch (e: Exception) {
                        CommLog.e(TAG, "addAttendee : ${e.message}")
                    }
                    try {
                        addReminders(eventCursor, eventIdx, resolver)
                    } catch (e: Exception) {
                        CommLog.e(TAG, "addReminders : ${e.message}")
                    }
                }
            } catch (err: Exception) {
                CommLog.e(TAG, "Insert iOS event err : ${err.message}")
            }

            // This runs outside the try, so it happens whether the insert succeeded or threw:
            // every stored row sharing the event identifier is flagged applied, which keeps
            // duplicates of one event from being inserted on a later run.
            eventCursor.getString(IOS.EVENT_IDENTIFIER).let { identifier ->
                identifier?.let {
                    iosCalendarDao.queryEventByIdentifier(it).also { identicalEvents ->
                        CommLog.d(TAG, "identicalEvents :${identicalEvents.size}")
                        iosCalendarDao.updateApplyState(identicalEvents.map {
                            return@map AppliedStatePOJO(it.id, true)
                        })
                    }
                }
            }
        }

        eventCursor.close()
    }

    /**
     * Parses the ATTENDEES column as a JSON list of AttendeePOJO and bulk-inserts one Attendees
     * row per entry, tied to eventID; a null list gives an empty bulk insert.
     */
    private fun addAttendee(
        eventCursor: Cursor,
        eventID: Long,
        resolver: ContentResolver
    ) {
        val attendees: MutableList<ContentValues> = mutableListOf()
        eventCursor.getString(ATTENDEES).let {
            val listType = object : TypeToken<List<AttendeePOJO>>() {}.type
            Gson().fromJson<List<AttendeePOJO>>(it, listType)?.forEach { a ->
                attendees.add(ContentValues().apply {
                    put(CalendarContract.Attendees.EVENT_ID, eventID)

                    a.name?.let { put(CalendarContract.Attendees.ATTENDEE_NAME, it) }

                    a.url?.let {
                        if (it.startsWith("mailto")) {
                            put(CalendarContract.Attendees.ATTENDEE_EMAIL, it.split(":")[1])
                        }
                    }

                    a.participantRole?.let {
                        // Role 1 maps to required, 2 to optional and any other value to none; a
                        // null role leaves the column unset.
                        when (it) {
                            2 -> put(
                                CalendarContract.Attendees.ATTENDEE_TYPE,
                                CalendarContract.Attendees.TYPE_OPTIONAL
                            )
                            1 -> put(
                                CalendarContract.Attendees.ATTENDEE_TYPE,
                                CalendarContract.Attendees.TYPE_REQUIRED
                            )
                            else -> put(
                                CalendarContract.Attendees.ATTENDEE_TYPE,
                                CalendarContract.Attendees.TYPE_NONE
                            )
                        }
                    }

                    a.participantStatus?.let {
                        // Status codes 1 to 4 map to invited, accepted, declined and tentative;
                        // any other value is stored as none.
                        when (it) {
                            1 -> put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_INVITED
                            )
                            2 -> put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED
                            )
                            3 -> put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED
                            )
                            4 -> put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE
                            )
                            else -> put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_NONE
                            )
                        }
                    }
                })
            }
        }

        resolver.bulkInsert(CalendarContract.Attendees.CONTENT_URI, attendees.toTypedArray())
    }

    /**
     * Parses the ALARMS column as a JSON list of AlarmPOJO and bulk-inserts one alert-method
     * reminder per entry for the event.
     */
    private fun addReminders(
        eventCursor: Cursor,
        eventIdx: Long,
        resolver: ContentResolver
    ) {
        val reminders: MutableList<ContentValues> = mutableListOf()
        eventCursor.getString(ALARMS).let {
            val listType = object : TypeToken<List<AlarmPOJO>>() {}.type
            Gson().fromJson<List<AlarmPOJO>>(it, listType)?.forEach { reminder ->
                reminders.add(ContentValues().apply {
                    put(CalendarContract.Reminders.EVENT_ID, eventIdx)
                    put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)

                    // The offset is treated as seconds: a negative value like -1800 becomes 30
                    // minutes, and integer division turns -90 into 1. Zero or positive offsets are
                    // replaced by 900 seconds, giving 15 minutes. A null offset leaves MINUTES
                    // unset.
                    reminder.relativeOffset?.let {
                        var offset = it
                        if (offset >= 0) offset = 15 * 60

                        put(CalendarContract.Reminders.MINUTES, abs(offset) / 60)
                    }
                })
            }
        }

        resolver.bulkInsert(CalendarContract.Reminders.CONTENT_URI, reminders.toTypedArray())
    }

    /**
     * Builds one Events row from the cursor's current position and inserts it, returning the
     * provider's URI or null. A ParseException from a date or a JSON error propagates to the outer
     * catch in insertEvents.
     */
    private fun addEventColumns(
        eventCursor: Cursor,
        calendarID: Long,
        resolver: ContentResolver
    ): Uri? {
        val event = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarID)
        }

        var allDayEnabled = false

        // Blank text columns are left out of the row rather than stored as empty strings.
        eventCursor.getString(TITLE).takeIf { it.isNotBlank() }?.let {
            DMLog.w(TAG, "Event title: $it, calendar ID: $calendarID")
            event.put(CalendarContract.Events.TITLE, it)
        }

        eventCursor.getString(LOCATION).takeIf { it.isNotBlank() }?.let {
            event.put(CalendarContract.Events.EVENT_LOCATION, it)
        }

        // Falls back to the device's ICU default zone ID when the stored zone is blank.
        eventCursor.getString(TIME_ZONE).takeIf { it.isNotBlank() }?.let {
            event.put(CalendarContract.Events.EVENT_TIMEZONE, it)
        } ?: event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)

        eventCursor.getString(NOTES).takeIf { it.isNotBlank() }?.let {
            event.put(CalendarContract.Events.DESCRIPTION, it)
        }

        eventCursor.getString(ALL_DAY).takeIf { it.isNotBlank() }?.let {
            // Only the exact string "1" counts as all-day; the raw string is still stored in
            // ALL_DAY and is compared again when DTSTART is computed.
            allDayEnabled = it == "1"
            event.put(CalendarContract.Events.ALL_DAY, it)
        }

        eventCursor.getString(HAS_ALARMS).takeIf { it.isNotBlank() }?.let {
            event.put(CalendarContract.Events.HAS_ALARM, it)
        }

        eventCursor.getString(HAS_ATTENDEES).takeIf { it.isNotBlank() }?.let {
            event.put(CalendarContract.Events.HAS_ATTENDEE_DATA, it)
        }

        eventCursor.getString(ORGANIZER).takeIf { it.isNotBlank() }?.let {
            // The organizer JSON gives isCurrentUser and a URL; the part after the first colon is
            // kept, so "mailto:x" stores "x".
            Gson().fromJson(it, OrganizerPOJO::class.java).let { organizer ->
                event.put(CalendarContract.Events.IS_ORGANIZER, organizer.isCurrentUser)
                event.put(CalendarContract.Events.ORGANIZER, organizer.url.split(":")[1])
            }
        }

        // Availability 0, 1 and 2 map to busy, free and tentative; other codes leave the column
        // unset.
        eventCursor.getInt(AVAILABILITY).apply {
            when (this) {
                0 -> event.put(
                    CalendarContract.Events.AVAILABILITY,
                    CalendarContract.Events.AVAILABILITY_BUSY
                )
                1 -> event.put(
                    CalendarContract.Events.AVAILABILITY,
                    CalendarContract.Events.AVAILABILITY_FREE
                )
                2 -> event.put(
                    CalendarContract.Events.AVAILABILITY,
                    CalendarContract.Events.AVAILABILITY_TENTATIVE
                )
            }
        }

        // Status 1, 2 and 3 map to confirmed, tentative and canceled; other codes, including 0,
        // leave it unset.
        eventCursor.getInt(STATUS).apply {
            when (this) {
                1 -> event.put(
                    CalendarContract.Events.STATUS,
                    CalendarContract.Events.STATUS_CONFIRMED
                )
                2 -> event.put(
                    CalendarContract.Events.STATUS,
                    CalendarContract.Events.STATUS_TENTATIVE
                )
                3 -> event.put(
                    CalendarContract.Events.STATUS,
                    CalendarContract.Events.STATUS_CANCELED
                )
            }
        }

        // Stays 0 when START_DATE is blank; DTSTART is then not set, and the recurring branch
        // measures its duration from the epoch.
        var beginInMillis = 0L
        eventCursor.getString(START_DATE).takeIf { it.isNotBlank() }?.let {
            dateFormat.parse(it)?.let { date ->
                beginInMillis = date.time.toDuration(DurationUnit.MILLISECONDS).inWholeMilliseconds
                // For all-day events the hour is moved to 08 local time with Date.setHours, so a
                // start of 00:00:00 becomes 08:00:00 on the same day; minutes and seconds are
                // kept.
                if (event.get(CalendarContract.Events.ALL_DAY) == "1") {
                    date.hours = 8
                    beginInMillis =
                        date.time.toDuration(DurationUnit.MILLISECONDS).inWholeMilliseconds
                }
                event.put(CalendarContract.Events.DTSTART, beginInMillis)
            }
        }

        // Recurring events get RRULE plus DURATION and no DTEND, the form CalendarContract uses
        // for repeating events; single events get DTEND instead.
        if (eventCursor.getInt(HAS_RECURRENCE_RULES) == 1) {
            // duration in minutes
            var duration = 0
            eventCursor.getString(RECURRENCE_RULES).takeIf { it.isNotBlank() }?.let {
                val listType = object : TypeToken<List<RRulePOJO>>() {}.type
                // Only the first rule in the list is converted; any further rules are not used.
                Gson().fromJson<List<RRulePOJO>>(it, listType).apply {
                    if (isNotEmpty()) {
                        event.put(
                            CalendarContract.Events.RRULE,
                            extractRRules(this@apply[0])
                        )
                    }
                }
            }

            eventCursor.getString(END_DATE).takeIf { it.isNotBlank() }?.let {
                // The duration is in whole minutes from the start, so ends 90.5 minutes apart give
                // 90 and the leftover seconds are dropped.
                dateFormat.parse(it)?.let { date ->
                    duration = ((date.time.toDuration(DurationUnit.MILLISECONDS).inWholeMilliseconds - beginInMillis) / 1000 / 60).toInt()
                }
            }

            // All-day durations round up to days: 1440 minutes gives P1D, 1500 gives P2D and 0
            // gives P0D. Timed events are written in seconds, so 90 minutes gives P5400S.
            if (allDayEnabled) {
                // format: dur-day
                event.put(
                    CalendarContract.Events.DURATION,
                    "P${ceil(duration / 1440.0).toInt()}D"
                )
            } else {
                // format: dur-timeunit
                event.put(CalendarContract.Events.DURATION, "P${duration * 60}S")
            }
        } else {
            // Non-recurring events store the parsed end as DTEND in epoch millis; a blank END_DATE
            // leaves DTEND unset.
            eventCursor.getString(END_DATE).takeIf { it.isNotBlank() }?.let {
                dateFormat.parse(it)?.let { date ->
                    event.put(
                        CalendarContract.Events.DTEND,
                        date.time.toDuration(DurationUnit.MILLISECONDS).inWholeMilliseconds
                    )
                }
            }
        }

        return resolver.insert(CalendarContract.Events.CONTENT_URI, event)
    }

    /**
     * Renders one RRulePOJO as an RFC 5545 RRULE value in the order FREQ, UNTIL, WKST, INTERVAL,
     * BYDAY, BYMONTHDAY. Frequency codes 0 to 3 map to daily, weekly, monthly and yearly.
     */
    private fun extractRRules(rrule: RRulePOJO): String {
        val rruleStr = StringBuilder()
        val frequency = when (rrule.frequency) {
            0 -> "DAILY"
            1 -> "WEEKLY"
            2 -> "MONTHLY"
            3 -> "YEARLY"
            else -> null
        }

        // FREQ
        rruleStr.append("FREQ=$frequency")

        // UNTIL, optional
        rrule.recurrenceEnd?.let {
            // UNTIL is formatted as yyyyMMdd-HHmmss and the dash is then swapped for T, giving the
            // basic form yyyyMMddTHHmmss in local time with no trailing Z; Locale.ENGLISH keeps
            // the digits ASCII.
            dateFormat.parse(it.endDate)?.let { date ->
                rruleStr.append(
                    ";UNTIL=" + SimpleDateFormat(
                        "yyyyMMdd-HHmmss",
                        Locale.ENGLISH
                    ).format(date).replace("-", "T")
                )
            }
        }

        // WKST
        rruleStr.append(";WKST=SU")

        // INTERVAL
        rruleStr.append(";INTERVAL=${rrule.interval}")

        // BYDAY, optional
        if (rrule.daysOfTheWeek.isNotEmpty()) {
            rruleStr.append(";BYDAY=")
                .also {
                    // Only the first set position is used, and it prefixes every day: setPositions
                    // [2] with days 2 and 4 gives BYDAY=2MO,2WE, and [-1] with day 6 gives -1FR.
                    // With no positions the plain day codes are written.
                    val weekPrefix =
                        if (rrule.setPositions.isNotEmpty()) rrule.setPositions[0] else 0

                    rrule.daysOfTheWeek.forEachIndexed { index, rWeekdayPOJO ->
                        val dayStr = when (rWeekdayPOJO.dayOfTheWeek) {
                            // Day numbers run from 1 for Sunday to 7 for Saturday; an unknown
                            // number adds nothing for that day.
                            1 -> "SU"
                            2 -> "MO"
                            3 -> "TU"
                            4 -> "WE"
                            5 -> "TH"
                            6 -> "FR"
                            7 -> "SA"
                            else -> null
                        }

                        dayStr?.let {
                            if (weekPrefix != 0) rruleStr.append("$weekPrefix$it") else rruleStr.append(
                                it
                            )
                            if (index != rrule.daysOfTheWeek.lastIndex) rruleStr.append(",")
                        }
                    }
                }
        }

        // BYMONTHDAY, optional
        if (rrule.daysOfTheMonth.isNotEmpty()) {
            rruleStr.append(";BYMONTHDAY=")
                .also {
                    // Month days are written as given and separated by commas, so [1, 15] gives
                    // BYMONTHDAY=1,15.
                    rrule.daysOfTheMonth.forEachIndexed { index, i ->
                        rruleStr.append(i)
                        if (index != rrule.daysOfTheMonth.lastIndex) rruleStr.append(",")
                    }
                }
        }

        return rruleStr.toString()
    }

    var isUserCanceled = false
}
