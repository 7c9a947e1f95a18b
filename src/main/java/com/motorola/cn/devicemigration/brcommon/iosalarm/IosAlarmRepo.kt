/*
 * Reads an iOS backup's alarm property list from the app's external cache, turns each alarm entry
 * into an IosAlarmItem stored through IosAlarmDao, and later replays the stored alarms onto the
 * device. writeListToDatabase must run before restoreAlarms, because restore reads only the rows
 * the parse step inserted. Restore either bulk-inserts all alarms into a device clock content
 * provider or fires one ACTION_SET_ALARM intent per alarm. It then marks the handled ids as
 * applied and publishes databaseSize and the handled count through fileSize and fileCount. All
 * file, database and provider work runs on Dispatchers.IO.
 */
package com.motorola.cn.devicemigration.brcommon.iosalarm

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.AlarmClock
import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dd.plist.PropertyListParser
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay

class IosAlarmRepo(val app: Application) {

    companion object {
        const val TAG = "IosAlarms"
        const val KEY_RINGTONE = "ringtone"
        const val KEY_IS_NEED_SNOOZE = "isNeedSnooze"
        const val KEY_SNOOZE_MINUTE = "snoozeMinute"
        const val KEY_VIBRATE = "vibrate"
        const val KEY_ENABLE = "enable"
        const val KEY_HOUR = "hour"
        const val KEY_MINUTE = "minute"
        const val KEY_LABEL = "label"
        const val KEY_REPEAT_SCHEDULE = "repeatSchedule"
        const val PATH =
                "/DATA/HomeDomain/Library/Preferences/com.apple.mobiletimerd.plist"
    }

    /**
     * Taken once per repository instance; every parse and restore call below reads and writes
     * through this DAO.
     */
    val iosAlarmDao: IosAlarmDao = IosAlarmDB.getDatabase(app).iosAlarmDao()

    /**
     * fileSize and fileCount are reset to zero by each parse and set only after a restore
     * succeeds, so they report restored data rather than parsed data.
     */
    var fileSize = 0L
    var fileCount = 0
    /**
     * Holds the byte length of the source plist, not of the database; it is copied into fileSize
     * on restore.
     */
    var databaseSize = 0L
    var isUserCanceled = false

    suspend fun writeListToDatabase() {
        withContext(Dispatchers.IO) {
            // Clearing the table first makes a rerun replace earlier rows instead of adding
            // duplicates, even when the plist is missing or fails to parse.
            iosAlarmDao.deleteAll()
            fileSize = 0L
            fileCount = 0
            val fileName = app.externalCacheDir!!.absolutePath + PATH
            val file = File(fileName)
            if (file.exists()) {
                try {
                    // A malformed plist, or any failed cast inside loadAlarms, throws here and is
                    // only logged below, leaving the table empty.
                    val obj = PropertyListParser.parse(fileName)
                    if (obj is NSDictionary) {
                        val alarms = loadAlarms(obj)
                        if (alarms.isNotEmpty()) {
                            iosAlarmDao.insert(alarms)
                            // Set only when at least one alarm was parsed; otherwise the previous
                            // value is kept.
                            databaseSize = file.length()
                        }
                    }
                } catch (e: Exception) {
                    CommLog.d(TAG, "parse ios alarm list failed, exception = $e")
                }
            }
        }
    }

    /**
     * Both arrays sit under a nested dictionary that is also keyed MTAlarms. Clock alarms are
     * added before sleep alarms, which fixes the list order. If the nested dictionary is missing,
     * the hard cast throws to writeListToDatabase.
     */
    private fun loadAlarms(dic: NSDictionary): List<IosAlarmItem> {
        val list = ArrayList<IosAlarmItem>()
        val root = dic["MTAlarms"] as NSDictionary
        // Clock
        val mtAlarms = root["MTAlarms"] as? NSArray
        if (mtAlarms != null && mtAlarms.count() > 0) {
            for (obj in mtAlarms.array) {
                val nsDic = obj as NSDictionary
                // Entries without a $MTAlarm dictionary are skipped silently rather than failing
                // the whole parse.
                if (nsDic.containsKey("\$MTAlarm")) {
                    val alarm = nsDic["\$MTAlarm"] as NSDictionary
                    val alarmItem = createIosAlarmItem(alarm, false)
                    if (alarmItem != null) {
                        CommLog.d(TAG, "MTAlarm: $alarmItem")
                        list.add(alarmItem)
                    }
                }
            }
        }
        // Sleep
        val sleepAlarms = root["MTSleepAlarms"] as? NSArray
        if (sleepAlarms != null && sleepAlarms.count() > 0) {
            for (obj in sleepAlarms.array) {
                val nsDic = obj as NSDictionary
                if (nsDic.containsKey("\$MTAlarm")) {
                    val alarm = nsDic["\$MTAlarm"] as NSDictionary
                    // Passing true marks a sleep alarm, which changes the default label and keeps
                    // the ringtone null.
                    val alarmItem = createIosAlarmItem(alarm, true)
                    if (alarmItem != null) {
                        CommLog.d(TAG, "MTSleepAlarms : $alarmItem")
                        list.add(alarmItem)
                    }
                }
            }
        }
        return list
    }

