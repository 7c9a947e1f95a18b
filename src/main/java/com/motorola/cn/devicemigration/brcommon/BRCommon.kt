/*
 * Holds the shared names and versions for the backup and restore databases, and finds or creates
 * the calendar that restored events go into. checkoutDefaultCalendar scans the device calendars
 * and returns the id of the first one that fits the build. On PRC builds that is a PC Sync local
 * calendar, and elsewhere it is a primary Google calendar. When no calendar fits, or there are
 * none, it calls initDefaultCalendar. That method inserts a local calendar through the sync
 * adapter URI built by asSyncAdapter and returns the new row id.
 */
package com.motorola.cn.devicemigration.brcommon

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract
import androidx.annotation.RequiresPermission
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import java.time.ZoneId

object BRCommon {
    const val TAG = "BRCommon"

    const val CONTACT_DB_FILE_NAME = "contact_db_file"
    const val CONTACT_ENTITY_TABLE_NAME = "contact_entity_table"
    const val IOS_CONTACT_TABLE_NAME = "contact"
    const val IOS_CONTACT_DB_FILE_NAME = "ios_contact"
    const val CONTACT_DB_VER = 2
    const val IOS_CONTACT_DB_VER = 1
    /**
     * Matches the storage root of a user id from 1 to 9999, because the id must start with 1-9 and
     * have at most four digits. For example, /storage/emulated/10/ matches, while
     * /storage/emulated/0/ and /storage/emulated/12345/ do not. The expanded form also needs at
     * least one character after the slash.
     */
    const val CLONE_SD_ROOT = "^/storage/emulated/[1-9][0-9]{0,3}/"
    const val CLONE_SD_ROOT_EXPANDED = "^/storage/emulated/[1-9][0-9]{0,3}/.+"
    /**
     * These are the suffixes SQLite gives the write-ahead log and shared-memory files kept beside
     * a database file in WAL mode.
     */
    const val WAL = "-wal"
    const val SHM = "-shm"

    const val SMS_DATA_DB_FILE_NAME = "sms_db_file"
    const val SMS_DATA_TABLE_NAME = "sms_data_table"
    const val IOS_MESSAGE_DB_FILE = "ios_message"
    const val IOS_MESSAGE_TABLE_NAME = "message"
    const val SMS_DATA_DB_VER = 2
    const val IOS_MESSAGE_DB_VER = 1

    const val CALL_LOGS_DB_FILE_NAME = "call_logs_db_file"
    const val CALL_LOGS_TABLE_NAME = "call_logs_table"
    const val CALL_LOGS_DB_VER = 1
    const val IOS_CALENDAR_DB_FILE = "ios_calendar"
    const val IOS_CALENDAR_TABLE_NAME = "event"
    const val IOS_CALENDAR_DB_VER = 1

    const val IOS_ALARM_DB_FILE = "ios_alarm"
    const val IOS_ALARM_TABLE_NAME = "alarm"
    const val IOS_ALARM_DB_VER = 1

    const val IOS_BOOKMARKS_DB_FILE = "ios_bookmarks"
    const val IOS_BOOKMARKS_TABLE_NAME = "bookmarks"
    const val IOS_BOOKMARKS_DB_VER = 1

    const val MOTO_PHONE = "Motorola"
    const val PC_SYNC_NAME = "PC Sync"
    /**
     * These values are written into the calendar that initDefaultCalendar creates.
     */
    const val CALENDAR_SYNC_EVENTS = "1"
    const val CALENDAR_COLOR = "-9215145"
    const val CALENDAR_ACCESS_LVL = "700"
    const val GOOGLE_TYPE = "com.google"

    // Calendar Database definition
    const val CALENDAR_DB_FILE_NAME = "calendar_db_file"
    const val ANDROID_CALENDAR_TABLE_NAME = "android_calendar_table"
    /**
     * Used as the Room version of AndroidCalendarDB, which drops and recreates its tables when
     * this number changes.
     */
    const val CALENDAR_DB_VER = 1
    const val ATTENDEE_TABLE_NAME = "calendar_attendee_table"
    const val EVENT_TABLE_NAME = "calendar_event_table"
    const val REMINDER_TABLE_NAME = "calendar_reminder_table"

