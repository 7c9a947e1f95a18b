/*
 * Applies migrated data on the receiving device once each transferred item has finished uploading.
 * apply starts a coroutine on the main scope that routes the item by category. Media goes to
 * applyMediaFiles on the IO dispatcher. Database-backed categories wait until all their database
 * parts are present, then build a repository and restore from it. APKs are queued for
 * installation, and settings start collecting settings files. transferItemRepo must be assigned,
 * by initApplyMgr or by the third transfer-list part, before any path reads it; as with any
 * lateinit property, an earlier read throws.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.devicemigration.brcommon.CalendarRepository
import com.motorola.cn.devicemigration.brcommon.CallLogsRepository
import com.motorola.cn.devicemigration.brcommon.ContactsRepository
import com.motorola.cn.devicemigration.brcommon.SmsRepository
import com.motorola.cn.migrate.brcore.BaseApkRepository
import com.motorola.cn.migrate.brcore.CoreLog
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.newdevice.ServerService
import com.motorola.cn.migrate.newdevice.ServerTransferItemRepo
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.ItemTransferInfo
import com.motorola.cn.migrate.universal.models.TransferItemState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.distinctUntilChangedBy
import java.io.File

/**
 * Delegates CoroutineScope to MainScope, so every launch here starts on the main dispatcher under
 * a SupervisorJob; blocking work is moved off it with withContext(Dispatchers.IO).
 */
class DataApplyMgr(private val hostService: ServerService) : CoroutineScope by MainScope() {
    companion object {
        const val TAG = "DataApplyMgr"
    }

    /**
     * Assigned only when CommonUtils returns a valid trans ID, either in initApplyMgr or on the
     * third transfer-list part.
     */
    private lateinit var transferItemRepo: ServerTransferItemRepo

    private val baseApkRepo = BaseApkRepository(hostService.application)
    /**
     * Assigned only when three settings_db_file databases exist; applySettingsIfReady reads it.
     */
    private lateinit var settingsRepo : SysSettingsRepository

    /**
     * These stay null until every database part of their category has arrived, so the safe calls
     * in applyData and stopApplyingData skip categories that never completed.
     */
    private var contactsRepo: ContactsRepository? = null
    private var smsRepo: SmsRepository? = null
    private var callLogsRepo: CallLogsRepository? = null
    private var calendarRepo: CalendarRepository? = null
    private var motoCalendarRepo: MotoCalendarRepository? = null

    /**
     * Passed to arrangeApkInstallation for each APK. It relaunches on this scope so that
     * apkInstallCompleted runs on the main dispatcher, receiving the integer and the string from
     * the installer.
     */
    private val apkInstallCallback : (String, Int) -> Unit = {
        s: String, i: Int ->
        launch {
            apkInstallCompleted(i, this@DataApplyMgr, s)
        }
    }

    /**
     * Items in any state other than COMPLETE are only logged, so each item has to be passed again
     * once it completes.
     */
    fun apply(itemTransferInfo: ItemTransferInfo) {
        if (itemTransferInfo.itemState == TransferItemState.COMPLETE) {
            launch { applyData(itemTransferInfo) }
        } else {
            DMLog.d(TAG,"Data upload not complete : $itemTransferInfo")
        }
    }

    /**
     * Counts transfer-list parts received. Readiness is tested with ==, so the ready signal fires
     * exactly on the third arrival and not on later ones.
     */
    private var transferListDBCounter = 0