    /**
     * Returns null only when the hour or the minute is absent. Other missing keys take defaults:
     * disabled, empty label (or the wake-up string for sleep alarms), repeat mask 0, and snooze
     * allowed. MTAlarmSound and its $MTSound entry are required, and their casts throw if they are
     * absent.
     */
    private fun createIosAlarmItem(nsd: NSDictionary, isWake: Boolean): IosAlarmItem? {
        var ringtone: String? = null
        if (nsd["MTAlarmHour"] != null && nsd["MTAlarmMinute"] != null) {
            val hour = (nsd["MTAlarmHour"] as NSObject).toJavaObject(Int::class.java)
            val minute = (nsd["MTAlarmMinute"] as NSObject).toJavaObject(Int::class.java)
            val enable =
                    if (nsd["MTAlarmEnabled"] == null) {
                        false
                    } else {
                        (nsd["MTAlarmEnabled"] as NSObject).toJavaObject(Boolean::class.java)
                    }
            val label =
                    if (nsd["MTAlarmTitle"] == null) {
                        if (isWake) app.getString(R.string.wakeup_alarm) else ""
                    } else {
                        (nsd["MTAlarmTitle"] as NSObject).toJavaObject(String::class.java)
                    }
            val repeatSchedule =
                    if (nsd["MTAlarmRepeatSchedule"] == null) {
                        0
                    } else {
                        (nsd["MTAlarmRepeatSchedule"] as NSObject).toJavaObject(Int::class.java)
                    }
            val allowSnooze =
                    if (nsd["MTAlarmAllowsSnooze"] == null) {
                        true
                    } else {
                        (nsd["MTAlarmAllowsSnooze"] as NSObject).toJavaObject(Boolean::class.java)
                    }
            val sound = nsd["MTAlarmSound"] as NSDictionary
            val soundDic = sound["\$MTSound"] as NSDictionary
            val vibrate = soundDic["MTSoundVibrationID"]?.toJavaObject(String::class.java)
            val tone = soundDic["MTSoundToneID"]?.toJavaObject(String::class.java)
            val enableVibrate = !(vibrate == null || vibrate.isEmpty() || vibrate == "<none>")
            if (!isWake && (tone == null || tone == "<none>")) {
                ringtone = "silent"
            }
            // The trailing 0 and false fill the remaining constructor fields with fixed values.
            return IosAlarmItem(
                enable,
                hour,
                minute,
                enableVibrate,
                label,
                ringtone,
                repeatSchedule,
                allowSnooze,
                0,
                false
            )
        }
        return null
    }

    /**
     * Restore alarms to the system clock app, and save the applied states to the database
     */
    suspend fun restoreAlarms() {
        withContext(Dispatchers.IO) {
            val list = iosAlarmDao.queryAllAlarms()
            if (list.isNotEmpty()) {
                // The device region decides the restore path; both paths read the same stored
                // list.
                if (SystemUtils.isMotoPRC()) {
                    DMLog.d(TAG, "Restore iOS Alarm clock in PRC")
                    restoreInPrc(list)
                } else {
                    DMLog.d(TAG, "Restore iOS Alarm clock in ROW")
                    restoreInRow(list)
                }
            }
        }
    }

