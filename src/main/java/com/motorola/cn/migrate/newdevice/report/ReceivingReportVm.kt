/*
 * Builds the receiving side's transfer report from the transfer item table behind TransferItemDao.
 * It produces a readable size of what was received, a per-category apply summary, and lists of
 * failed media, apps, app data, settings and database files. getApplyReportData walks the
 * categories in a fixed order and turns each one's selected-and-sent rows into a
 * CategoryApplyState. addToList sorts each state into one of two shared lists, which are cleared
 * at the start and merged at the end so entries with failures come first. The other methods are
 * thin suspend wrappers over DAO or settings queries, plus updates that write apply state back to
 * item rows.
 */
package com.motorola.cn.migrate.newdevice.report

import android.app.Application
import android.text.SpannableString

import androidx.lifecycle.AndroidViewModel

import com.motorola.cn.devicemigration.brcommon.calendar.CalendarRepository
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsRepository
import com.motorola.cn.devicemigration.brcommon.contacts.ContactsRepository
import com.motorola.cn.devicemigration.brcommon.ioscalendar.IosCalendarRepo
import com.motorola.cn.devicemigration.brcommon.ioscontact.IosContactRepo
import com.motorola.cn.devicemigration.brcommon.sms.SmsRepository
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.brcore.settings.SettingsNotAppliedPOJO
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.report.CategoryApplyState
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.FailedApkAndData
import com.motorola.cn.migrate.universal.room.FailedApkPOJO
import com.motorola.cn.migrate.universal.room.FailedFilePOJO
import com.motorola.cn.migrate.universal.room.FailedMediaPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.UniSimplePOJO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Report state lives in the two lists below, so a result of getApplyReportData stays valid only
 * until that method is called again.
 */
