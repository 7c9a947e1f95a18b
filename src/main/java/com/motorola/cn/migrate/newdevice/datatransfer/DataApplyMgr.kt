/*
 * Applies each item received on the new device, choosing the action in applyData by the item's
 * file category. Database-backed categories go through countAndInitializeRepo, which creates the
 * matching repository only when the expected number of database files exists; the repository then
 * restores the data and transferItemRepo marks the category applied. transferItemRepo is lateinit,
 * so initApplyMgr or a transfer-list branch must set it before any path that reads it. Settings
 * wait on flows: once no settings files remain untransferred, applySettings applies them, starts
 * wallpaper and launcher work, and after every setting is applied restores PKB data under a shared
 * mutex. stopApplyingData and cancelRestore only reach repositories that already exist.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.app.WallpaperManager
import android.provider.Settings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarRepository
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsRepository
import com.motorola.cn.devicemigration.brcommon.contacts.ContactsRepository
import com.motorola.cn.devicemigration.brcommon.ioscalendar.IosCalendarRepo
import com.motorola.cn.devicemigration.brcommon.ioscontact.IosContactRepo
import com.motorola.cn.devicemigration.brcommon.sms.SmsRepository
import com.motorola.cn.migrate.brcore.BaseApkRepository
import com.motorola.cn.migrate.brcore.CoreLog
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.brcore.transport.zip.BackupZip
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.datamanipulate.ServerTransferItemRepo
import com.motorola.cn.migrate.newdevice.ioscable.IosAppRepo
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.FileCategory.*
import com.motorola.cn.migrate.universal.models.ItemTransferInfo
import com.motorola.cn.migrate.universal.room.ErrorType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Delegating to MainScope means every bare launch in this class runs on the main dispatcher,
 * including the APK install callback and the child launches inside applySettings.
 */
class DataApplyMgr(internal val hostService: WirelessService) : CoroutineScope by MainScope() {
    /**
     * Counts TRANSFER_LIST_DB arrivals and is never reset, so only the third arrival returns true;
     * a fourth returns false.
     */
    private var transferListDBCounter = 0
    internal val baseApkRepo = BaseApkRepository(this.hostService.application)
    /**
     * A null repository means its category has not been initialised yet; countAndInitializeRepo
     * uses that null check to create each guarded repository once.
     */
    private var contactsRepo: ContactsRepository? = null
    private var iosContactsRepo: IosContactRepo? = null
    private var smsRepo: SmsRepository? = null
    private var callLogsRepo: CallLogsRepository? = null
    internal var settingsRepo: SysSettingsRepository? = null
    private var calendarRepo: CalendarRepository? = null
    private var iosCalendarRepo: IosCalendarRepo? = null
    private var motoCalendarRepo: MotoCalendarRepository? = null
    /**
     * Reading this before initApplyMgr or a transfer-list branch has assigned it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var transferItemRepo: ServerTransferItemRepo
    /**
     * Stays null until setDownloadList runs, in which case the TRANSFER_LIST_DB branch marks no
     * app rows.
     */
    private var appDownloadList: List<DownloadAppItem>? = null
    /**
     * baseApkRepo calls this with (package, restore type), and it forwards them to
     * hostService.onApkInstalled in the opposite order, on the main scope.
     */
    private val apkInstallCallback: (String, Int) -> Unit = { pkgName: String, restoreType: Int ->
        launch {
            hostService.onApkInstalled(
                restoreType,
                pkgName
            )
        }
    }