    /**
     * Returns the calendar id to restore into, or null when the insert gives no URI. Permission
     * lint is suppressed here, so callers must already hold the calendar permissions.
     */
    @SuppressLint("MissingPermission")
    fun checkoutDefaultCalendar(resolver: ContentResolver, isMotoDevice: Boolean): Long? {
        var defaultId: Long? = null
        // Filter Conditions
        val selectClause: String? = null
        val selectArgs: Array<String>? = null
        // These are column indexes into DEF_ACCOUNT_PROJECTION, and every read below is by
        // position, so they must follow that projection's column order.
        val defPosition = 0
        val typePosition = 1
        val primePosition = 2
        val finalPosition = 3

        // Check Accounts
        val queryA = resolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            CalendarUtils.Calendar.DEF_ACCOUNT_PROJECTION,
            selectClause,
            selectArgs,
            null)

        // Check Accounts
        queryA?.use {
            // With a null cursor this whole block is skipped, and the method returns null without
            // creating a calendar.
            if (it.count > 0) {
                var currentDefID: Long? = null
                var found = false
                var defaultAccountType: String? = null

                // The loop stops at the first matching row, so currentDefID and defaultAccountType
                // keep that row's values; if no row matches, they hold the last row's values and
                // are not used.
                while (!found && it.moveToNext()) {
                    val defType = it.getString(typePosition)
                    defaultAccountType = it.getString(primePosition)
                    val defPrimary = it.getInt(finalPosition)
                    // The id column is read as an Int and widened to Long.
                    currentDefID = it.getInt(defPosition).toLong()
                    // On PRC builds a row matches when column 1 equals PC Sync and its account
                    // type is local; elsewhere only a Google account row whose column 3 equals 1
                    // matches.
                    found = if (SystemUtils.isMotoPRC())
                        (defType == PC_SYNC_NAME && defaultAccountType == CalendarContract.ACCOUNT_TYPE_LOCAL)
                    else
                        (defaultAccountType == GOOGLE_TYPE && defPrimary == 1)
                    // If Account exists abort
                }
                defaultId = if (!found){
                    initDefaultCalendar(resolver, isMotoDevice)
                } else {
                    DMLog.d(TAG, "Use existing account: $currentDefID, Type: $defaultAccountType")
                    currentDefID
                }
            } else {
                // No account, initialize default Account
                defaultId = initDefaultCalendar(resolver, isMotoDevice)
            }
        }
        queryA?.close()
        return defaultId
    }

    // initialize default Calendar if no accounts found
    @RequiresPermission(allOf = [Manifest.permission.WRITE_CALENDAR])
    private fun initDefaultCalendar(resolver: ContentResolver, isMotoDevice: Boolean): Long? {
        var defaultId: Long? = null
        CommLog.w("CalendarRepo", "Moto Mover init default Calendar account")

        val values = ContentValues()
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, getAccountName())
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, getDisplayName(isMotoDevice))
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, PC_SYNC_NAME)
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, CALENDAR_COLOR)
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CALENDAR_ACCESS_LVL)
        values.put(CalendarContract.Calendars.SYNC_EVENTS, CALENDAR_SYNC_EVENTS)
        // The calendar's time zone is the device's default zone id, such as Asia/Shanghai.
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, ZoneId.systemDefault().toString())
        // Calendars can only be inserted by a sync adapter, so the insert goes through a URI
        // marked as one.
        val updateUri = asSyncAdapter()
        DMLog.d(TAG, "URI: $updateUri")
        val resAccount = resolver.insert(updateUri, values)
        // The new row id is the URI's last segment, so .../calendars/7 gives 7; a null insert
        // result leaves the id null.
        resAccount?.lastPathSegment?.let {
            defaultId = it.toLong()
        }
        return defaultId
    }

    private fun getAccountName(): String {
        return if (SystemUtils.isMotoPRC()) PC_SYNC_NAME
        else MOTO_PHONE
    }
    private fun getDisplayName(isMotoDevice: Boolean): String {
        return if (SystemUtils.isMotoPRC()) PC_SYNC_NAME else PC_SYNC_NAME
    }

    /**
     * The provider needs the account name and type on sync adapter URIs, and these match the
     * values inserted in initDefaultCalendar.
     */
    private fun asSyncAdapter(): Uri {
        return CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, getAccountName())
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
    }
}