    /**
     * Uses UniversalApp.INSTANCE rather than the constructor's app for the permission check and
     * startActivity. A missing SET_ALARM permission returns at once, so no applied state is saved
     * and fileCount stays unchanged.
     */
    private suspend fun restoreInRow(list: List<IosAlarmItem>) {
        val app = UniversalApp.INSTANCE
        val idList = ArrayList<Int>()
        for (item in list) {
            if (app.checkSelfPermission(Manifest.permission.SET_ALARM) ==
                    PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent(AlarmClock.ACTION_SET_ALARM)
                intent.putExtra(AlarmClock.EXTRA_HOUR, item.hour)
                intent.putExtra(AlarmClock.EXTRA_MINUTES, item.minute)
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, item.label)
                // The repeat mask is expanded to day indexes and shifted to Calendar numbering,
                // e.g. [0, 6] becomes [1, 7].
                intent.putExtra(
                    AlarmClock.EXTRA_DAYS,
                    convertToAdapt(CommonUtils.binaryMaskToDayList(item.repeatSchedule))
                )
                intent.putExtra(AlarmClock.EXTRA_VIBRATE, item.vibrate)
                // Asks the clock app to create the alarm without showing its UI. The new-task flag
                // is required because the intent starts from a non-Activity context.
                intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // When no activity resolves the intent, the alarm is skipped and not marked
                // applied, and the loop continues with the next one.
                if (intent.resolveActivity(app.packageManager) != null) {
                    app.startActivity(intent)
                    // The state of the system alarms can not be read back, so assume the alarm
                    // is set up.
                    idList.add(item.id)
                    // need to wait to set next alarm
                    delay(250L)
                } else {
                    DMLog.e(TAG, "Not Alarm app found")
                }
            } else {
                DMLog.e(TAG, "Doesn't have permission: ${Manifest.permission.SET_ALARM}")
                return
            }
        }
        // Only the ids of alarms whose intent was started are marked applied and counted.
        val plist = idList.map { AppliedStatePOJO(it, true) }
        iosAlarmDao.updateApplyState(plist)
        fileSize = databaseSize
        fileCount = idList.size
    }

    /**
     * Convert day indexes where SUNDAY is 0 to Calendar values where SUNDAY is 1
     * SUNDAY as 0 -> SUNDAY as 1
     * MONDAY as 1 -> MONDAY as 2
     * TUESDAY as 2 -> TUESDAY as 3
     * WEDNESDAY as 3 -> WEDNESDAY as 4
     * THURSDAY as 4 -> THURSDAY as 5
     * FRIDAY as 5 -> FRIDAY as 6
     * SATURDAY as 6 -> SATURDAY as 7
     * @see [java.util.Calendar.SUNDAY]
     * @param [origin] alarm.repeatMaskList
     */
    private fun convertToAdapt(origin: ArrayList<Int>): ArrayList<Int> {
        return ArrayList(
            origin.map {
                // The modulo maps 7 back to 0, so both 0 and 7 become 1 (Sunday); 3 becomes 4
                // (Wednesday).
                val i = it % 7
                i + 1
            }
        )
    }

    /**
     * Writes all alarms in one bulkInsert, using the companion's column keys. Any exception,
     * whether while building the values or inserting them, is only logged, so no state is saved
     * and the counters stay at zero.
     */
    private suspend fun restoreInPrc(list: List<IosAlarmItem>) {
        val cr = app.contentResolver
        val idList = ArrayList<Int>()
        val alarms = ArrayList<ContentValues>()
        try {
            for (item in list) {
                val values = ContentValues()
                values.put(KEY_ENABLE, item.enable)
                values.put(KEY_HOUR, item.hour)
                values.put(KEY_MINUTE, item.minute)
                values.put(KEY_LABEL, item.label)
                // A null ringtone is stored explicitly as a NULL column value.
                if (item.ringtone == null) {
                    values.putNull(KEY_RINGTONE)
                } else {
                    values.put(KEY_RINGTONE, item.ringtone)
                }
                values.put(KEY_IS_NEED_SNOOZE, item.needSnooze)
                values.put(KEY_SNOOZE_MINUTE, item.snoozeMinute)
                values.put(KEY_VIBRATE, item.vibrate)
                values.put(KEY_REPEAT_SCHEDULE, item.repeatSchedule)
                alarms.add(values)
                idList.add(item.id)
            }
            // The returned row count is not checked; once this call returns, every id in the list
            // is marked applied.
            cr.bulkInsert(
                Uri.parse("content://com.motorola.cn.deskclock.alarmclock"),
                alarms.toTypedArray()
            )
            // save state to database
            val plist = idList.map { AppliedStatePOJO(it, true) }
            iosAlarmDao.updateApplyState(plist)
            fileSize = databaseSize
            // Equals the number of stored alarms, since each item added exactly one ContentValues.
            fileCount = alarms.size
        } catch (e: Exception) {
            CommLog.d(TAG, "insert alarm failed exception = $e")
        }
    }
}