    /**
     * Only the transfer-list and media branches and the settings collector switch to
     * Dispatchers.IO; the contacts, SMS, call log and calendar restores run on the caller's
     * dispatcher.
     */
    suspend fun applyData(transferInfo: ItemTransferInfo) {
        when (transferInfo.fileCategory) {
            TRANSFER_LIST_DB-> withContext(Dispatchers.IO) {
                if(countAndInitializeRepo(TRANSFER_LIST_DB)){
                    // Each app in the download list has its row marked both applied and
                    // transferred, looked up by package name.
                    appDownloadList?.forEach { i ->
                        val rowItem = transferItemRepo.queryApkRow(i.packageName)
                        transferItemRepo.setAppliedByRowID(rowItem.id)
                        transferItemRepo.setTransferredById(rowItem.id)
                    }
                    // Reached only when the third transfer-list file arrives, so hostService hears
                    // of the database once.
                    hostService.notifyDbFileReceived()
                }
            }
            IOS_TRANSFER_LIST_DB-> withContext(Dispatchers.IO) {
                // Unlike the Android list, there is no counter: every iOS list arrival with a
                // valid transfer ID rebuilds transferItemRepo and notifies again.
                if(countAndInitializeRepo(IOS_TRANSFER_LIST_DB)) {
                    hostService.notifyDbFileReceived()
                }
            }
            IOS_IMAGE,
            IOS_VIDEO,
            IMAGE,
            VIDEO,
            AUDIO,
            RECORDING,
            DOCUMENTS-> withContext(Dispatchers.IO) { applyDataEntry(transferInfo) }
            // Because countAndInitializeRepo returns true only for the call that creates
            // contactsRepo, the batch restore runs once, when the third contact file is present.
            CONTACTS-> {
                if(countAndInitializeRepo(CONTACTS)) {
                    contactsRepo?.restoreContactsBatch(SystemUtils.isMotoPRC())
                    transferItemRepo.setAppliedByCategory(CONTACTS)
                }
            }
            IOS_CONTACT-> {
                if(countAndInitializeRepo(IOS_CONTACT)) {
                    // A new IosContactRepo replaces the one countAndInitializeRepo just made and
                    // is stored so stopApplyingData can cancel it; with no null guard, every
                    // IOS_CONTACT item with an ios_contact file present restores again.
                    IosContactRepo(hostService.application).also { iosContactsRepo = it }
                        .restoreIosContactsBatch()
                    transferItemRepo.setAppliedByCategory(IOS_CONTACT)
                }
            }
            SMS-> {
                if(countAndInitializeRepo(SMS)) {
                    smsRepo?.restoreSmsDBFile()
                    transferItemRepo.setAppliedByCategory(SMS)
                }
            }
            CALL_LOG-> {
                if(countAndInitializeRepo(CALL_LOG)) {
                    callLogsRepo?.restoreCallLogsDBFile()
                    transferItemRepo.setAppliedByCategory(CALL_LOG)
                }
            }
            CALENDAR-> {
                if(countAndInitializeRepo(CALENDAR)) {
                    // The standard and Moto calendar repositories are created together and
                    // restored one after the other before the category is marked applied.
                    calendarRepo?.restoreCalendarDBFile(SystemUtils.isMotoPRC())
                    motoCalendarRepo?.restoreCalendarDBFile()
                    transferItemRepo.setAppliedByCategory(CALENDAR)
                }
            }
            IOS_CALENDAR-> {
                if(countAndInitializeRepo(IOS_CALENDAR)) {
                    IosCalendarRepo(hostService.application).also { iosCalendarRepo = it }
                        .restoreCalendarEvents()
                    transferItemRepo.setAppliedByCategory(IOS_CALENDAR)
                }
            }
            // App data is only logged here; no restore happens in this branch.
            APP_DATA-> DMLog.d(
                TAG,
                "applyData: ${transferInfo.fileCategory} - ${transferInfo.fileName}"
            )
            SETTINGS-> {
                // The prefix check runs first, so other settings files never reach
                // countAndInitializeRepo. Only the call that creates settingsRepo starts this
                // collector, which calls applySettings each time the untransferred list shrinks to
                // empty. The call suspends for as long as the flow keeps emitting.
                if (transferInfo.fileName.startsWith("settings_db_file") && countAndInitializeRepo(SETTINGS)) {
                    withContext(Dispatchers.IO) {
                        transferItemRepo.observeNotTransferredSettingsFile()
                            .distinctUntilChangedBy { it.size }
                            .collect {
                                if (it.isEmpty()) {
                                    applySettings()
                                }
                            }
                    }
                }
            }
            APKS-> {
                // For APKS the file name holds a package name; it is resolved to the APK file,
                // whose path is queued for installation with the shared callback.
                val apk = BaseApkRepository.getApkFileByPkgName(hostService.application, transferInfo.fileName)
                baseApkRepo.arrangeApkInstallation(
                    apk.absolutePath,
                    transferInfo.fileName,
                    apkInstallCallback
                )
            }
            MOVER_APK -> hostService.onMoverApk(transferInfo.fileName)
            else -> DMLog.e(
                TAG,
                "applyData: Not supported: ${transferInfo.fileCategory} - ${transferInfo.fileName}"
            )
        }
    }

