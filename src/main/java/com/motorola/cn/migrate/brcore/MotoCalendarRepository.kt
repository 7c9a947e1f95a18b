/*
 * Copies a calendar app's reminders and birthdays into a local database for backup, and writes
 * them back into the calendar provider on restore. For backup, getCalendarDBFiles reads the
 * provider's event and birthday rows into the local database through the two DAOs. It then passes
 * the database file and its -shm and -wal companions to a callback. For restore,
 * restoreCalendarDBFile reads every stored row, turns each one not yet flagged isApplied into
 * ContentValues and inserts it into the provider, then flags the row as applied. isUserCanceled is
 * shared by all four row loops, and each loop checks it before every row.
 */
package com.motorola.cn.migrate.brcore

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.motorola.cn.migrate.brcore.calendar.MotoBirthdayDao
import com.motorola.cn.migrate.brcore.calendar.MotoBirthdayItem
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarDB
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarUtils
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarUtils.Birthday
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarUtils.MotoReminder
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarUtils.ReminderType
import com.motorola.cn.migrate.brcore.calendar.MotoReminderDao
import com.motorola.cn.migrate.brcore.calendar.MotoReminderItem
import com.motorola.cn.migrate.universal.DMLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the local calendar database for one Application and moves rows between it and the calendar
 * provider in both directions.
 */
class MotoCalendarRepository(private val app: Application) {

    /**
     * A single database instance is opened at construction time, and both DAOs below come from it,
     * so backup and restore work on the same store.
     */
    private val db = MotoCalendarDB.getDatabase(app)
    val reminderDao = db.reminderDao()
    val birthdayDao = db.birthdayDao()

    /**
     * This flag is never reset inside this class. Once it is set, every later loop stops at its
     * next row until the flag is cleared from outside. Rows handled before the stop stay inserted
     * or flagged.
     */
    var isUserCanceled = false

    /**
     * Runs on the IO dispatcher. It fills the local database only when the caller passes
     * receiverPreload and the calendar permission is granted. The callback receives the three
     * database file paths either way.
     */
    suspend fun getCalendarDBFiles(
        receiverPreload: Boolean,
        fileCallback: suspend (filePath:String) -> Unit
    ) = withContext(Dispatchers.IO) {
        // Both conditions must hold for the load to run. In every other case only the warning is
        // logged, and the file paths are still reported below.
        if (ActivityCompat.checkSelfPermission(app,
                "com.motorola.cn.calendar.permission.ACCESS_CALENDAR") ==
                PackageManager.PERMISSION_GRANTED && receiverPreload) {
                loadMotoCalendar()
        }  else {
            CoreLog.w(TAG, "Dose not have permission : com.motorola.cn.calendar.permission.ACCESS_CALENDAR")
        }
        // The callback is called three times, in this order: the main file, then -shm, then -wal.
        // No check is made that these files exist.
        with(app.getDatabasePath("moto_calendar_db_file")) {
            fileCallback(absolutePath)
            // The -shm and -wal files belong to SQLite write-ahead logging. Writes not yet
            // checkpointed into the main file may still sit in them, so they travel with it.
            fileCallback("$absolutePath-shm")
            fileCallback("$absolutePath-wal")
        }
    }

