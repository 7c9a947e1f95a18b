/*
 * Builds the sender-side transfer report by reading each category's selected-and-sent rows from
 * TransferItemDao and weighing them against counts from the local data repositories.
 * getSendingReportData emits one CategoryApplyState per category that has rows. Contacts, SMS,
 * call log, calendar and settings are all-or-nothing: one failed row clears the transferred flag
 * of the successful rows in the DAO and reports zero sent. Images, video, audio and APKs count
 * rows one by one. addToList sorts results into two shared lists, which are cleared at the start
 * of every call, and the merged list is returned.
 */
package com.motorola.cn.migrate.olddevice.report

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarRepository
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsRepository
import com.motorola.cn.devicemigration.brcommon.contacts.ContactsRepository
import com.motorola.cn.devicemigration.brcommon.sms.SmsRepository
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.report.CategoryApplyState
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.IsTransferredPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao

/**
 * Takes the transfer DAO from the caller and builds its own repositories from the Application, so
 * each view model reads live local data.
 */
class SendingReportVm constructor(
    app: Application,
    private val itemDao: TransferItemDao,
) : AndroidViewModel(app) {
    /**
     * Categories whose sent count reached their total. This list is appended after the partial
     * ones when the report is returned.
     */
    private val fullSucceeded: ArrayList<CategoryApplyState> = ArrayList()
    /**
     * Categories with fewer sent than total. This list is also the object returned by
     * getSendingReportData, so the next call clears what a caller still holds.
     */
    private val partSucceeded: ArrayList<CategoryApplyState> = ArrayList()

    private val contactsRepo = ContactsRepository(app)
    private val smsRepo = SmsRepository(app)
    private val callLogsRepo = CallLogsRepository(app)
    private val calendarRepo = CalendarRepository(app)
    private val motoCalendarRepo = MotoCalendarRepository(app)
    private val settingsRepo = SysSettingsRepository(app)

    suspend fun getTransferredLiteral(dList: ArrayList<DownloadAppItem>): String {
        // A null sum from the DAO counts as zero bytes.
        val totalTransferred = itemDao.queryTotalTransferred() ?: 0L
        val downloadSize = CommonUtils.calculateDownloadSize(dList, itemDao)
        // Download bytes are taken out of the transferred total. For example, 500 MB transferred
        // with 120 MB of downloads is shown as 380 MB.
        val finalTransferred = totalTransferred - downloadSize
        return CommonUtils.sizeToReadableText(finalTransferred)
    }

    suspend fun getSendingReportData(): ArrayList<CategoryApplyState> {
        // Both lists are reset here, so repeated calls do not add a category twice.
        fullSucceeded.clear()
        partSucceeded.clear()
        val contactsDB = itemDao.querySelectedSent(FileCategory.CONTACTS.name)
        if (contactsDB.isNotEmpty()) {
            // The total comes from the local contact id list, not from the DAO rows. A null list
            // gives a total of zero.
            val totalList = contactsRepo.contactEntityDao.queryContactIdList()
            val totalSize = totalList?.size ?: 0
            // The count starts as fully sent and is set to zero only when some row failed.
            var sentSize = totalSize
            var errorType = ErrorType.SUCCESS.value
            val failed = contactsDB.filter {
                it.isTransferred.not()
            }
            // Any failure marks the whole category as not sent, so reset the transferred items too
            if (failed.isNotEmpty()) {
                val success = contactsDB.filter {
                    it.isTransferred
                }
                for (suc in success) {
                    val updatePojo = IsTransferredPOJO(suc.id, false)
                    itemDao.updateTransferredState(updatePojo)
                }
                sentSize = 0
                // The report shows the error type of the first failed row.
                errorType = failed[0].errorType
            }
            val contactsSend = CategoryApplyState(
                FileCategory.CONTACTS,
                sentSize,
                totalSize,
                errorType
            )
            // A failed category has sent 0, so it lands in the partial list unless its total is
            // also 0.
            addToList(sentSize, totalSize, contactsSend)
        }

        val smsDB = itemDao.querySelectedSent(FileCategory.SMS.name)
        if (smsDB.isNotEmpty()) {
            // Here too the total is the number of local SMS records, not the number of DAO rows.
            val totalSMSList = smsRepo.smsDao.queryAll()
            val totalSize = totalSMSList.size
            var sentSize = totalSize
            var errorType = ErrorType.SUCCESS.value
            val success = smsDB.filter { it.isTransferred }
            val failed = smsDB.filter { it.isTransferred.not() }
            if (failed.isNotEmpty()) {
                for (suc in success) {
                    val updatePojo = IsTransferredPOJO(suc.id, false)
                    itemDao.updateTransferredState(updatePojo)
                }
                sentSize = 0
                errorType = failed[0].errorType
            }
            val smsSend = CategoryApplyState(FileCategory.SMS, sentSize, totalSize, errorType)
            addToList(sentSize, totalSize, smsSend)
        }

        val callLogDB = itemDao.querySelectedSent(FileCategory.CALL_LOG.name)
        if (callLogDB.isNotEmpty()) {
            val totalCallLogs = callLogsRepo.callLogsDao.queryAll()
            val totalSize = totalCallLogs.size
            var sentSize = totalSize
            var errorType = ErrorType.SUCCESS.value
            val success = callLogDB.filter { it.isTransferred }
            val failed = callLogDB.filter { it.isTransferred.not() }

            if (failed.isNotEmpty()) {
                for (suc in success) {
                    val updatePojo = IsTransferredPOJO(suc.id, false)
                    itemDao.updateTransferredState(updatePojo)
                }
                sentSize = 0
                errorType = failed[0].errorType
            }
            val callLogsSend =
                CategoryApplyState(FileCategory.CALL_LOG, sentSize, totalSize, errorType)
            addToList(sentSize, totalSize, callLogsSend)
        }

        val calendarDB = itemDao.querySelectedSent(FileCategory.CALENDAR.name)
        if (calendarDB.isNotEmpty()) {
            val totalEventList = calendarRepo.eventDao.queryAll()
            val totalBirthdayList = motoCalendarRepo.birthdayDao.queryAll()
            val totalReminderList = motoCalendarRepo.reminderDao.queryAll()

            // The calendar total adds events, birthdays and reminders. For example, 10 + 3 + 2
            // gives 15, and this is reported as 15 of 15 or as 0 of 15.
            val totalSize =
                totalEventList.size + totalBirthdayList.size + totalReminderList.size
            var sentSize = totalSize
            var errorType = ErrorType.SUCCESS.value
            val success = calendarDB.filter { it.isTransferred }
            val failed = calendarDB.filter { it.isTransferred.not() }
            if (failed.isNotEmpty()) {
                for (suc in success) {
                    val updatePojo = IsTransferredPOJO(suc.id, false)
                    itemDao.updateTransferredState(updatePojo)
                }
                sentSize = 0
                errorType = failed[0].errorType
            }
            val calendarSend =
                CategoryApplyState(FileCategory.CALENDAR, sentSize, totalSize, errorType)
            addToList(sentSize, totalSize, calendarSend)

        }
        val imageDB = itemDao.querySelectedSent(FileCategory.IMAGE.name)
        if (imageDB.isNotEmpty()) {
            // Media categories count DAO rows directly. With 5 rows of which 3 transferred, the
            // report is 3 of 5 and goes to the partial list. Successful rows are not reset here.
            val totalSize = imageDB.size
            val sentSize = imageDB.filter { it.isTransferred }.size
            val failed = imageDB.filter { it.isTransferred.not() }
            val errorType =
                if (failed.isNotEmpty()) failed[0].errorType else ErrorType.SUCCESS.value

            val imageSend = CategoryApplyState(FileCategory.IMAGE, sentSize, totalSize, errorType)
            addToList(sentSize, totalSize, imageSend)
        }
        val videoDB = itemDao.querySelectedSent(FileCategory.VIDEO.name)
        if (videoDB.isNotEmpty()) {
            val totalSize = videoDB.size
            val sentSize = videoDB.filter { it.isTransferred }.size
            val failed = videoDB.filter { it.isTransferred.not() }
            val errorType =
                if (failed.isNotEmpty()) failed[0].errorType else ErrorType.SUCCESS.value

            val videoSend = CategoryApplyState(FileCategory.VIDEO, sentSize, totalSize, errorType)
            addToList(sentSize, totalSize, videoSend)
        }
        val audioDB = itemDao.querySelectedSent(FileCategory.AUDIO.name)
        if (audioDB.isNotEmpty()) {
            val totalSize = audioDB.size
            val sentSize = audioDB.filter { it.isTransferred }.size
            val failed = audioDB.filter { it.isTransferred.not() }
            val errorType =
                if (failed.isNotEmpty()) failed[0].errorType else ErrorType.SUCCESS.value

            val audioSend = CategoryApplyState(FileCategory.AUDIO, sentSize, totalSize, errorType)
            addToList(sentSize, totalSize, audioSend)
        }
        val settingsDB = itemDao.querySelectedSent(FileCategory.SETTINGS.name)
        if (settingsDB.isNotEmpty()) {
            // The settings total is the second value of the pair from calcSettingsCount over the
            // selected settings. It serves both as the starting sent count and as the total.
            val totalList = settingsRepo.settingsDb.queryItemBySelectState()
            val sysTotalCount = settingsRepo.calcSettingsCount(totalList)
            var sentSize = sysTotalCount.second
            var errorType = ErrorType.SUCCESS.value
            val success = settingsDB.filter { it.isTransferred }
            val failed = settingsDB.filter { it.isTransferred.not() }
            if (failed.isNotEmpty()) {
                for (suc in success) {
                    val updatePojo = IsTransferredPOJO(suc.id, false)
                    itemDao.updateTransferredState(updatePojo)
                }
                sentSize = 0
                errorType = failed[0].errorType
            }
            val settingsSend = CategoryApplyState(
                FileCategory.SETTINGS,
                sentSize,
                sysTotalCount.second,
                errorType
            )
            addToList(sentSize, sysTotalCount.second, settingsSend)
        }

        // APK rows come from the app-specific query rather than querySelectedSent.
        val apkDB = itemDao.queryAppSelectedSent(FileCategory.APKS.name)
        if (apkDB.isNotEmpty()) {
            var totalSize = apkDB.size
            var sentSize = 0
            var errorType = ErrorType.SUCCESS.value
            for (item in apkDB) {
                // A transferred pm_data.zip is left out of both counts. If it did not transfer, it
                // still counts toward the total and sets the error. For example, 4 rows made of a
                // transferred pm_data.zip, 2 transferred apps and 1 failed app give 2 of 3.
                if (item.fileName == "pm_data.zip" && item.isTransferred) {
                    totalSize--
                    continue
                }
                if (item.isTransferred.not()) {
                    // Unlike the other categories, the loop keeps overwriting the value, so the
                    // last failed row's error type is reported.
                    errorType = item.errorType
                    DMLog.e(TAG, "apk transfer error: $errorType")
                } else {
                    sentSize++
                }
            }
            val apkSend = CategoryApplyState(FileCategory.APKS, sentSize, totalSize, errorType)
            addToList(sentSize, totalSize, apkSend)
        }
        // When any app data was selected, it is reported as a single entry of 1 of 1 with success,
        // labelled with the readable app data size.
        val appDataList = itemDao.querySelectedData()
        if (appDataList.isEmpty()) {
            // Partial categories come first, followed by the fully sent ones.
            partSucceeded.addAll(fullSucceeded)
            return partSucceeded
        } else {
            // A null data size is formatted as zero bytes.
            val finalSize = CommonUtils.sizeToReadableText(itemDao.queryAppDataSize() ?: 0L)
            val otherSend = CategoryApplyState(
                FileCategory.ETC_WECHAT,
                1,
                1,
                ErrorType.SUCCESS.value,
                finalSize
            )
            addToList(1, 1, otherSend)
            partSucceeded.addAll(fullSucceeded)

            return partSucceeded
        }
    }

    /**
     * Places an item by comparing its counts. When sent is at least total it goes to the full
     * list, so a category with 0 sent of 0 counts as fully sent.
     */
    private fun addToList(sent: Int, total: Int, sucItem: CategoryApplyState) {
        if (sent < total) {
            partSucceeded.add(sucItem)
        } else {
            fullSucceeded.add(sucItem)
        }
    }

    companion object {
        /**
         * Log tag passed to DMLog for APK transfer errors.
         */
        const val TAG = "SendingReportVm"
    }
}