    fun initApplyMgr() {
        // Without a valid transfer ID only an error is logged, and transferItemRepo stays unset.
        CommonUtils.getValidTransID(hostService)?.let {
            transferItemRepo = ServerTransferItemRepo(hostService.application, it)
        }?: DMLog.e(TAG, "initApplyMgr: No valid transfer list files")
    }

    /**
     * addedDate is scaled by 1000 before setLastModified, so 1,700,000,000 becomes
     * 1,700,000,000,000 ms. When no row is found or the date is 0, the file is left unchanged.
     */
    internal suspend fun writeInfoOnNeed(scanFilePath: String, transferInfo: ItemTransferInfo) {
        transferItemRepo.queryAddedDate(transferInfo.fullPath).let {
            val modifyTime = if (it.isNotEmpty()) it[0].addedDate else 0L
            if (modifyTime != 0L) {
                File(scanFilePath).setLastModified(modifyTime * 1000)
            }
        }
    }

    fun stopApplyingData() {
        // Only the data repositories receive the cancel flag; those not yet created are skipped,
        // and baseApkRepo and settingsRepo are handled by cancelRestore instead.
        contactsRepo?.isUserCanceled = true
        iosContactsRepo?.isUserCanceled = true
        smsRepo?.isUserCanceled = true
        callLogsRepo?.isUserCanceled = true
        calendarRepo?.isUserCanceled = true
        iosCalendarRepo?.isUserCanceled = true
        motoCalendarRepo?.isUserCanceled = true
    }

    fun cancelRestore() {
        DMLog.d(TAG, "Cancel app data restore")
        baseApkRepo.cancelRestore()
        settingsRepo?.cancelRestore()
    }