    /**
     * Queries the provider's event and birthday tables with no selection and inserts one local
     * item per row. If a query returns a null cursor, that table is skipped without a log.
     */
    private suspend fun loadMotoCalendar() {
        app.contentResolver.query(
            MotoCalendarUtils.EVENT_URI,
            MotoReminder.PROJECTION,
            null, null, null
        )?.let {
            // Each reminder column is read by the fixed positions in MotoReminder, so these reads
            // line up only when the cursor's columns follow MotoReminder.PROJECTION in order.
            while (it.moveToNext()) {
                // The flag is checked before the row is read. A cancel therefore leaves every
                // earlier row already inserted, while the current row is not built.
                if (isUserCanceled) {
                    DMLog.d(TAG, "Loading canceled")
                    break
                }
                val item = MotoReminderItem(
                    title = it.getString(MotoReminder.IDX_TITLE),
                    startDate = it.getLong(MotoReminder.IDX_START_DATE),
                    dayOfMonth = it.getInt(MotoReminder.IDX_DAY_OF_MONTH),
                    hasAlarm = it.getInt(MotoReminder.IDX_HAS_ALARM),
                    desc = it.getString(MotoReminder.IDX_DESCRIPTION),
                    otherDesc = it.getString(MotoReminder.IDX_OTHER_DESC),
                    cardReminders = it.getInt(MotoReminder.IDX_CARD_REMINDERS),
                    alarmTime = it.getInt(MotoReminder.IDX_ALARM_TIME),
                    alarmType = it.getInt(MotoReminder.IDX_ALARM_TYPE),
                    type = it.getInt(MotoReminder.IDX_TYPE),
                    skipCount = it.getInt(MotoReminder.IDX_SKIP_COUNT),
                    flightId = it.getString(MotoReminder.IDX_FLIGHT_ID),
                    fromLocation = it.getString(MotoReminder.IDX_FROM_LOCATION),
                    toLocation = it.getString(MotoReminder.IDX_TO_LOCATION),
                    state = it.getInt(MotoReminder.IDX_STATE),
                    nextAlarmTime = it.getLong(MotoReminder.IDX_NEXT_ALARM_TIME),
                    org = it.getInt(MotoReminder.IDX_ORG),
                    alertType = it.getInt(MotoReminder.IDX_ALERT_TYPE),
                    tag = it.getString(MotoReminder.IDX_TAG),
                    data1 = it.getString(MotoReminder.IDX_DATA_1),
                    data2 = it.getString(MotoReminder.IDX_DATA_2),
                    data3 = it.getString(MotoReminder.IDX_DATA_3),
                    data4 = it.getString(MotoReminder.IDX_DATA_4),
                    data5 = it.getString(MotoReminder.IDX_DATA_5)
                )
                // Inserts happen one at a time inside the loop. There is no batching, so the
                // database changes row by row as the cursor advances.
                reminderDao.insertItem(item)
            }
            // The close sits after the loop, so it also runs when the loop ends through the cancel
            // break.
            it.close()
        }

        // The birthday query runs even after a cancel in the reminder loop. Because the flag is
        // still set, this loop then breaks on its first row.
        app.contentResolver.query(
            Birthday.CONTENT_URI,
            Birthday.PROJECTION,
            null, null, null
        )?.let {
            // Unlike the reminder loop, every birthday column is read as a string, including dates
            // and flags.
            while (it.moveToNext()) {
                if (isUserCanceled) {
                    DMLog.d(TAG, "Loading canceled")
                    break
                }
                val item = MotoBirthdayItem(
                    name = it.getString(Birthday.IDX_NAME),
                    reminders = it.getString(Birthday.IDX_BIRTH_REMINDERS),
                    isLunar = it.getString(Birthday.IDX_IS_LUNAR),
                    ignoreYear = it.getString(Birthday.IDX_IGNORE_YEAR),
                    hasAlarm = it.getString(Birthday.IDX_HAS_ALARM),
                    note = it.getString(Birthday.IDX_NOTE),
                    sex = it.getString(Birthday.IDX_SEX),
                    year = it.getString(Birthday.IDX_YEAR),
                    month = it.getString(Birthday.IDX_MONTH),
                    day = it.getString(Birthday.IDX_DAY),
                    isImported = it.getString(Birthday.IDX_IS_IMPORTED),
                    isDelete = it.getString(Birthday.IDX_IS_DELETE),
                    isLeapMonth = it.getString(Birthday.IDX_IS_LEAP_MONTH),
                    alertTime = it.getString(Birthday.IDX_ALERT_TIME),
                    alertType = it.getString(Birthday.IDX_ALERT_TYPE),
                    phoneNum = it.getString(Birthday.IDX_PHONE_NUM),
                    isSysAvatar = it.getString(Birthday.IDX_IS_SYS_AVATAR),
                    nextAlertTime = it.getString(Birthday.IDX_NEXT_ALARM_TIME),
                    data1 = it.getString(Birthday.IDX_DATA1),
                    data2 = it.getString(Birthday.IDX_DATA2),
                    data3 = it.getString(Birthday.IDX_DATA3),
                    data4 = it.getString(Birthday.IDX_DATA4),
                    data5 = it.getString(Birthday.IDX_DATA5)
                )
                birthdayDao.insertItem(item)
            }
            it.close()
        }
    }

