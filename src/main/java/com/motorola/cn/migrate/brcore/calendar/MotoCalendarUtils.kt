/*
 * Gathers what a client needs to read a calendar content provider: one authority, URIs built from
 * it, a permission name and check, and per-table column names. The Birthday and MotoReminder
 * groups each pair a PROJECTION array with IDX_ constants, so a cursor opened with that projection
 * can be read by position without looking up column names. The IDX_ values are counted in
 * declaration order, so they stay correct only while each projection and its index list keep the
 * same order and length. ReminderType holds integer codes for reminder kinds.
 */
package com.motorola.cn.migrate.brcore.calendar

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.app.ActivityCompat

object MotoCalendarUtils {

    /**
     * Every URI below, including Birthday.CONTENT_URI, is built from this authority, so changing
     * it moves all of them at once.
     */
    const val AUTHORITY = "com.zui.app.calendar"
    /**
     * Checked by hasMotoCalendarPermission; any result other than PERMISSION_GRANTED makes that
     * check return false.
     */
    const val CALENDAR_ACCESS = "com.motorola.cn.calendar.permission.ACCESS_CALENDAR"

    val EVENT_URI: Uri = Uri.parse("content://$AUTHORITY/event")
    val REMINDER_URI: Uri = Uri.parse("content://$AUTHORITY/event/reminder")
    val REMEMBER_URI: Uri = Uri.parse("content://$AUTHORITY/event/remember")
    val COUNT_DOWN_URI: Uri = Uri.parse("content://$AUTHORITY/event/countdown")
    val PAST_TIME_URI: Uri = Uri.parse("content://$AUTHORITY/event/pasttime")
    val PLAIN_TICKETS_URI: Uri = Uri.parse("content://$AUTHORITY/event/analytical/plane_ticket")
    val CREDIT_CARD_URI: Uri = Uri.parse("content://$AUTHORITY/event/analytical/credit_card")
    val TRAIN_URI: Uri = Uri.parse("content://$AUTHORITY/event/analytical/train")
    val HEALTH_CHECK_URI: Uri = Uri.parse("content://$AUTHORITY/event/analytical/health_check")
    val HOTEL_URI: Uri = Uri.parse("content://$AUTHORITY/event/analytical/hotel")

    /**
     * Whether the calendar access permission has been granted to this app.
     */
    fun hasMotoCalendarPermission(ctx: Context): Boolean =
        ActivityCompat.checkSelfPermission(ctx,
            CALENDAR_ACCESS) == PackageManager.PERMISSION_GRANTED

    /**
     * Column names of the birthday table at CONTENT_URI, with a fixed projection and matching
     * cursor indices.
     */
    object Birthday {

        const val NAME = "Name"
        const val BIRTH_REMINDERS = "birthday_reminders"
        const val IS_LUNAR = "IsLunar"
        const val IGNORE_YEAR = "ignoreYear"
        const val HAS_ALARM = "HasAlarm"
        const val NOTE = "note"
        const val SEX = "sex"
        const val YEAR = "year"
        const val MONTH = "month"
        const val DAY = "day"
        const val IS_IMPORTED = "is_imported"
        const val IS_DELETED = "is_deleted"
        const val IS_LEAP_MONTH = "is_leap_month"
        const val ALERT_TIME = "AlertTime"
        const val ALERT_TYPE = "AlertType"
        const val PHONE_NUM = "PhoneNum"
        const val IS_SYS_AVATAR = "is_system_headicon"
        const val NEXT_ALARM_TIME = "next_alarm_time"

        const val DATA1 = "data1"
        const val DATA2 = "data2"
        const val DATA3 = "data3"
        const val DATA4 = "data4"
        const val DATA5 = "data5"

        /**
         * Order here fixes cursor column positions: NAME is column 0 and DATA5 is column 22 of 23;
         * adding a column means adding its IDX_ constant at the same place.
         */
        val PROJECTION = arrayOf<String>(NAME, BIRTH_REMINDERS, IS_LUNAR, IGNORE_YEAR,
            HAS_ALARM, NOTE, SEX, YEAR, MONTH, DAY, IS_IMPORTED, IS_DELETED, IS_LEAP_MONTH,
            ALERT_TIME, ALERT_TYPE, PHONE_NUM, IS_SYS_AVATAR, NEXT_ALARM_TIME,
            DATA1, DATA2, DATA3, DATA4, DATA5)

        /**
         * Must stay above the IDX_ vals: object properties initialize top to bottom, so each
         * sIota++ hands out the next position starting from 0.
         */
        private var sIota = 0