    // A repository is created only once all database files of its category have been received
    private fun countAndInitializeRepo(fileCategory: FileCategory): Boolean {
        when(fileCategory) {
            TRANSFER_LIST_DB-> {
                // Returns true on exactly the third call, even when no valid transfer ID exists;
                // in that case transferItemRepo keeps whatever value it had before.
                return (++transferListDBCounter == 3).also { reached ->
                    if(reached) {
                        CommonUtils.getValidTransID(hostService)?.let {
                            transferItemRepo = ServerTransferItemRepo(hostService.application, it)
                        } ?: DMLog.e(TAG, "countAndInitializeRepo: No valid transfer list files")
                    }
                }
            }
            IOS_TRANSFER_LIST_DB-> {
                // One iOS list file is enough, and the result depends only on whether a valid
                // transfer ID exists.
                CommonUtils.getValidTransID(hostService)?.let {
                    transferItemRepo = ServerTransferItemRepo(hostService.application, it)
                    return true
                }?: let {
                    DMLog.e(TAG, "countAndInitializeRepo: No valid iOS transfer list files")
                    return false
                }
            }
            SETTINGS-> {
                // Needs exactly three settings_db_file databases. The enum constant serves as the
                // lock, so only the caller that finds settingsRepo null creates it and gets true.
                // For example: files 1 and 2 give false, the third gives true, and a repeat gives
                // false because the repository now exists.
                return (hostService.databaseList().filter { it.startsWith("settings_db_file") }.size == 3)
                    .let { canInitialize ->
                        synchronized(SETTINGS) {
                            canInitialize && this.settingsRepo == null && run {
                                settingsRepo = SysSettingsRepository(hostService.application)
                                true
                            }
                        }
                    }
            }
            CONTACTS-> {
                // Same once-only pattern as settings: three contact_db_file databases, with the
                // CONTACTS constant as the lock.
                return (hostService.databaseList().filter{ it.startsWith("contact_db_file")}.size == 3)
                    .let { canInitialize ->
                        synchronized(CONTACTS) {
                            canInitialize && this.contactsRepo == null && run {
                                contactsRepo = ContactsRepository(hostService.application)
                                true
                            }
                        }
                    }
            }
            IOS_CONTACT-> {
                // Any ios_contact database makes this true and replaces iosContactsRepo, with no
                // lock or once-only check.
                return hostService.databaseList().filter{ it.startsWith("ios_contact")}.isNotEmpty()
                    .also { found ->
                        if (found) {
                            iosContactsRepo = IosContactRepo(hostService.application)
                        }
                    }
            }
            SMS-> {
                // SMS follows the same three-file, once-only pattern, locked on the SMS constant.
                return (hostService.databaseList().filter{ it.startsWith("sms_db_file")}.size == 3)
                    .let { canInitialize ->
                        synchronized(SMS) {
                            canInitialize && this.smsRepo == null && run {
                                smsRepo = SmsRepository(hostService.application)
                                true
                            }
                        }
                    }
            }
            CALL_LOG-> {
                // Call logs follow the same three-file, once-only pattern, locked on the CALL_LOG
                // constant.
                return (hostService.databaseList().filter{ it.startsWith("call_logs_db_file")}.size == 3)
                    .let { canInitialize ->
                        synchronized(CALL_LOG) {
                            canInitialize && this.callLogsRepo == null && run {
                                callLogsRepo = CallLogsRepository(hostService.application)
                                true
                            }
                        }
                    }
            }
            CALENDAR-> {
                // Needs the two calendar prefixes to add up to six, such as three of each, and
                // both repositories to still be null before creating them together.
                return ((hostService.databaseList().filter{ it.startsWith("calendar_db_file")}.size
                        + hostService.databaseList().filter{ it.startsWith("moto_calendar_db_file")}.size) == 6)
                    .let { canInitialize ->
                        synchronized(CALENDAR) {
                            canInitialize && this.calendarRepo == null && this.motoCalendarRepo == null && run {
                                calendarRepo = CalendarRepository(hostService.application)
                                motoCalendarRepo = MotoCalendarRepository(hostService.application)
                                true
                            }
                        }
                    }
            }
            IOS_CALENDAR-> {
                // Any ios_calendar database makes this true and replaces iosCalendarRepo, with no
                // once-only check.
                return hostService.databaseList().filter{ it.startsWith("ios_calendar")}.isNotEmpty()
                    .also { found ->
                        if (found) {
                            iosCalendarRepo = IosCalendarRepo(hostService.application)
                        }
                    }
            }
            else-> return false
        }
    }

    internal suspend fun applySettings() {
        withContext(Dispatchers.IO) {
            CoreLog.d(TAG, ">>> Start applySettings")
            // A null settingsRepo does not stop the function; it skips the applySettings call and
            // still launches the wallpaper and launcher work.
            if(settingsRepo?.isAllApplied() == true) {
                CoreLog.d(TAG, "All applied, won't do it again")
                return@withContext
            }
            settingsRepo?.applySettings()
            // These launches are children of the withContext scope, so applySettings does not
            // return until they and the collector below finish.
            launch { applyWallpaper(WallpaperManager.FLAG_SYSTEM) }
            launch { applyWallpaper(WallpaperManager.FLAG_LOCK) }
            launch { applyLauncherIfReady() }
            try {
                settingsRepo?.settingsDb?.observeNotApplied()
                    ?.distinctUntilChangedBy { it.size }
                    ?.collect {
                        // A new collector is built for each change in the number of unapplied
                        // settings; when none remain, PKB data is restored, which can happen more
                        // than once.
                        SettingsAppliedCollector(this@DataApplyMgr).emit(it)
                        if (it.isEmpty()) {
                            restorePKBData()
                        }
                    }
            } catch (ex: Exception) {
                DMLog.e(TAG, "Observer settings apply error : ${ex.message}")
                ex.printStackTrace()
            }
        }
    }

    internal suspend fun restorePKBData() {
        // The mutex is shared with the WeChat restore, so the two unzip steps never write the @pm@
        // folder at the same time.
        UniversalApp.DATA_RESTORE_MUTEX.withLock {
            val zip = File(hostService.filesDir, "migration_backup_restore/1/_delta/pm_data.zip")
            val pkbData = File(hostService.filesDir, "migration_backup_restore/1/_full/com.motorola.cn.pkbservice")
            if (!isReadyToRestorePKB(zip, pkbData)) {
                DMLog.e(TAG, "PKB not present or data not transferred")
                return
            }
            // pm_data.zip is expanded into @pm@ before settingsRepo restores the PKB data.
            BackupZip.unzipZipFile(zip, File(hostService.filesDir, "migration_backup_restore/1/_delta/@pm@"))
            settingsRepo?.restorePKBData()
        }
    }