    /**
     * The permission check runs before the switch to the IO dispatcher. Without the permission,
     * nothing is read and the method just returns.
     */
    suspend fun restoreCalendarDBFile() {
        if (MotoCalendarUtils.hasMotoCalendarPermission(app).not()) {
            CoreLog.e(TAG, "Doesn't have Calendar permission...")
            return
        }
        withContext(Dispatchers.IO) {
            val resolver = app.contentResolver
            // Reminders are restored before birthdays. An exception from either is logged and
            // absorbed, so a failure in restoreReminder also skips all birthdays, and the caller
            // sees a normal return.
            try {
                restoreReminder(resolver)
                restoreBirthday(resolver)
            } catch (e: Throwable) {
                CoreLog.e(TAG, "Restore Moto Calendar failure : ${e.message}")
            }
        }
    }

    /**
     * Reads every stored reminder and inserts each unapplied row into the provider URI chosen by
     * its type. Each row is flagged as applied afterwards, so a second run picks up only the rows
     * still left.
     */
    private suspend fun restoreReminder(resolver: ContentResolver) {
        val cursor = reminderDao.completeQueryAll()
        CoreLog.d(TAG, "Get ${cursor.count} reminder")
        // One ContentValues is reused for all rows and cleared at the start of each. Without the
        // clear, a row with a null flight_id would carry the previous row's flight_id into its
        // insert.
        val contentValues = ContentValues()
        // Only isApplied is looked up by name. Every other column comes from the fixed companion
        // indexes.
        val isAppliedIdx = cursor.getColumnIndex("isApplied")
        while (cursor.moveToNext()) {
            if (isUserCanceled) {
                DMLog.e(TAG, "User canceled restore")
                break
            }
            // Rows flagged by an earlier, partly finished run are passed over, which lets a
            // canceled restore resume where it stopped.
            if (cursor.getInt(isAppliedIdx) == 1) {
                continue
            }
            contentValues.clear()
            val rowID = cursor.getInt(ROW_ID)
            // A null column is left out of the insert instead of being written as an explicit
            // null. Every value that is present is passed as a string, whatever its stored type.
            val title = if (cursor.isNull(TITLE)) null else cursor.getString(TITLE)
            title?.let { contentValues.put("Title", it) }
            val startDate = if (cursor.isNull(START_DATE)) null else cursor.getString(START_DATE)
            startDate?.let { contentValues.put("StartDate", it) }
            val dayOfMonth = if (cursor.isNull(DAY_OF_MONTH)) null else cursor.getString(DAY_OF_MONTH)
            dayOfMonth?.let { contentValues.put("DayOfMonth", it) }
            val hasAlarm = if (cursor.isNull(HAS_ALARM)) null else cursor.getString(HAS_ALARM)
            hasAlarm?.let { contentValues.put("HasAlarm", it) }
            val description = if (cursor.isNull(DESC)) null else cursor.getString(DESC)
            description?.let { contentValues.put("Description", it) }
            val otherDescription = if (cursor.isNull(OTHER_DESC)) null else cursor.getString(OTHER_DESC)
            otherDescription?.let { contentValues.put("OtherDescription", it) }
            val cardReminders = if (cursor.isNull(CARD_REMINDER)) null else cursor.getString(CARD_REMINDER)
            cardReminders?.let { contentValues.put("card_reminders", it) }
            val alarmTime = if (cursor.isNull(ALARM_TIME)) null else cursor.getString(ALARM_TIME)
            alarmTime?.let { contentValues.put("alarm_time", it) }
            val alarmType = if (cursor.isNull(ALARM_TYPE)) null else cursor.getString(ALARM_TYPE)
            alarmType?.let { contentValues.put("alarm_type", it) }
            val type = if (cursor.isNull(TYPE)) null else cursor.getString(TYPE)
            type?.let { contentValues.put("type", it) }
            val skipCount = if (cursor.isNull(SKIP_COUNT)) null else cursor.getString(SKIP_COUNT)
            skipCount?.let { contentValues.put("SkipCount", it) }
            val flightId = if (cursor.isNull(FLIGHT_ID)) null else cursor.getString(FLIGHT_ID)
            flightId?.let { contentValues.put("flight_id", it) }
            val fromLocation = if (cursor.isNull(FROM_LOCATION)) null else cursor.getString(FROM_LOCATION)
            fromLocation?.let { contentValues.put("from_location", it) }
            val toLocation = if (cursor.isNull(TO_LOCATION)) null else cursor.getString(TO_LOCATION)
            toLocation?.let { contentValues.put("to_location", it) }
            val state = if (cursor.isNull(STATE)) null else cursor.getString(STATE)
            state?.let { contentValues.put("state", it) }
            val nextAlarmTime = if (cursor.isNull(NEXT_ALARM_TIME)) null else cursor.getString(NEXT_ALARM_TIME)
            nextAlarmTime?.let { contentValues.put("next_alarm_time", it) }
            val org = if (cursor.isNull(ORG)) null else cursor.getString(ORG)
            org?.let { contentValues.put("org", it) }
            val alertType = if (cursor.isNull(ALERT_TYPE)) null else cursor.getString(ALERT_TYPE)
            alertType?.let { contentValues.put("alert_type", it) }
            val reminderTag = if (cursor.isNull(REMINDER_TAG)) null else cursor.getString(REMINDER_TAG)
            reminderTag?.let { contentValues.put("tag", it) }
            val data1 = if (cursor.isNull(DATA1)) null else cursor.getString(DATA1)
            data1?.let { contentValues.put("data1", it) }
            val data2 = if (cursor.isNull(DATA2)) null else cursor.getString(DATA2)
            data2?.let { contentValues.put("data2", it) }
            val data3 = if (cursor.isNull(DATA3)) null else cursor.getString(DATA3)
            data3?.let { contentValues.put("data3", it) }
            val data4 = if (cursor.isNull(DATA4)) null else cursor.getString(DATA4)
            data4?.let { contentValues.put("data4", it) }
            val data5 = if (cursor.isNull(DATA5)) null else cursor.getString(DATA5)
            data5?.let { contentValues.put("data5", it) }

            // The type column is read again as an int to pick the target URI. For example, a row
            // whose type equals ReminderType.TYPE_COUNTDOWN is inserted at COUNT_DOWN_URI. A type
            // not listed here is only logged.
            when (cursor.getInt(TYPE)) {
                ReminderType.TYPE_REMINDER ->
                    resolver.insert(MotoCalendarUtils.REMINDER_URI, contentValues)
                ReminderType.TYPE_ANALYTICAL_HEALTH_CHECK ->
                    resolver.insert(MotoCalendarUtils.HEALTH_CHECK_URI, contentValues)
                ReminderType.TYPE_ANALYTICAL_CREDIT_CARD ->
                    resolver.insert(MotoCalendarUtils.CREDIT_CARD_URI, contentValues)
                ReminderType.TYPE_COUNTDOWN ->
                    resolver.insert(MotoCalendarUtils.COUNT_DOWN_URI, contentValues)
                ReminderType.TYPE_PAST_TIME ->
                    resolver.insert(MotoCalendarUtils.PAST_TIME_URI, contentValues)
                ReminderType.TYPE_REMEMBER ->
                    resolver.insert(MotoCalendarUtils.REMEMBER_URI, contentValues)
                ReminderType.TYPE_ANALYTICAL_PLANE_TICKET ->
                    resolver.insert(MotoCalendarUtils.PLAIN_TICKETS_URI, contentValues)
                ReminderType.TYPE_ANALYTICAL_TRAIN ->
                    resolver.insert(MotoCalendarUtils.TRAIN_URI, contentValues)
                ReminderType.TYPE_ANALYTICAL_HOTEL ->
                    resolver.insert(MotoCalendarUtils.HOTEL_URI, contentValues)
                else ->
                    CoreLog.d(TAG, "Not applied type : ${cursor.getInt(TYPE)}")
            }
            // The flag is set whether or not a URI matched and regardless of what insert returned.
            // A row with an unknown type is therefore not tried again on a later run.
            val pojo = AppliedStatePOJO(rowID, true)
            reminderDao.updateApplyState(pojo)
        }
        cursor.close()
    }

