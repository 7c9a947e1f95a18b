/*
 * Holds the column lists handed to the Android calendar provider as query projections, each paired
 * with the cursor positions of those columns, for calendars, events, reminders and attendees, plus
 * a separate position table with no projection here. Each nested object keeps its own private
 * counter. The counter is read and then incremented as each index property is set in declaration
 * order, so the indices run 0, 1, 2, … and line up with the matching projection array only while
 * both lists keep the same order. A reader takes a projection, queries, and then reads the
 * returned cursor through these indices.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

import android.os.Build
import android.provider.CalendarContract
import androidx.annotation.RequiresApi

object CalendarUtils {

    object Calendar {
        // Column indices follow the order of CALENDAR_PROJECTION.
        private var sIota = 0
        /**
         * The post-increment hands out the counter's current value before raising it. So this gets
         * 0, IDX_ACCOUNT_NAME gets 1, and IDX_CALENDAR_COLOR gets 5. Adding, removing or moving a
         * property here shifts every later index, so the same change must be made in
         * CALENDAR_PROJECTION.
         */
        val IDX_CAL_ID = sIota++
        val IDX_ACCOUNT_NAME = sIota++
        val IDX_ACCOUNT_TYPE = sIota++
        val IDX_NAME = sIota++
        val IDX_CALENDAR_DISPLAY_NAME = sIota++
        val IDX_CALENDAR_COLOR = sIota++
        val IDX_CALENDAR_ACCESS_LEVEL = sIota++
        val IDX_OWNER_ACCOUNT = sIota++
        val IDX_SYNC_EVENTS = sIota++
        val IDX_CALENDAR_TIME_ZONE = sIota++
        val IDX_ALLOWED_REMINDERS = sIota++
        val IDX_ALLOWED_AVAILABILITY = sIota++
        val IDX_ALLOWED_ATTENDEE_TYPES = sIota++

        @RequiresApi(Build.VERSION_CODES.M)
        val CALENDAR_PROJECTION = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.SYNC_EVENTS,
            CalendarContract.Calendars.CALENDAR_TIME_ZONE,
            CalendarContract.Calendars.ALLOWED_REMINDERS,
            CalendarContract.Calendars.ALLOWED_AVAILABILITY,
            CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES
        )
        /**
         * These four positions are written out as constants rather than drawn from the counter.
         * They must be edited by hand to match the four entries of DEF_ACCOUNT_PROJECTION, which
         * unlike the other projections carries no API-level annotation.
         */
        const val CALENDAR_ID_IDX = 0
        const val OWNER_ACCOUNT_IDX = 1
        const val ACCOUNT_TYPE_IDX = 2
        const val IS_PRIMARY_IDX = 3
        val DEF_ACCOUNT_PROJECTION = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.IS_PRIMARY
        )

    }

    /**
     * Twenty-nine indices are counted from 0 and pair one-to-one with the 29 entries of
     * EVENT_PROJECTION. For example, IDX_TITLE is 8 and IDX_UID_2445 is 28.
     */
    object Event {
        /**
         * The counter is separate from the one in Calendar, so event indices start again at 0
         * rather than carrying on from 13.
         */
        private var sIota = 0
        val IDX_EVENT_ID = sIota++
        val IDX_CALENDER_ID = sIota++
        val IDX_DTSTART = sIota++
        val IDX_DTEND = sIota++
        val IDX_EVENT_TIMEZONE = sIota++
        val IDX_DURATION = sIota++
        val IDX_RRULE = sIota++
        val IDX_RDATE = sIota++
        val IDX_TITLE = sIota++
        val IDX_DESCRIPTION = sIota++
        val IDX_ORGANIZER = sIota++
        val IDX_EVENT_LOCATION = sIota++
        val IDX_EVENT_COLOR = sIota++
        val IDX_EVENT_END_TIMEZONE = sIota++
        val IDX_ALL_DAY = sIota++
        val IDX_EXRULE = sIota++
        val IDX_EXDATE = sIota++
        val IDX_ORIGINAL_ID = sIota++
        val IDX_ORIGINAL_SYNC_ID = sIota++
        val IDX_ORIGINAL_INSTANCE_TIME = sIota++
        val IDX_ORIGINAL_ALL_DAY = sIota++
        val IDX_ACCESS_LEVEL = sIota++
        val IDX_AVAILABILITY = sIota++
        val IDX_GUESTS_CAN_MODIFY = sIota++
        val IDX_GUESTS_CAN_INVITE_OTHERS = sIota++
        val IDX_GUESTS_CAN_SEE_GUESTS = sIota++
        val IDX_CUSTOM_APP_PACKAGE = sIota++
        val IDX_CUSTOM_APP_URI = sIota++
        val IDX_UID_2445 = sIota++

        @RequiresApi(Build.VERSION_CODES.M)
        val EVENT_PROJECTION = arrayOf(
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.RRULE,
            CalendarContract.Events.RDATE,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.ORGANIZER,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.EVENT_COLOR,
            CalendarContract.Events.EVENT_END_TIMEZONE,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.EXRULE,
            CalendarContract.Events.EXDATE,
            CalendarContract.Events.ORIGINAL_ID,
            CalendarContract.Events.ORIGINAL_SYNC_ID,
            CalendarContract.Events.ORIGINAL_INSTANCE_TIME,
            CalendarContract.Events.ORIGINAL_ALL_DAY,
            CalendarContract.Events.ACCESS_LEVEL,
            CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.GUESTS_CAN_MODIFY,
            CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS,
            CalendarContract.Events.GUESTS_CAN_SEE_GUESTS,
            CalendarContract.Events.CUSTOM_APP_PACKAGE,
            CalendarContract.Events.CUSTOM_APP_URI,
            CalendarContract.Events.UID_2445
        )
    }

    object Reminder {
        private var sIota = 0
        /**
         * Three indices, 0 to 2, match REMINDER_PROJECTION. IDX_METHOD is therefore 2, and
         * reordering either list breaks the other.
         */
        val IDX_EVENT_ID = sIota++
        val IDX_MINUTES = sIota++
        val IDX_METHOD = sIota++

        @RequiresApi(Build.VERSION_CODES.M)
        val REMINDER_PROJECTION = arrayOf(
            CalendarContract.Reminders.EVENT_ID,
            CalendarContract.Reminders.MINUTES,
            CalendarContract.Reminders.METHOD
        )
    }

    /**
     * Eight indices, 0 to 7, follow ATTENDEE_PROJECTION in order, so IDX_ATT_EMAIL is 2 and
     * IDX_ATT_ID_NAMESPACE is 7.
     */
    object Attendee {
        private var sIota = 0
        val IDX_EVENT_ID = sIota++
        val IDX_ATT_NAME = sIota++
        val IDX_ATT_EMAIL = sIota++
        val IDX_ATT_RELATIONSHIP = sIota++
        val IDX_ATT_TYPE = sIota++
        val IDX_ATT_STATUS = sIota++
        val IDX_ATT_IDENTITY = sIota++
        val IDX_ATT_ID_NAMESPACE = sIota++

        @RequiresApi(Build.VERSION_CODES.M)
        val ATTENDEE_PROJECTION = arrayOf(
            CalendarContract.Attendees.EVENT_ID,
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
            CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
            CalendarContract.Attendees.ATTENDEE_TYPE,
            CalendarContract.Attendees.ATTENDEE_STATUS,
            CalendarContract.Attendees.ATTENDEE_IDENTITY,
            CalendarContract.Attendees.ATTENDEE_ID_NAMESPACE
        )
    }

    /**
     * Twenty-five positions, 0 to 24, are handed out in declaration order, so ID is 0, START_DATE
     * is 8, TIME_ZONE is 23 and IS_APPLIED is 24. No projection array is declared alongside them,
     * so whatever structure they index must keep this same order.
     */
    object IOS {
        /**
         * The counter is separate from the other objects' counters, so these positions start at 0
         * and depend only on the order of the properties below.
         */
        private var sIota = 0
        val ID = sIota++
        val TITLE = sIota++
        val LOCATION = sIota++
        val NOTES = sIota++
        val URL = sIota++
        val LAST_MODIFIED_DATE = sIota++
        val CREATION_DATE = sIota++
        val OCCURRENCE_DATE = sIota++
        val START_DATE = sIota++
        val END_DATE = sIota++
        val ALL_DAY = sIota++
        val HAS_ALARMS = sIota++
        val HAS_RECURRENCE_RULES = sIota++
        val HAS_ATTENDEES = sIota++
        val HAS_NOTES = sIota++
        val ALARMS = sIota++
        val RECURRENCE_RULES = sIota++
        val ATTENDEES = sIota++
        val ORGANIZER = sIota++
        val STATUS = sIota++
        val IS_DETACHED = sIota++
        val AVAILABILITY = sIota++
        val EVENT_IDENTIFIER = sIota++
        val TIME_ZONE = sIota++
        val IS_APPLIED = sIota++
    }
}