    private fun isReadyToRestorePKB(pmZip: File, pkbData: File): Boolean {
        // True only when the PKB service is installed and both the zip and its data folder exist.
        return SystemUtils.isPackageInstalled(hostService.application, "com.motorola.cn.pkbservice")
            && pmZip.exists()
            && pkbData.exists()
    }

    private fun isReadyToRestoreWechat(pmZip: File, wechatData: File): Boolean {
        // Same readiness rule as PKB, for the WeChat package and its data folder.
        return SystemUtils.isPackageInstalled(hostService.application, "com.tencent.mm")
            && pmZip.exists()
            && wechatData.exists()
    }

    internal suspend fun applyWallpaper(whichWallpaper: Int) {
        transferItemRepo.queryWallpaperByType(whichWallpaper)?.let {
            // Only rows that are not yet applied and still NOT_HANDLED are tried. Success marks
            // the row applied; failure sets APPLY_FAILED, so later calls skip that row either way.
            if (!it.isApplied && it.errorType == ErrorType.NOT_HANDLED.value) {
                if (settingsRepo?.applyWallpaper(whichWallpaper) == true) {
                    transferItemRepo.setAppliedByRowID(it.id)
                } else {
                    transferItemRepo.setErrorType(it.id, ErrorType.APPLY_FAILED)
                }
            }
        }
    }

    internal suspend fun applyLauncherIfReady() {
        // The selected app list is written to secure settings before the launcher files are
        // observed.
        Settings.Secure.putString(
            hostService.contentResolver,
            "mover_apk_migrate_list",
            transferItemRepo.getSelectedApp()
        )
        transferItemRepo.observeLauncherFile()
            .distinctUntilChangedBy { it.size }
            // The launcher is tried whenever its file list changes to a non-empty size, which can
            // happen more than once.
            .collect(ApplyLauncherIfReadyCollector(this))
    }

    internal suspend fun applyWechatDataIfReady() {
        transferItemRepo.observeWechatFiles()
            .distinctUntilChangedBy { it.size }
            .collect {
                // WeChat data is restored each time the observed list reaches exactly two files.
                if (it.size == 2) {
                    DMLog.d(TAG, "Wechat files are ready")
                    restoreWechatData()
                }
            }
    }

    private suspend fun restoreWechatData() {
        UniversalApp.DATA_RESTORE_MUTEX.withLock {
            val zip = File(hostService.filesDir, "migration_backup_restore/1/_delta/pm_data.zip")
            val wechatData = File(hostService.filesDir, "migration_backup_restore/1/_full/com.tencent.mm")
            if (isReadyToRestoreWechat(zip, wechatData)) {
                BackupZip.unzipZipFile(zip, File(hostService.filesDir, "migration_backup_restore/1/_delta/@pm@"))
                baseApkRepo.restoreWechatData()
            } else {
                DMLog.e(TAG, "Wechat not present or data not transferred")
            }
        }
    }

    fun setDownloadList(downloadList: String) {
        // TypeToken keeps the generic List element type, which erasure would otherwise lose, so
        // Gson builds DownloadAppItem objects.
        val type = object : TypeToken<List<DownloadAppItem>>() {}.type
        appDownloadList = Gson().fromJson(downloadList, type)
        // The raw JSON string, not the parsed list, is passed to IosAppRepo.
        IosAppRepo(hostService.application).prcRestoreApp(downloadList)
    }

    suspend fun resumeSysSettings() {
        // The synthetic item's name passes the settings_db_file prefix check. The branch still
        // proceeds only if countAndInitializeRepo creates settingsRepo now; if it already exists,
        // nothing happens.
        applyData(ItemTransferInfo(SETTINGS, "settings_db_file"))
    }

    companion object {
        /**
         * Log tag shared by this class's DMLog and CoreLog calls.
         */
        const val TAG = "DataApplyMgr"
    }
}