    /**
     * Follows the same loop as restoreReminder, with the same skip, clear, cancel and flag steps.
     * Every birthday row goes to the single Birthday.CONTENT_URI.
     */
    private suspend fun restoreBirthday(resolver: ContentResolver) {
        val cursor = birthdayDao.completeQueryAll()
        CoreLog.d(TAG, "Get ${cursor.count} birthday")
        val contentValues = ContentValues()
        val isAppliedIdx = cursor.getColumnIndex("isApplied")
        while (cursor.moveToNext()) {
            if (isUserCanceled) {
                DMLog.e(TAG, "User canceled restore")
                break
            }
            if (cursor.getInt(isAppliedIdx) == 1) {
                continue
            }
            contentValues.clear()
            // The row id is read from position 0 and used only to mark this local row as applied
            // after the insert.
            val rowID = cursor.getInt(IDX_ROW_ID)
            val name = if (cursor.isNull(IDX_NAME)) null else cursor.getString(IDX_NAME)
            name?.let { contentValues.put("Name", it) }
            val reminders = if (cursor.isNull(IDX_REMINDERS)) null else cursor.getString(IDX_REMINDERS)
            reminders?.let { contentValues.put("birthday_reminders", it) }
            val isLunar = if (cursor.isNull(IDX_IS_LUNAR)) null else cursor.getString(IDX_IS_LUNAR)
            isLunar?.let { contentValues.put("IsLunar", it) }
            val ignoreYear = if (cursor.isNull(IDX_IGNORE_YEAR)) null else cursor.getString(IDX_IGNORE_YEAR)
            ignoreYear?.let { contentValues.put("ignoreYear", it) }
            val hasAlarm = if (cursor.isNull(IDX_HAS_ALARM)) null else cursor.getString(IDX_HAS_ALARM)
            hasAlarm?.let { contentValues.put("HasAlarm", it) }
            val note = if (cursor.isNull(IDX_NOTE)) null else cursor.getString(IDX_NOTE)
            note?.let { contentValues.put("note", it) }
            val sex = if (cursor.isNull(IDX_SEX)) null else cursor.getString(IDX_SEX)
            sex?.let { contentValues.put("sex", it) }
            val year = if (cursor.isNull(IDX_YEAR)) null else cursor.getString(IDX_YEAR)
            year?.let { contentValues.put("year", it) }
            val month = if (cursor.isNull(IDX_MONTH)) null else cursor.getString(IDX_MONTH)
            month?.let { contentValues.put("month", it) }
            val day = if (cursor.isNull(IDX_DAY)) null else cursor.getString(IDX_DAY)
            day?.let { contentValues.put("day", it) }
            // The value at IDX_IS_IMPORTANT is written under the provider key is_imported, and the
            // value at IDX_NEXT_ALERT_TIME is written under next_alarm_time further down.
            val isImported = if (cursor.isNull(IDX_IS_IMPORTANT)) null else cursor.getString(IDX_IS_IMPORTANT)
            isImported?.let { contentValues.put("is_imported", it) }
            val isDeleted = if (cursor.isNull(IDX_IS_DELETE)) null else cursor.getString(IDX_IS_DELETE)
            isDeleted?.let { contentValues.put("is_deleted", it) }
            val isLeapMonth = if (cursor.isNull(IDX_IS_LEAP_MONTH)) null else cursor.getString(IDX_IS_LEAP_MONTH)
            isLeapMonth?.let { contentValues.put("is_leap_month", it) }
            val alertTime = if (cursor.isNull(IDX_ALERT_TIME)) null else cursor.getString(IDX_ALERT_TIME)
            alertTime?.let { contentValues.put("AlertTime", it) }
            val alertType = if (cursor.isNull(IDX_ALERT_TYPE)) null else cursor.getString(IDX_ALERT_TYPE)
            alertType?.let { contentValues.put("AlertType", it) }
            val phoneNum = if (cursor.isNull(IDX_PHONE_NUM)) null else cursor.getString(IDX_PHONE_NUM)
            phoneNum?.let { contentValues.put("PhoneNum", it) }
            val isSysAvatar = if (cursor.isNull(IDX_IS_SYS_AVATAR)) null else cursor.getString(IDX_IS_SYS_AVATAR)
            isSysAvatar?.let { contentValues.put("is_system_headicon", it) }
            val nextAlertTime = if (cursor.isNull(IDX_NEXT_ALERT_TIME)) null else cursor.getString(IDX_NEXT_ALERT_TIME)
            nextAlertTime?.let { contentValues.put("next_alarm_time", it) }
            val data1 = if (cursor.isNull(IDX_D1)) null else cursor.getString(IDX_D1)
            data1?.let { contentValues.put("data1", it) }
            val data2 = if (cursor.isNull(IDX_D2)) null else cursor.getString(IDX_D2)
            data2?.let { contentValues.put("data2", it) }
            val data3 = if (cursor.isNull(IDX_D3)) null else cursor.getString(IDX_D3)
            data3?.let { contentValues.put("data3", it) }
            val data4 = if (cursor.isNull(IDX_D4)) null else cursor.getString(IDX_D4)
            data4?.let { contentValues.put("data4", it) }
            val data5 = if (cursor.isNull(IDX_D5)) null else cursor.getString(IDX_D5)
            data5?.let { contentValues.put("data5", it) }

            resolver.insert(Birthday.CONTENT_URI, contentValues)
            // The row is flagged after every insert attempt that does not throw. If insert throws,
            // the row stays unflagged and is tried again on the next run.
            val pojo = AppliedStatePOJO(rowID, true)
            birthdayDao.updateApplyState(pojo)
        }
        cursor.close()
    }