    private suspend fun applyData(transferInfo: ItemTransferInfo) {
        when (transferInfo.fileCategory) {
            FileCategory.TRANSFER_LIST_DB-> {
                withContext(Dispatchers.IO) {
                    // Before the third part, nothing is signalled and the repository is left as it
                    // was.
                    if (countAndInitializeRepo(FileCategory.TRANSFER_LIST_DB)) {
                        hostService.notifyDbFileReceived()
                    }
                }
            }
            FileCategory.IMAGE,
            FileCategory.VIDEO,
            FileCategory.AUDIO,
            FileCategory.RECORDING,
            FileCategory.DOCUMENTS -> {
                withContext(Dispatchers.IO) {
                    applyMediaFiles(transferInfo, this@DataApplyMgr)
                }
            }
            FileCategory.CONTACTS -> {
                // The category is marked applied only after the restore returns. With fewer than
                // three parts nothing happens, and a later contacts item repeats the count.
                if (countAndInitializeRepo(FileCategory.CONTACTS)) {
                    contactsRepo?.let {
                        it.restoreContactsBatch(SystemUtils.isMotoPRC())
                    }

                    transferItemRepo.setAppliedByCategory(FileCategory.CONTACTS)
                }
            }
            FileCategory.SMS -> {
                if (countAndInitializeRepo(FileCategory.SMS)) {
                    smsRepo?.let {
                        it.restoreSmsDBFile()
                    }

                    transferItemRepo.setAppliedByCategory(FileCategory.SMS)
                }
            }
            FileCategory.CALL_LOG -> {
                if (countAndInitializeRepo(FileCategory.CALL_LOG)) {
                    callLogsRepo?.let {
                        it.restoreCallLogsDBFile()
                    }

                    transferItemRepo.setAppliedByCategory(FileCategory.CALL_LOG)
                }
            }

            // Both calendar stores are restored together and need six parts in total, three per
            // prefix.
            FileCategory.CALENDAR -> {
                if (countAndInitializeRepo(FileCategory.CALENDAR)) {
                    calendarRepo?.let {
                        it.restoreCalendarDBFile(SystemUtils.isMotoPRC())
                    }
                    motoCalendarRepo?.let {
                        it.restoreCalendarDBFile()
                    }

                    transferItemRepo.setAppliedByCategory(FileCategory.CALENDAR)
                }
            }
            FileCategory.APKS -> {
                // For APKs, fileName carries the package name used to locate the APK file.
                val apkFile = BaseApkRepository.getApkFileByPkgName(hostService.application, transferInfo.fileName)
                baseApkRepo.arrangeApkInstallation(apkFile.absolutePath, transferInfo.fileName, apkInstallCallback)
            }
            FileCategory.SETTINGS -> {
                // The readiness check runs only for settings_db_file items. Collection then
                // continues on IO until the flow ends, and consecutive emissions with an unchanged
                // settingsFileKey are dropped.
                if (transferInfo.fileName.startsWith("settings_db_file")
                    && countAndInitializeRepo(FileCategory.SETTINGS)) {
                    withContext(Dispatchers.IO) {
                        transferItemRepo.observeNotTransferredSettingsFile().distinctUntilChangedBy(settingsFileKey)
                            .collect(settingsFileCollector(this@DataApplyMgr))
                    }
                }
            }
            else -> {
                DMLog.d("ServerService", "Not supported data type...")
            }
        }
    }

    /**
     * Builds the repository from an existing trans ID without waiting for database parts; with no
     * valid ID the property stays unassigned.
     */
    fun initApplyMgr() {
        val transId = CommonUtils.getValidTransID(hostService)
        if (transId == null) {
            DMLog.e(TAG, "isReconnect, No valid transfer list files")
        } else {
            transferItemRepo = ServerTransferItemRepo(hostService.application, transId)
        }
    }

    // Returns true once all database parts of the category have been received
    private fun countAndInitializeRepo(category: FileCategory): Boolean {
        // Each database category counts the app's databases whose names start with its prefix and
        // needs exactly three. For example, three contact_db_file matches create a new
        // ContactsRepository, and every later call that sees three creates it again.
        when (category) {
            FileCategory.TRANSFER_LIST_DB -> {
                transferListDBCounter++
                if (transferListDBCounter == 3) {
                    val transId = CommonUtils.getValidTransID(hostService)
                    if (transId == null) {
                        DMLog.e(TAG, "No valid transfer list files")
                    } else {
                        transferItemRepo = ServerTransferItemRepo(hostService.application, transId)
                    }
                    return true
                }
            }

            FileCategory.SETTINGS -> {
                if (hostService.databaseList().count { it.startsWith("settings_db_file") } == 3) {
                    settingsRepo = SysSettingsRepository(hostService.application)
                    return true
                }
            }
            FileCategory.CONTACTS -> {
                if (hostService.databaseList().count { it.startsWith("contact_db_file") } == 3) {
                    contactsRepo = ContactsRepository(hostService.application)
                    return true
                }
            }
            FileCategory.SMS -> {
                if (hostService.databaseList().count { it.startsWith("sms_db_file") } == 3) {
                    smsRepo = SmsRepository(hostService.application)
                    return true
                }
            }
            FileCategory.CALL_LOG -> {
                if (hostService.databaseList().count { it.startsWith("call_logs_db_file") } == 3) {
                    callLogsRepo = CallLogsRepository(hostService.application)
                    return true
                }
            }
            FileCategory.CALENDAR -> {
                val calendars = hostService.databaseList().filter { it.startsWith("calendar_db_file") }
                // moto_calendar_db_file names do not start with calendar_db_file, so the two
                // filters never count the same database twice.
                val motoCalendars = hostService.databaseList().filter { it.startsWith("moto_calendar_db_file") }
                if (calendars.count() + motoCalendars.count() == 6) {
                    calendarRepo = CalendarRepository(hostService.application)
                    motoCalendarRepo = MotoCalendarRepository(hostService.application)
                    return true
                }
            }
            else -> return false
        }
        return false
    }