class ReceivingReportVm(
    private val app: Application,
    private val itemDao: TransferItemDao,
    val transID: String
) : AndroidViewModel(app) {

    // categories whose items were all applied
    private val fullSucceeded: ArrayList<CategoryApplyState> = arrayListOf()

    // categories with failures; the fully succeeded ones are appended after them for the report
    private val partSucceeded: ArrayList<CategoryApplyState> = arrayListOf()
    private val contactsRepo = ContactsRepository(app)
    private val iosContactRepo = IosContactRepo(app)
    private val smsRepo = SmsRepository(app)
    private val callLogsRepo = CallLogsRepository(app)
    private val calendarRepo = CalendarRepository(app)
    private val motoCalendarRepo = MotoCalendarRepository(app)
    private val iosCalendarRepo = IosCalendarRepo(app)
    private val settingsRepo = SysSettingsRepository(app)

    /**
     * The received size is the table's total transferred bytes, read as 0 when the query returns
     * null, minus the size CommonUtils computes for the apps named in appDownloadList. For
     * example, 500 MB total and 120 MB for those apps gives 380 MB, which becomes readable text
     * and then a SpannableString for display.
     */
    suspend fun getTransferredLiteral(appDownloadList: String?): SpannableString {
        val overallTransferred = itemDao.queryTotalTransferred() ?: 0L
        val notTransferredApkSize = CommonUtils.calculateDownloadSize(
            appDownloadList, itemDao
        )
        val transferredTotal = overallTransferred - notTransferredApkSize
        val readableText = CommonUtils.sizeToReadableText(transferredTotal)
        return CommonUtils.sizeToSpannableString(readableText, app)
    }

    /**
     * Every row from queryOverallNotApplied is marked not applied with ErrorType.NOT_HANDLED, and
     * all of them are written back in one updateApplyStateList call. An empty query writes an
     * empty list.
     */
    suspend fun resetNotSuccessApks() {
        val failedApks = itemDao.queryOverallNotApplied()
        val applyStatePOJOS = failedApks.map {
            ApplyStatePOJO(it.id, false, ErrorType.NOT_HANDLED.value)
        }
        itemDao.updateApplyStateList(applyStatePOJOS)
    }

    /**
     * The returned list is the partSucceeded field itself, so a later call clears and refills the
     * same object. A category with no selected-and-sent rows gets no entry at all.
     */
    suspend fun getApplyReportData(): ArrayList<CategoryApplyState> {
        fullSucceeded.clear()
        partSucceeded.clear()
        // Every category block reuses total and success, and each block assigns both before
        // building its state.
        var total = 0
        var success: Int

        val contactsList = itemDao.querySelectedSent(FileCategory.CONTACTS.name)
        if (contactsList.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                // Counts come from queryCountData only when every contact row arrived. If any row
                // is missing, the received contacts database file is deleted and the category is
                // reported as 0 of 0, which addToList files as partial.
                val transferred = contactsList.all { it.isTransferred }
                if (transferred) {
                    val countData = itemDao.queryCountData(FileCategory.CONTACTS.name)
                    total = getTotalCount(countData)
                    success = getTransferredCount(countData)
                } else {
                    CommonUtils.deleteDBFile(arrayOf("contact_db_file"), app)
                    success = 0
                    total = 0
                }
                val contactState =
                    CategoryApplyState(FileCategory.CONTACTS, success, total)
                addToList(success, total, contactState)
            }
        }

        val smsList = itemDao.querySelectedSent(FileCategory.SMS.name)
        if (smsList.isNotEmpty()) {
            // Same rule as contacts, except this block runs on the caller's dispatcher instead of
            // inside withContext(Dispatchers.IO).
            val transferred = smsList.all { it.isTransferred }
            if (transferred) {
                val countData = itemDao.queryCountData(FileCategory.SMS.name)
                total = getTotalCount(countData)
                success = getTransferredCount(countData)
            } else {
                CommonUtils.deleteDBFile(arrayOf("sms_db_file"), app)
                success = 0
                total = 0
            }
            val smsState =
                CategoryApplyState(FileCategory.SMS, success, total)
            addToList(success, total, smsState)
        }


        val callLogsList = itemDao.querySelectedSent(FileCategory.CALL_LOG.name)
        if (callLogsList.isNotEmpty()) {
            val transferred = callLogsList.all { it.isTransferred }
            if (transferred) {
                val countData = itemDao.queryCountData(FileCategory.CALL_LOG.name)
                total = getTotalCount(countData)
                success = getTransferredCount(countData)
            } else {
                CommonUtils.deleteDBFile(
                    arrayOf("call_logs_db_file"), app
                )
                success = 0
                total = 0
            }
            val callLogState =
                CategoryApplyState(FileCategory.CALL_LOG, success, total)
            addToList(success, total, callLogState)
        }

        val calendarList = itemDao.querySelectedSent(FileCategory.CALENDAR.name)
        if (calendarList.isNotEmpty()) {
            val transferred = calendarList.all { it.isTransferred }
            if (transferred) {
                val countData = itemDao.queryCountData(FileCategory.CALENDAR.name)
                total = getTotalCount(countData)
                success = getTransferredCount(countData)
            } else {
                // An incomplete calendar transfer deletes both calendar database files, the
                // generic one and the moto one.
                CommonUtils.deleteDBFile(
                    arrayOf("calendar_db_file", "moto_calendar_db_file"),
                    app
                )
                success = 0
                total = 0
            }
            val calendarState =
                CategoryApplyState(FileCategory.CALENDAR, success, total)
            addToList(success, total, calendarState)
        }

        // Media categories count rows directly. For example, 10 selected images of which 7 were
        // transferred give 7 of 10, a partial entry.
        val imageList = itemDao.querySelectedSent(FileCategory.IMAGE.name)
        if (imageList.isNotEmpty()) {
            val itemTotal = imageList.size
            val successCount = imageList.count { it.isTransferred }
            val imageState =
                CategoryApplyState(FileCategory.IMAGE, successCount, itemTotal)
            addToList(successCount, itemTotal, imageState)
        }

        val videoList = itemDao.querySelectedSent(FileCategory.VIDEO.name)
        if (videoList.isNotEmpty()) {
            val itemTotal = videoList.size
            val successCount = videoList.count { it.isTransferred }
            val videoState =
                CategoryApplyState(FileCategory.VIDEO, successCount, itemTotal)
            addToList(successCount, itemTotal, videoState)
        }

        val audioList = itemDao.querySelectedSent(FileCategory.AUDIO.name)
        if (audioList.isNotEmpty()) {
            val itemTotal = audioList.size
            val successCount = audioList.count { it.isTransferred }
            val audioState =
                CategoryApplyState(FileCategory.AUDIO, successCount, itemTotal)
            addToList(successCount, itemTotal, audioState)
        }

        val settingsList = itemDao.querySelectedSent(FileCategory.SETTINGS.name)
        if (settingsList.isNotEmpty()) {
            val transferred = settingsList.all { it.isTransferred }
            if (transferred) {
                val countData = itemDao.queryCountData(FileCategory.SETTINGS.name)
                total = getTotalCount(countData)
                success = getTransferredCount(countData)
            } else {
                CommonUtils.deleteDBFile(arrayOf("settings_db_file"), app)
                success = 0
                total = 0
            }
            val settingsState =
                CategoryApplyState(FileCategory.SETTINGS, success, total)
            addToList(success, total, settingsState)
        }

        // Apps and their data share one entry. The total is sent apps plus sent data rows, and
        // success subtracts the rows returned by queryApplyFailedApks and queryFailedData. For
        // example, 6 apps and 4 data rows with 1 failed app and 2 failed data rows give 7 of 10.
        // Sent data without any sent app produces no entry.
        val apkList = itemDao.querySelectedSent(FileCategory.APKS.name)
        val dataList = itemDao.querySelectedSentData()
        if (apkList.isNotEmpty()) {
            total = (dataList.size + apkList.size)
            val apkSuccess = itemDao.queryApplyFailedApks().size
            val dataSuccess = itemDao.queryFailedData().size
            success = total - (apkSuccess + dataSuccess)
            val apkState = CategoryApplyState(FileCategory.APKS, success, total)
            addToList(success, total, apkState)
        }

        val iosContactList = itemDao.querySelectedSent(FileCategory.IOS_CONTACT.name)
        if (iosContactList.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                // Unlike the contacts block above, an incomplete iOS contacts transfer reports 0
                // of 0 without deleting any database file. The iOS calendar block below behaves
                // the same way.
                val transferred = iosContactList.all { it.isTransferred }
                if (transferred) {
                    val countData = itemDao.queryCountData(FileCategory.IOS_CONTACT.name)
                    total = getTotalCount(countData)
                    success = getTransferredCount(countData)
                } else {
                    success = 0
                    total = 0
                }
                val contactState =
                    CategoryApplyState(FileCategory.IOS_CONTACT, success, total)
                addToList(success, total, contactState)
            }
        }

        val iosCalendarList = itemDao.querySelectedSent(FileCategory.IOS_CALENDAR.name)
        if (iosCalendarList.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                val transferred = iosCalendarList.all { it.isTransferred }
                if (transferred) {
                    val countData = itemDao.queryCountData(FileCategory.IOS_CALENDAR.name)
                    total = getTotalCount(countData)
                    success = getTransferredCount(countData)
                } else {
                    success = 0
                    total = 0
                }
                val calendarState =
                    CategoryApplyState(FileCategory.IOS_CALENDAR, success, total)
                addToList(success, total, calendarState)
            }
        }

        val iosImageList = itemDao.querySelectedSent(FileCategory.IOS_IMAGE.name)
        if (iosImageList.isNotEmpty()) {
            val itemTotal = iosImageList.size
            val successCount = iosImageList.count { it.isTransferred }
            val imageState =
                CategoryApplyState(FileCategory.IOS_IMAGE, successCount, itemTotal)
            addToList(successCount, itemTotal, imageState)
        }

        val iosVideoList = itemDao.querySelectedSent(FileCategory.IOS_VIDEO.name)
        if (iosVideoList.isNotEmpty()) {
            val itemTotal = iosVideoList.size
            val successCount = iosVideoList.count { it.isTransferred }
            val videoState =
                CategoryApplyState(FileCategory.IOS_VIDEO, successCount, itemTotal)
            addToList(successCount, itemTotal, videoState)
        }

        // When no app data was selected, the lists are merged and returned with no ETC_WECHAT
        // entry.
        val wechatList = itemDao.querySelectedData()
        if (wechatList.isEmpty()) {
            partSucceeded.addAll(fullSucceeded)
            return partSucceeded
        }
        val weDataSize = itemDao.queryAppDataSize()
        // A null data size is shown as 0 bytes.
        val dataSize = CommonUtils.sizeToReadableText(weDataSize ?: 0L)

        // wechat data is always reported as one fully succeeded item, showing its data size
        val wechatState = CategoryApplyState(
            FileCategory.ETC_WECHAT, 1, 1, ErrorType.SUCCESS.value, dataSize
        )
        addToList(1, 1, wechatState)

        // Fully succeeded entries go after the partial ones, so the caller sees categories with
        // failures first.
        partSucceeded.addAll(fullSucceeded)
        return partSucceeded
    }

    /**
     * A state counts as fully succeeded only when success reaches a non-zero total: 5 of 5 is
     * full, while 3 of 5 and 0 of 0 are partial. Despite the parameter name, every category passes
     * through here.
     */
    private fun addToList(success: Int, total: Int, contactState: CategoryApplyState) {
        if (success >= total && total != 0) {
            fullSucceeded.add(contactState)
        } else {
            partSucceeded.add(contactState)
        }
    }

    /**
     * Failed media rows come back for the category string passed in, which callers supply as a
     * FileCategory name.
     */
    suspend fun getFailedMediaReport(category: String): List<FailedMediaPOJO> =
        itemDao.queryApplyFailedMedia(category)

    suspend fun getFailedApkReport(): List<FailedApkAndData> =
        itemDao.queryFailedApks()

    suspend fun getFailedDataReport(): List<FailedApkAndData> =
        itemDao.queryFailedData()

    /**
     * Only the first not-applied setting of each category is kept, so the report shows one line
     * per category.
     */
    suspend fun getFailedSettingsReport(): List<SettingsNotAppliedPOJO> {
        val failedSettings = settingsRepo.settingsDb.queryNotAppliedSettings()

        return failedSettings.distinctBy {
            it.category
        }
    }

    /**
     * Failed database-file rows are looked up by the enum's name, matching how the category is
     * stored in the table.
     */
    suspend fun getFailedDbFilesReport(it: FileCategory): List<FailedFilePOJO> =
        itemDao.queryFailedDBs(it.name)

    /**
     * The app's apply result and error type are written back to its row, keyed by id.
     */
    suspend fun updateApkState(apkInfo: FailedApkPOJO) {
        itemDao.updateItemAppliedState(
            ApplyStatePOJO(apkInfo.id, apkInfo.isApplied, apkInfo.errorType)
        )
    }

    suspend fun getWaitingApks(): List<FailedApkPOJO> =
        itemDao.queryWaitingApks()

    /**
     * Callers get the first row found for pkgName, or UniSimplePOJO(-1) when none exists, so they
     * must check for the -1 id rather than for null.
     */
    suspend fun queryApkRow(pkgName: String): UniSimplePOJO {
        val rowID = itemDao.queryApkRowID(pkgName)
        val item = if (rowID.isEmpty()) {
            UniSimplePOJO(-1)
        } else {
            rowID[0]
        }
        return item
    }

    /**
     * The result is the first non-zero transferredCount in the query, or 0 when every count is
     * zero or the list is empty. For example, counts 0, 12, 9 give 12.
     */
    private fun getTransferredCount(items: List<CategoryCountPOJO>): Int {
        for (item in items) {
            if (item.transferredCount != 0) return item.transferredCount
        }
        return 0
    }

    /**
     * Same scan as getTransferredCount, but over totalCount. For example, totals 0, 0, 30 give 30.
     */
    private fun getTotalCount(items: List<CategoryCountPOJO>): Int {
        for (item in items) {
            if (item.totalCount != 0) return item.totalCount
        }
        return 0
    }

    companion object {
        const val TAG = "ReceivingReportVm"
    }

}