    /**
     * The two index groups below describe the column order of the cursors returned by
     * completeQueryAll. They are separate from the MotoReminder and Birthday indexes used when
     * reading the provider.
     */
    companion object {
        const val TAG = "MotoCalendarRepo"

        // Sequential column indexes of the stored reminder rows
        var reminderIota = 0
        /**
         * The values come from evaluating the counter in declaration order: ROW_ID is 0, TYPE is
         * 10 and DATA5 is 24, which leaves reminderIota at 25. Adding or moving a line here shifts
         * every index after it.
         */
        val ROW_ID = reminderIota++
        val TITLE = reminderIota++
        val START_DATE = reminderIota++
        val DAY_OF_MONTH = reminderIota++
        val HAS_ALARM = reminderIota++
        val DESC = reminderIota++
        val OTHER_DESC = reminderIota++
        val CARD_REMINDER = reminderIota++
        val ALARM_TIME = reminderIota++
        val ALARM_TYPE = reminderIota++
        val TYPE = reminderIota++
        val SKIP_COUNT = reminderIota++
        val FLIGHT_ID = reminderIota++
        val FROM_LOCATION = reminderIota++
        val TO_LOCATION = reminderIota++
        val STATE = reminderIota++
        val NEXT_ALARM_TIME = reminderIota++
        val ORG = reminderIota++
        val ALERT_TYPE = reminderIota++
        val REMINDER_TAG = reminderIota++
        val DATA1 = reminderIota++
        val DATA2 = reminderIota++
        val DATA3 = reminderIota++
        val DATA4 = reminderIota++
        val DATA5 = reminderIota++

        // Sequential column indexes of the stored birthday rows
        var birthdayIota = 0
        /**
         * The same counter scheme starts again from 0: IDX_ROW_ID is 0, IDX_DAY is 10 and IDX_D5
         * is 23, which leaves birthdayIota at 24. These positions must match the birthday cursor's
         * column order.
         */
        val IDX_ROW_ID = birthdayIota++
        val IDX_NAME = birthdayIota++
        val IDX_REMINDERS = birthdayIota++
        val IDX_IS_LUNAR = birthdayIota++
        val IDX_IGNORE_YEAR = birthdayIota++
        val IDX_HAS_ALARM = birthdayIota++
        val IDX_NOTE = birthdayIota++
        val IDX_SEX = birthdayIota++
        val IDX_YEAR = birthdayIota++
        val IDX_MONTH = birthdayIota++
        val IDX_DAY = birthdayIota++
        val IDX_IS_IMPORTANT = birthdayIota++
        val IDX_IS_DELETE = birthdayIota++
        val IDX_IS_LEAP_MONTH = birthdayIota++
        val IDX_ALERT_TIME = birthdayIota++
        val IDX_ALERT_TYPE = birthdayIota++
        val IDX_PHONE_NUM = birthdayIota++
        val IDX_IS_SYS_AVATAR = birthdayIota++
        val IDX_NEXT_ALERT_TIME = birthdayIota++
        val IDX_D1 = birthdayIota++
        val IDX_D2 = birthdayIota++
        val IDX_D3 = birthdayIota++
        val IDX_D4 = birthdayIota++
        val IDX_D5 = birthdayIota++

    }
}