        /**
         * Counted 0, 1, 2 and so on in order: IDX_NEXT_ALARM_TIME is 17 and IDX_DATA1 to IDX_DATA5
         * are 18 to 22, matching PROJECTION.
         */
        val IDX_NAME = sIota++
        val IDX_BIRTH_REMINDERS = sIota++
        val IDX_IS_LUNAR = sIota++
        val IDX_IGNORE_YEAR = sIota++
        val IDX_HAS_ALARM = sIota++
        val IDX_NOTE = sIota++
        val IDX_SEX = sIota++
        val IDX_YEAR = sIota++
        val IDX_MONTH = sIota++
        val IDX_DAY = sIota++
        val IDX_IS_IMPORTED = sIota++
        val IDX_IS_DELETE = sIota++
        val IDX_IS_LEAP_MONTH = sIota++
        val IDX_ALERT_TIME = sIota++
        val IDX_ALERT_TYPE = sIota++
        val IDX_PHONE_NUM = sIota++
        val IDX_IS_SYS_AVATAR = sIota++
        val IDX_NEXT_ALARM_TIME = sIota++

        val IDX_DATA1 = sIota++
        val IDX_DATA2 = sIota++
        val IDX_DATA3 = sIota++
        val IDX_DATA4 = sIota++
        val IDX_DATA5 = sIota++

        val CONTENT_URI: Uri =
            Uri.parse("content://$AUTHORITY/birthday")
    }

    /**
     * Columns for reminder rows; unlike Birthday it declares no CONTENT_URI of its own.
     */
    object MotoReminder {

        const val TITLE = "Title"
        const val START_DATE = "StartDate"
        const val DAY_OF_MONTH = "DayOfMonth"
        const val HAS_ALARM = "HasAlarm"
        const val DESC = "Description"
        const val OTHER_DESC = "OtherDescription"
        const val CARD_REMINDERS = "card_reminders"
        const val ALARM_TIME = "alarm_time"
        const val ALARM_TYPE = "alarm_type"
        const val TYPE = "type"
        const val SKIP_COUNT = "SkipCount"

        const val FLIGHT_ID = "flight_id"
        const val FROM = "from_location"
        const val TO = "to_location"
        const val STATE = "state"
        const val NEXT_ALARM_TIME = "next_alarm_time"
        const val ORG = "org"
        const val ALERT_TYPE = "alert_type"

        const val TAG = "tag"

        const val DATA1 = "data1"
        const val DATA2 = "data2"
        const val DATA3 = "data3"
        const val DATA4 = "data4"
        const val DATA5 = "data5"

        /**
         * 24 columns in this order; IDX_TITLE is 0 and IDX_DATA_5 is 23, so this array and the
         * index list must change together.
         */
        val PROJECTION = arrayOf<String>(
            TITLE, START_DATE, DAY_OF_MONTH, HAS_ALARM,
            DESC, OTHER_DESC, CARD_REMINDERS, ALARM_TIME, ALARM_TYPE, TYPE, SKIP_COUNT,
            FLIGHT_ID, FROM, TO, STATE, NEXT_ALARM_TIME, ORG, ALERT_TYPE, TAG,
            DATA1, DATA2, DATA3, DATA4, DATA5
        )

        private var sIota = 0

        /**
         * Same counting as Birthday: IDX_TAG comes out as 18 and IDX_DATA_1 as 19, lining up with
         * TAG and DATA1 in PROJECTION.
         */
        val IDX_TITLE = sIota++
        val IDX_START_DATE = sIota++
        val IDX_DAY_OF_MONTH = sIota++
        val IDX_HAS_ALARM = sIota++
        val IDX_DESCRIPTION = sIota++
        val IDX_OTHER_DESC = sIota++
        val IDX_CARD_REMINDERS = sIota++
        val IDX_ALARM_TIME = sIota++
        val IDX_ALARM_TYPE = sIota++
        val IDX_TYPE = sIota++
        val IDX_SKIP_COUNT = sIota++
        val IDX_FLIGHT_ID = sIota++
        val IDX_FROM_LOCATION = sIota++
        val IDX_TO_LOCATION = sIota++
        val IDX_STATE = sIota++
        val IDX_NEXT_ALARM_TIME = sIota++
        val IDX_ORG = sIota++
        val IDX_ALERT_TYPE = sIota++
        val IDX_TAG = sIota++

        val IDX_DATA_1 = sIota++
        val IDX_DATA_2 = sIota++
        val IDX_DATA_3 = sIota++
        val IDX_DATA_4 = sIota++
        val IDX_DATA_5 = sIota++
    }

    /**
     * Integer codes for reminder kinds; they are declared var, so any caller can reassign them at
     * runtime and every reader sees the new value.
     */
    object ReminderType {
        var TYPE_REMINDER = 1
        var TYPE_REMEMBER = 4
        var TYPE_COUNTDOWN = 5
        var TYPE_PAST_TIME = 6
        var TYPE_ANALYTICAL_PLANE_TICKET = 7
        var TYPE_ANALYTICAL_CREDIT_CARD = 8
        var TYPE_ANALYTICAL_TRAIN = 9
        var TYPE_ANALYTICAL_HEALTH_CHECK = 10
        var TYPE_ANALYTICAL_HOTEL = 11
    }
}