    /**
     * If no APKs are selected, settings are applied immediately. Otherwise apkCollector receives
     * updates of APKs not yet handled, with repeated apkKey values filtered out.
     */
    internal fun observeApkInstallation() {
        launch {
            if (transferItemRepo.querySelectedByCategory(FileCategory.APKS).isEmpty()) {
                applySettingsIfReady()
            } else {
                transferItemRepo.observeNotHandledApks().distinctUntilChangedBy(apkKey)
                    .collect(apkCollector(this@DataApplyMgr))
            }
        }
    }

    /**
     * applySettings runs first. The three steps are then launched as children of the withContext
     * block and run concurrently, so this function returns only after they finish and the settings
     * collection ends.
     */
    private suspend fun applySettingsIfReady() {
        withContext(Dispatchers.IO) {
            CoreLog.d(TAG, ">>> Start applySettings")
            settingsRepo.applySettings()
            launch {
                runSettingsStepOne(this@DataApplyMgr)
            }
            launch {
                runSettingsStepTwo(this@DataApplyMgr)
            }
            launch {
                runSettingsStepThree(this@DataApplyMgr)
            }
            try {
                // Errors thrown while collecting unapplied settings are logged here and not
                // rethrown.
                settingsRepo.settingsDb.observeNotApplied().distinctUntilChangedBy(settingsKey).collect(
                    settingsChangeCollector(this@DataApplyMgr)
                )
            } catch (e: Exception) {
                DMLog.e(TAG, "Observer settings apply error : ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * The same whichWallpaper value selects the file to observe and is passed on to the collector.
     */
    internal suspend fun applyWallpaperIfReady(whichWallpaper: Int) {
        transferItemRepo.observerWallpaperFile(whichWallpaper)
            .distinctUntilChangedBy(wallpaperKey)
            .collect(wallpaperCollector(this@DataApplyMgr, whichWallpaper))
    }

    internal suspend fun applyLauncherIfReady() {
        // There is no distinct filter here, so the collector sees every emission.
        transferItemRepo.observerLauncherFile().collect(launcherCollector(this@DataApplyMgr))
    }

    internal suspend fun writeInfoOnNeed(scanFilePath: String, transferInfo: ItemTransferInfo) {
        // Only the first row matching fullPath is used; an empty result or a zero addedDate leaves
        // the file's modification time unchanged.
        val queryAddedDate = transferItemRepo.queryAddedDate(transferInfo.fullPath)
        val modifyDate = if (queryAddedDate.isEmpty()) 0L else queryAddedDate[0].addedDate
        if (modifyDate != 0L) {
            val file = File(scanFilePath)
            // Added date is stored in seconds
            file.setLastModified(modifyDate * 1000)
        }
    }

    /**
     * This only sets a cancel flag on the repositories that already exist; coroutines launched on
     * this scope keep running.
     */
    fun stopApplyingData() {
        contactsRepo?.setUserCanceled(true)
        smsRepo?.setUserCanceled(true)
        callLogsRepo?.setUserCanceled(true)
        calendarRepo?.setUserCanceled(true)
        motoCalendarRepo?.setUserCanceled(true)
    }
}
