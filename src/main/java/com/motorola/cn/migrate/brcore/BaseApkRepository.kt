/*
 * Gathers the user apps to migrate, backs up and restores one app's data through
 * AppDataRepository, and installs received APKs through PackageInstaller sessions. Each received
 * APK sits in the external cache at apkCache/<package>/ and is installed in order: installNextApk
 * or arrangeSingleInstall put it in installingAPKs and queue a timeout, installApk writes and
 * commits a session, and the commit broadcast or the timeout removes the entry again. One
 * callback, installCallback, gets every result as a package name plus a status code. The mutex,
 * isWaitingForFile and MAX_ALLOW_TASK_SIZE together allow at most two installs at once.
 */
package com.motorola.cn.migrate.brcore

import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.PackageParser
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus
import com.motorola.cn.migrate.brcore.transport.zip.BackupZip
import com.motorola.cn.migrate.universal.AppFilterItem
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.models.ApkSelectDetails
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.FailedApkPOJO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import motorola.core_services.perf.MotoPerfManagerWrapper
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class BaseApkRepository (
    private val app: Application
){
    /**
     * Status codes sent to installCallback: -1 means the APK file is ready, 0 means installed or
     * already up to date, 1 or PackageInstaller.STATUS_FAILURE means failed or timed out, 200
     * means the install is starting, and 1001 or 1002 mean the WECHAT data restore succeeded or
     * failed.
     */
    companion object {
        const val MSG_INSTALL_TIMEOUT = 100
        const val INSTALL_ACTION = "com.android.packageinstaller.ACTION_INSTALL_COMMIT"
        const val EXTRA_PKG_NAME = "extra_pkg_name"
        const val EXTRA_INSTALL_ID = "extra_install_id"
        /**
         * Delay in milliseconds for the timeout message each install queues, which is six minutes.
         * If no commit broadcast comes before then, the handler reports the package as failed.
         */
        const val APK_INSTALL_WAITING = 360000L
        const val BASE_APK_NAME = "base.apk"
        const val INVALID_INSTALL_ID = -1
        const val TAG = "BaseApkRepository"
        const val STATUS_INSTALLING = 200
        const val STATUS_DATA_APPLIED = 1001
        const val STATUS_DATA_FAILED = 1002
        const val BACKUP_PERM = "android.permission.BACKUP"
        const val SETTINGS_PERM = "android.permission.WRITE_SECURE_SETTINGS"
        const val MOTO_CALCULATOR = "com.motorola.cn.calculator"
        const val MOTO_CALENDAR = "com.motorola.cn.calendar"
        const val MOTO_DOLBY = "com.motorola.dolby.dolbyui"
        const val MOTO_LR_HEALTH = "com.motorola.cn.lrhealth"
        const val MOTO_WALLET = "com.motorola.cn.wallet"
        const val MOTO_U_HEALTH = "com.zui.zhealthy"
        const val MOTO_LE_VOICE = "com.lenovo.menu_assistant"
        const val MOTO_COMPASS = "com.motorola.cn.compass"
        const val MOTO_DICE_GAME = "com.motorola.cn.dicegame"
        const val MOTO_AUDIO_RECORDER = "com.motorola.audiorecorder"
        const val MOTO_CLOCK = "com.motorola.cn.deskclock"
        const val MOTO_GAME_HUB = "com.motorola.gamehub"
        const val MOTO_PLAY = "com.motorola.play"
        const val MOTO = "com.motorola.moto"
        const val DEVICE_SHIELD = "com.motorola.deviceshield"
        const val RED_TEA = "com.moto.redteamobile.roaming"
        const val MOTO_NOTES = "com.motorola.stylus"
        const val MOTO_ASTRO = "com.motorola.retrogames.astro"
        const val MOTO_DESKTOP = "com.motorola.mobiledesktop"
        const val CHROME = "com.android.chrome"
        const val PLAY_STORE = "com.android.vending"
        const val PRC_GALLERY = "com.motorola.cn.gallery"
        const val G_DOC = "com.google.android.apps.docs"
        /**
         * Cap on entries in installingAPKs. Both install entry points stop taking new work once
         * two sessions are in flight.
         */
        const val MAX_ALLOW_TASK_SIZE = 2
        const val APK_CACHE_DIR = "apkCache"
        const val LE_STORE_APP_INFO_URL = "https://appstore.example/ams/api/appinfo4thirdparty?pn="
        const val WECHAT = "com.tencent.mm"
        const val PM_DATA = "pm_data.zip"
        /**
         * BOOST_INTERVAL is the Timer's first delay and BOOST_DUR is its repeat period. The first
         * boost fires 20000 ms after scheduling and then every 300000 ms, and each boost also
         * passes BOOST_DUR as its hint length.
         */
        const val BOOST_DUR = 300000L
        const val BOOST_INTERVAL = 20000L
        const val MOVER_HINT_ID = 140

        /**
         * Builds the path that arrangeSingleInstall reads from, for example
         * <externalCacheDir>/apkCache/<pkgName>/base.apk. It only builds the path and does not
         * check that the file exists.
         */
        fun getApkFileByPkgName(ctx: Context, pkgName: String): File {
            return File(
                ctx.externalCacheDir, "$APK_CACHE_DIR${File.separator}$pkgName${File.separator}$BASE_APK_NAME"
            )
        }
    }

    /**
     * Read on each pass of the loop in getApkAndData. Setting it stops app loading before the next
     * app, but the pass over other profiles still runs afterwards.
     */
    var isUserCanceled = false
    private var isRegistered = false
    private var installCallback: ((String, Int) -> Unit)? = null
    /**
     * Request ids start at 100, so the first installApk call uses 101. Each id becomes the
     * PendingIntent request code, which keeps the broadcast intents of different installs apart.
     */
    private val installReqId = AtomicInteger(100)
    private val apkInstallReceiver = ApkInstallReceiver()
    /**
     * Maps a package name to its install start time in ms and its token. The token object is also
     * the obj of that package's timeout message, so removeMessages must be given this same
     * instance.
     */
    private val installingAPKs = ConcurrentHashMap<String, Pair<Long, ApkInstallToken>>()
    private val mutex = Mutex()
    private val filterList = ArrayList<String>()
    private val appDataRepo = AppDataRepository(app)
    private var boostTimer: Timer? = null
    /**
     * True when an install slot is free or no APK folders were found. It lets a caller with
     * isPrevComplete=false still start an install, and it is cleared as soon as a pass begins.
     */
    private var isWaitingForFile = true
    val cannotMigrateList = ArrayList<ApkSelectDetails>()
    val canDownloadList = ArrayList<DownloadAppItem>()
    /**
     * Runs on the main looper. When a timeout fires, it frees the slot, re-checks the waiting flag
     * and reports status 1, so a session that never broadcasts still ends with a result.
     */
    private val installationHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_INSTALL_TIMEOUT -> {
                    val msgToken = msg.obj as ApkInstallToken
                    CoreLog.e(TAG, "${msgToken.pkgName} install failed due to timeout")
                    installingAPKs.remove(msgToken.pkgName)
                    markAsWaitingIfNeeded()
                    installCallback?.invoke(msgToken.pkgName, 1)
                }

                else -> Unit
            }
        }
    }
    /**
     * Logs full request and response bodies. The cookie jar sends one fixed channelid cookie with
     * every request and ignores cookies from responses.
     */
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        })
        .cookieJar(object : CookieJar {
            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                val cookieList = arrayListOf<Cookie>()
                cookieList.add(Cookie.Builder().name("channelid").value("YOUR_CHANNEL_ID")
                    .domain("appstore.example").build())
                return cookieList
            }

            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {}

        })
        .build()

    /**
     * Handles the result of a committed install session. It matches the package extra against
     * installingAPKs to log how long the install took, then frees the slot and maps the
     * installer's EXTRA_STATUS to 0 for success or STATUS_FAILURE for anything else.
     */
    inner class ApkInstallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val installedPackage = intent.getStringExtra(EXTRA_PKG_NAME)
            val sessionId = intent.getIntExtra(EXTRA_INSTALL_ID, INVALID_INSTALL_ID)

            // Nothing is done if the intent has no package extra or no install is being tracked.
            if (installedPackage != null && installingAPKs.isNotEmpty()) {
                val installationTask = installingAPKs[installedPackage]
                if (installationTask != null) {
                    // Elapsed time in whole seconds. For example, a start 150000 ms ago gives 150,
                    // which is over the 120 second warning level.
                    val duration =
                        (System.currentTimeMillis() - installationTask.first) / 1000
                    CoreLog.d(
                        TAG, "Installed $installedPackage , task ID=$sessionId , duration=$duration")
                    if (duration > 120) {
                        CoreLog.w(TAG, "WARN : $duration")
                    }
                } else {
                    CoreLog.e(
                        TAG,
                        "Installed $installedPackage , task ID=$sessionId , task timeout",
                    )
                }
                // The token is read from the map before the entry is removed on the next line,
                // because the handler matches timeout messages by that exact object.
                installationHandler.removeMessages(MSG_INSTALL_TIMEOUT, installingAPKs[installedPackage]?.second)
                installingAPKs.remove(installedPackage)
                markAsWaitingIfNeeded()
                // The commit reports the installer's status: anything but success is a failed install.
                val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                installCallback?.invoke(installedPackage,
                    if (status == PackageInstaller.STATUS_SUCCESS) 0 else PackageInstaller.STATUS_FAILURE)
            }
        }
    }

    /**
     * Registers the install receiver first, so commits from this instance are always heard. It
     * then loads the saved filter list as JSON from preferences, defaulting to an empty array. A
     * parse error is logged and leaves filterList empty, so only the built-in exclusions apply.
     */
    init {
        registerApkInstallReceiver()
        try {
            val filterListJson = CommonUtils.readSp("key_app_filter_list", "[]")
            val itemList: ArrayList<AppFilterItem> = Gson().fromJson(
                filterListJson, object : TypeToken<List<AppFilterItem>>() {}.type
            )
            for (item in itemList) {
                filterList.add(item.packageName)
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "Read filter list error: ${e.message}")
        }
    }

    /**
     * The isRegistered guard keeps the receiver from being registered twice. It is registered as
     * not exported, so only the intents this app addresses to itself, built in installApk, reach
     * it.
     */
    private fun registerApkInstallReceiver() {
        if (!isRegistered) {
            isRegistered = true
            val intentFilter = IntentFilter().apply {
                addAction(INSTALL_ACTION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(apkInstallReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                ContextCompat.registerReceiver(
                    app, apkInstallReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
            }
        }
    }

    /**
     * The guard avoids unregistering twice, which would make the platform throw an
     * IllegalArgumentException.
     */
    fun unregisterApkInstallBroadcast() {
        if (isRegistered) {
            isRegistered = false
            app.unregisterReceiver(apkInstallReceiver)
        }
    }

    /**
     * Reports each migratable launcher app in the current profile as an APKS entry with its source
     * path and size. It also reports WECHAT's data when the remote side supports backup.
     * 32-bit-only apps are still reported but are also added to cannotMigrateList, and every
     * launcher app in another profile is added there with its user id.
     */
    suspend fun getApkAndData(dataInfoCB: suspend (FileCategory, String, String, Long) -> Unit) {
        val launcherApps = app.getSystemService(
            Context.LAUNCHER_APPS_SERVICE
        ) as LauncherApps
        val mainProfile = android.os.Process.myUserHandle()
        val listMainApps = launcherApps.getActivityList(null, mainProfile)
        for (appItem in listMainApps) {
            if (isUserCanceled) {
                DMLog.w(TAG, "User canceled apk loading")
                break
            }
            val applicationInfo = appItem.applicationInfo
            if (isNeedMigrate(applicationInfo)) {
                if (isIncompatible(applicationInfo)) {
                    cannotMigrateList.add(
                        ApkSelectDetails(
                            applicationInfo.packageName, false, android.os.Process.myUserHandle().identifier))
                }
                val apkFile = File(applicationInfo.sourceDir)
                val apkLength = apkFile.length()
                dataInfoCB(FileCategory.APKS, applicationInfo.packageName,
                    applicationInfo.sourceDir, apkLength)
                // The WECHAT backup runs while UniversalApp.MUTEX is held. The unlock is in
                // finally, so a failure or cancellation during backup cannot leave the mutex
                // locked.
                if (applicationInfo.packageName == WECHAT) {
                    UniversalApp.MUTEX.lock()
                    try {
                        if (remoteSupportBackup()) {
                            backupWechat(dataInfoCB)
                        }
                    } finally {
                        UniversalApp.MUTEX.unlock()
                    }
                }
            }
        }
        // Apps in work or other profiles are never copied. They are only listed as not migratable,
        // tagged with their profile's user id.
        val profiles = launcherApps.profiles
        for (profile in profiles) {
            val userId = profile.identifier
            if (userId != android.os.Process.myUserHandle().identifier) {
                val activities = launcherApps.getActivityList(null, profile)
                for (activity in activities) {
                    cannotMigrateList.add(
                        ApkSelectDetails(activity.componentName.packageName, true, userId))
                }
            }
        }
    }

    /**
     * Reads a saved preference flag that defaults to false. So until something stores true, WECHAT
     * data is never backed up.
     */
    private fun remoteSupportBackup(): Boolean {
        return CommonUtils.readSp("val_is_remote_support_backup", false)
    }

    /**
     * Wraps the callback-based startBackupNew in a callbackFlow. BACKUP_APP_SUCCESS is passed
     * through with the flow kept open, and completed, failed or transport-error statuses are sent
     * and then close it. collect returns only after the flow closes, so the caller waits for the
     * whole backup.
     */
    private suspend fun backupWechat(dataFileCB: suspend (FileCategory, String, String, Long) -> Unit) {
        if (CommonUtils.hasPermission(BACKUP_PERM)) {
            callbackFlow{
                appDataRepo.startBackupNew(WECHAT) { rstInfo ->
                    when (rstInfo.status) {
                        BackupRestoreStatus.BACKUP_APP_SUCCESS -> {
                            trySendBlocking(rstInfo)
                        }

                        BackupRestoreStatus.BACKUP_COMPLETED,
                        BackupRestoreStatus.BACKUP_APP_FAILED,
                        BackupRestoreStatus.ERROR_SET_BACKUP_TRANSPORT -> {
                            trySendBlocking(rstInfo)
                            close()
                        }

                        else -> DMLog.e(TAG, "Unknown backup status: ${rstInfo.status}")
                    }
                }
                // Keeps the producer suspended until close() is called from the backup callback.
                // Without it the flow would end before any status arrived.
                awaitClose {
                    DMLog.d(TAG, "recordWechatData flow closed")
                }
            }.collect { res ->
                DMLog.d(TAG, "backup wechat result: ${res.packageName}, ${res.status}")
                // Only a success for the WECHAT package itself causes its data files to be read
                // and reported.
                if (res.status == BackupRestoreStatus.BACKUP_APP_SUCCESS && res.packageName == WECHAT) {
                    getWechatData(dataFileCB)
                }
            }
        } else {
            DMLog.e(TAG, "Doesn't have permission to backup")
        }
    }

    fun cancelBackup() {
        appDataRepo.cancelBackup()
    }

    fun cancelRestore() {
        normalizeCpu()
        appDataRepo.cancelRestore()
    }

    private suspend fun getWechatData(appDataInfoCB: suspend (FileCategory, String, String, Long) -> Unit) {
        try {
            app.packageManager.getApplicationInfo(WECHAT, PackageManager.GET_META_DATA)
            val wechatDataFile = File(app.filesDir, "migration_backup_restore/1/_full/$WECHAT")
            if (wechatDataFile.exists() && wechatDataFile.length() > 0L) {
                DMLog.d(TAG, "Get Wechat data success")
                val pmMetaDataDir = File(app.filesDir, "migration_backup_restore/1/_delta/@pm@")
                val pmDataZipFile = File(app.filesDir, "migration_backup_restore/1/_delta/$PM_DATA")
                // Zips the @pm@ metadata into pm_data.zip so it can be sent as a single file next
                // to the app data.
                BackupZip.createZipFile(pmMetaDataDir, pmDataZipFile)
                DMLog.d(TAG, "Record Wechat: ${wechatDataFile.absolutePath}, ${wechatDataFile.exists()}")
                DMLog.d(TAG, "Record @pm@: ${pmDataZipFile.absolutePath}, ${pmDataZipFile.exists()}")
                appDataInfoCB(
                    FileCategory.APP_DATA, WECHAT,
                    wechatDataFile.absolutePath,
                    wechatDataFile.length()
                )
                // The second report has its own try, so if reporting the metadata zip fails, the
                // WECHAT data already reported is not affected.
                try {
                    appDataInfoCB(
                        FileCategory.APP_DATA, PM_DATA,
                        pmDataZipFile.absolutePath,
                        pmDataZipFile.length()
                    )
                } catch (e: Exception) {
                    DMLog.e(TAG, "Get Wechat data, package not exists: ${e.message}")
                }
            } else {
                DMLog.w(TAG, "No data found for Wechat: ${wechatDataFile.length()}")
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "Get Wechat data, package not exists: ${e.message}")
        }
    }

    /**
     * Restores WECHAT data, boosting the CPU while the restore runs, and reports the result
     * through installCallback as STATUS_DATA_APPLIED or STATUS_DATA_FAILED. Any status other than
     * completed or app-start closes the flow.
     */
    suspend fun restoreWechatData() {
        if (CommonUtils.hasPermission(BACKUP_PERM)) {
            callbackFlow {
                // Boosting starts inside the flow and normalizeCpu runs in awaitClose. So the
                // boost ends however the flow finishes, including when the collecting coroutine is
                // cancelled.
                scheduleCpuBoostUp()
                appDataRepo.startRestoreNew(WECHAT) { wechatRst ->
                    when (wechatRst.status) {
                        BackupRestoreStatus.RESTORE_COMPLETED -> {
                            trySendBlocking(wechatRst)
                            close()
                        }

                        BackupRestoreStatus.RESTORE_APP_START -> {
                            DMLog.d(TAG, "Restore Wechat data start")
                        }

                        else -> {
                            trySendBlocking(wechatRst)
                            close()
                        }
                    }
                }
                awaitClose {
                    normalizeCpu()
                    DMLog.d(TAG, "applyPkbData flow closed")
                }
            }.collect {
                DMLog.d(TAG, "applyPkbData result: ${it.status}")
                when(it.status) {
                    BackupRestoreStatus.RESTORE_COMPLETED -> {
                        DMLog.d(TAG, "Restore Wechat data completed")
                        installCallback?.invoke(WECHAT, STATUS_DATA_APPLIED)
                    }
                    BackupRestoreStatus.RESTORE_FAILED,
                    BackupRestoreStatus.ERROR_RESTORE_START_FAILED,
                    BackupRestoreStatus.ERROR_RESTORE_SET_NOT_AVAILABLE,
                    BackupRestoreStatus.ERROR_SET_BACKUP_TRANSPORT -> {
                        DMLog.e(TAG, "Restore Wechat data failed")
                        installCallback?.invoke(WECHAT, STATUS_DATA_FAILED)
                    }
                    BackupRestoreStatus.RESTORE_APP_START -> {
                        DMLog.d(TAG, "Restore Wechat data start")
                    }
                    else -> DMLog.e(TAG, "Restore Wechat data failed")
                }
            }
        } else {
            DMLog.e(TAG, "Device doesn't have permission to restore PKB data")
        }
    }

    /**
     * Cancels any earlier timer before starting a new one, so only one boost schedule ever runs.
     * The timer keeps going until normalizeCpu cancels it.
     */
    private fun scheduleCpuBoostUp() {
        boostTimer?.let { timer ->
            timer.purge()
            timer.cancel()
            boostTimer = null
        }
        boostTimer = Timer()
        boostTimer!!.schedule(object : TimerTask() {
            override fun run() {
                boostCpu()
            }
        }, BOOST_INTERVAL, BOOST_DUR)
    }

    /**
     * Runs on the Timer's own thread. Any failure from the perf service is logged and never stops
     * the timer.
     */
    private fun boostCpu() {
        try {
            DMLog.w(TAG, "perfHintStart start")
            MotoPerfManagerWrapper.getInstance(app).perfHintStart(
                MOVER_HINT_ID,
                BOOST_DUR.toInt(),
                Bundle()
            )
            DMLog.w(TAG, "perfHintStart success...")
        } catch (e: Exception) {
            DMLog.e(TAG, "Boost error: ${e.message}")
        }
    }

    /**
     * Stops the boost timer before ending the perf hint, so a tick already scheduled cannot start
     * a new hint after this call. Errors are logged and ignored, so cancel paths can call it
     * without risk.
     */
    internal fun normalizeCpu() {
        try {
            DMLog.w(TAG, "perfHintEnd start")
            boostTimer?.let { timer ->
                timer.purge()
                timer.cancel()
                boostTimer = null
            }
            MotoPerfManagerWrapper.getInstance(app).perfHintEnd(MOVER_HINT_ID)
            DMLog.w(TAG, "perfHintEnd success......")
        } catch (e: Exception) {
            DMLog.e(TAG, "Normalize cpu error: ${e.message}")
        }
    }

    /**
     * Only stores the callback and reports -1 when the APK file exists. It does not start the
     * install; that is done by installNextApk or arrangeSingleInstall.
     */
    fun arrangeApkInstallation(apkPath: String, pkgName: String, callback: (String, Int) -> Unit) {
        installCallback = callback
        if (File(apkPath).exists()) {
            installCallback?.invoke(pkgName, -1)
        } else {
            CoreLog.e(TAG, "Apk file not exists : $pkgName")
        }
    }

    // Basic impl of asynchronous install
    suspend fun installNextApk(isPrevComplete: Boolean) {
        // Runs on the IO dispatcher and under the mutex, so the two install entry points cannot
        // both check and fill installingAPKs at once. A call with isPrevComplete=false returns
        // right away unless a slot was marked free.
        withContext(Dispatchers.IO) {
            mutex.withLock {
                CoreLog.d(TAG, "Arrange next install : prevComplete:$isPrevComplete, isWaiting:$isWaitingForFile")
                if (!isPrevComplete && !isWaitingForFile) {
                    CoreLog.d(TAG, "Installation pended...")
                    return@withContext
                }
                isWaitingForFile = false
                val externalCacheDir = app.externalCacheDir
                val rootDir = File(externalCacheDir, APK_CACHE_DIR)
                // Each subfolder's name is taken as the package name, and its first listed file is
                // installed, whatever that file is called.
                val apkFolders = rootDir.listFiles()
                if (!apkFolders.isNullOrEmpty()) {
                    for (folder in apkFolders) {
                        CoreLog.d(TAG, "For ==> ${folder.name}")
                        // With MAX_ALLOW_TASK_SIZE = 2, a third folder waits until the receiver or
                        // the timeout frees a slot and a later call picks it up.
                        if (installingAPKs.size >= MAX_ALLOW_TASK_SIZE) {
                            CoreLog.d(TAG, "Task is full, installation pended...")
                            break
                        }
                        // Skips packages whose install is already in flight, so a later call does
                        // not install the same folder again.
                        if (installingAPKs.containsKey(folder.name)) {
                            continue
                        }
                        val apkFiles = folder.listFiles()
                        if (!apkFiles.isNullOrEmpty()) {
                            val singleApk = apkFiles[0]
                            // The entry and its timeout are set before the version check. So the
                            // skip path must remove both itself, as the lines below do.
                            installingAPKs[folder.name] = Pair(System.currentTimeMillis(),
                                ApkInstallToken(folder.name))
                            installationHandler.sendMessageDelayed(
                                Message.obtain(
                                    null, MSG_INSTALL_TIMEOUT,
                                    installingAPKs[folder.name]?.second
                                ), APK_INSTALL_WAITING
                            )
                            if (isPackageInstalled(folder.name)) {
                                val currentVersion = getPkgVersionCode(folder.name)
                                val installingVersion = getApkVersionCode(singleApk.absolutePath)
                                // For example, installed version 12 against archive version 15
                                // installs, while 15 against 12 skips. An archive that cannot be
                                // parsed reads as 0 and is always skipped.
                                if (currentVersion >= installingVersion) {
                                    CoreLog.d(TAG, "${folder.name} already latest, CV:$currentVersion IV:$installingVersion")
                                    installationHandler.removeMessages(
                                        MSG_INSTALL_TIMEOUT, installingAPKs[folder.name]?.second)
                                    installingAPKs.remove(folder.name)
                                    markAsWaitingIfNeeded()
                                    // 0 means not installed but passed
                                    installCallback?.invoke(folder.name, 0)
                                    continue
                                }
                            }
                            // installApk returns once the session is committed, not when the
                            // install ends. The slot stays taken until the broadcast or the
                            // timeout arrives.
                            installApk(singleApk, folder.name)
                            markAsWaitingIfNeeded()
                        } else {
                            CoreLog.e(TAG, "${folder.name} base.apk not exists")
                            markAsWaitingIfNeeded()
                        }
                    }
                } else {
                    CoreLog.d(TAG, "APK dir is empty, waiting...")
                    // An empty or missing cache folder marks the repository as waiting, so the
                    // next call starts a pass even if isPrevComplete is false.
                    isWaitingForFile = true
                }
            }
        }
    }

    /**
     * Installs one package named by apkInfo.fileName from its apkCache/<name>/base.apk. It uses
     * the same gating, slot cap, timeout and version skip as installNextApk, and reports
     * STATUS_INSTALLING before the session starts.
     */
    suspend fun arrangeSingleInstall(isPrevComplete: Boolean, apkInfo: FailedApkPOJO) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                CoreLog.d(TAG, "Arrange single install : prevComplete:$isPrevComplete, isWaiting:$isWaitingForFile")
                if (!isPrevComplete && !isWaitingForFile) {
                    CoreLog.d(TAG, "Installation pended...")
                    return@withContext
                }
                isWaitingForFile = false
                // When no slot is free, the call returns without changing anything. The caller has
                // to call again after a result frees a slot.
                if (installingAPKs.size >= MAX_ALLOW_TASK_SIZE) {
                    CoreLog.d(TAG, "Task is full, installation pended...")
                    return@withContext
                }
                if (installingAPKs.containsKey(apkInfo.fileName)) {
                    return@withContext
                }
                val apkFile = getApkFileByPkgName(
                    app, apkInfo.fileName)
                if (!apkFile.exists()) {
                    CoreLog.e(TAG, "${apkInfo.fileName} base.apk not exists")
                    markAsWaitingIfNeeded()
                    return@withContext
                }
                installingAPKs[apkInfo.fileName] = Pair(System.currentTimeMillis(), ApkInstallToken(apkInfo.fileName))
                installationHandler.sendMessageDelayed(
                    Message.obtain(null, MSG_INSTALL_TIMEOUT,
                        installingAPKs[apkInfo.fileName]?.second
                    ), APK_INSTALL_WAITING
                )
                var isLatest = false
                if (isPackageInstalled(apkInfo.fileName)) {
                    val currentVersion = getPkgVersionCode(apkInfo.fileName)
                    val installingVersion = getApkVersionCode(apkFile.absolutePath)
                    if (currentVersion >= installingVersion) {
                        CoreLog.d(TAG, "${apkInfo.fileName} already latest, CV:$currentVersion IV:$installingVersion")
                        installationHandler.removeMessages(
                            MSG_INSTALL_TIMEOUT, installingAPKs[apkInfo.fileName]?.second)
                        installingAPKs.remove(apkInfo.fileName)
                        markAsWaitingIfNeeded()
                        // 0 means not installed but passed
                        installCallback?.invoke(apkInfo.fileName, 0)
                        isLatest = true
                    }
                }
                if (!isLatest) {
                    installCallback?.invoke(apkInfo.fileName, STATUS_INSTALLING)
                    installApk(apkFile, apkInfo.fileName)
                    markAsWaitingIfNeeded()
                }
            }
        }
    }

    /**
     * Marks the repository as waiting whenever fewer than two installs are in flight. It never
     * clears the flag; only the start of a new pass does that.
     */
    private fun markAsWaitingIfNeeded() {
        for (running in installingAPKs.entries) {
            CoreLog.d(TAG, "Running task : ${running.key}")
        }
        if (installingAPKs.size < MAX_ALLOW_TASK_SIZE) {
            CoreLog.d(TAG, "Task not full, mark waiting for file...")
            isWaitingForFile = true
        }
    }

    /**
     * getPackageInfo throws for a package that is not installed, so callers check
     * isPackageInstalled first. The legacy int versionCode is used, defaulting to 0.
     */
    private fun getPkgVersionCode(pkgName: String): Int {
        val packageInfo = app.packageManager.getPackageInfo(
            pkgName,
            PackageManager.GET_ACTIVITIES
        )
        return packageInfo?.versionCode ?: 0
    }

    /**
     * Returns 0 when the archive cannot be parsed. In the callers' check this makes any installed
     * version count as already latest.
     */
    private fun getApkVersionCode(absPath: String): Int {
        val packageInfo = app.packageManager.getPackageArchiveInfo(
            absPath,
            PackageManager.GET_ACTIVITIES
        )
        return packageInfo?.versionCode ?: 0
    }

    /**
     * Creates a full-install session, fills in the package name, install location, size, icon and
     * label when the APK parses, and streams the file into the session. It then commits with a
     * broadcast PendingIntent that ApkInstallReceiver handles. If it returns early, no broadcast
     * comes and the caller's timeout message reports the failure.
     */
    fun installApk(apkFile: File, pkgName: String) {
        val sessionId = installReqId.incrementAndGet()
        CoreLog.d(TAG, "Start install $pkgName with ID : $sessionId")
        val packageInstaller = app.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setInstallAsInstantApp(false)
        params.setOriginatingUid(-1)
        params.setInstallReason(PackageManager.INSTALL_REASON_USER)
        var size = 0L
        try {
            // If parsing fails, the catches below still set the size from the file length, so the
            // session is created with default settings instead of aborting.
            val parsed = PackageParser.parsePackageLite(apkFile, 0)
            params.setAppPackageName(parsed.packageName)
            params.setInstallLocation(parsed.installLocation)
            size = apkFile.length()
            params.setSize(size)
            val pm: PackageManager = app.packageManager
            val pkgInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, 131072)
            if (pkgInfo != null) {
                // Pointing the archive's source paths at the file lets loadIcon and loadLabel read
                // resources from the uninstalled APK.
                pkgInfo.applicationInfo!!.sourceDir = apkFile.path
                pkgInfo.applicationInfo!!.publicSourceDir = apkFile.path
                val icon = pkgInfo.applicationInfo!!.loadIcon(pm)
                val iconSize: Int = app.resources.getDimensionPixelSize(
                    com.motorola.cn.migrate.universal.R.dimen.launcher_icon_size)
                val bitmap = icon.toBitmap(iconSize, iconSize)
                val label: String = pkgInfo.applicationInfo!!.loadLabel(pm).toString()
                params.setAppIcon(bitmap)
                params.setAppLabel(label)
            }
        } catch (e: PackageParser.PackageParserException) {
            Log.e(TAG, "Cannot parse package $apkFile. Assuming defaults.")
            params.setSize(apkFile.length())
        } catch (e: Exception) {
            Log.e(TAG, "Cannot calculate installed size $apkFile. Try only apk size.")
            params.setSize(apkFile.length())
        }
        // If createSession throws, sessionIdx stays 0 and the session lookup below decides whether
        // to go on.
        var sessionIdx = 0
        try {
            sessionIdx = packageInstaller.createSession(params)
        } catch (e: IOException) {
            CoreLog.e(TAG, "Create session error : ${e.message}")
        }
        val session = packageInstaller.getSessionInfo(sessionIdx)
        // Stops when the session cannot be found or is already active, so it is never opened or
        // written twice.
        if (session == null || session.isActive) {
            return
        }
        var openedSession: PackageInstaller.Session? = null
        try {
            openedSession = packageInstaller.openSession(sessionIdx)
        } catch (e: IOException) {
            CoreLog.e(TAG, "OpenSession error : ${e.message}")
        }
        openedSession?.setStagingProgress(0f)
        val scheme = "PackageInstaller"
        try {
            FileInputStream(apkFile).use { inputStream ->
                val sizeBytes = apkFile.length()
                // Copies in 1 MiB chunks and reports progress as written/size. For example, 50 MB
                // of a 100 MB APK gives 0.5. fsync at end of stream flushes the data before
                // commit.
                openedSession?.openWrite(scheme, 0, sizeBytes)?.use { out ->
                    val buffer = ByteArray(1024 * 1024)
                    var written = 0L
                    while (true) {
                        val c = inputStream.read(buffer)
                        if (c == -1) {
                            openedSession?.fsync(out)
                            break
                        }
                        // Thread.interrupted() also clears the interrupt flag. The session is
                        // closed and the loop stops, but commit below still runs on the closed
                        // session.
                        if (Thread.interrupted()) {
                            openedSession?.close()
                            break
                        }
                        out.write(buffer, 0, c)
                        written += c
                        if (sizeBytes > 0) {
                            openedSession?.setStagingProgress(written.toFloat() / sizeBytes.toFloat())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not write package", e)
            openedSession?.close()
            return
        }
        if (openedSession != null) {
            // The intent is limited to this app's package, matching the non-exported receiver. It
            // carries the package name and request id that the receiver reads.
            val intent = Intent(INSTALL_ACTION)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setPackage(app.packageName)
            intent.putExtra(EXTRA_PKG_NAME, pkgName)
            intent.putExtra(EXTRA_INSTALL_ID, sessionId)
            // FLAG_MUTABLE is needed so the installer can add EXTRA_STATUS to the broadcast. Using
            // a different request code for each install keeps FLAG_UPDATE_CURRENT from replacing
            // another install's extras.
            val intentSender = PendingIntent.getBroadcast(
                app, sessionId, intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            ).intentSender

            openedSession.commit(intentSender)
        } else {
            // If the session could not be opened, it is abandoned so the created session is not
            // left behind.
            app.packageManager.packageInstaller.abandonSession(sessionIdx)
        }
    }

    /**
     * Presence is decided only by whether getPackageInfo throws NameNotFoundException.
     */
    fun isPackageInstalled(pkgName: String): Boolean {
        return try {
            app.packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
            true
        } catch(e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Runs a blocking HTTP call, so it must not run on the main thread. A network error, a non-2xx
     * reply, success=false or a JSON error gives onResult(false, null). A null data field returns
     * without calling onResult. Only a full appInfo object gives true plus a DownloadAppItem.
     */
    private fun checkAppCenter(packageName: String, onResult: (Boolean, DownloadAppItem?) -> Unit) {
        val request = Request.Builder().url("$LE_STORE_APP_INFO_URL$packageName").get().build()
        val httpCallRet = runCatching {
            httpClient.newCall(request).execute()
        }
        // After this failure call, isSuccess is false, so the block below is skipped and onResult
        // is not called again.
        if (httpCallRet.exceptionOrNull() != null) {
            DMLog.e(TAG, "Check LeStore failed: ${httpCallRet.exceptionOrNull()?.message}")
            onResult(false, null)
        }
        if (httpCallRet.isSuccess) {
            val response = httpCallRet.getOrThrow()
            if (response.isSuccessful) {
                response.body?.let {
                    val json = JSONObject(it.string())
                    val isSuccess = json.optBoolean("success", false)
                    if (!isSuccess) {
                        onResult(false, null)
                        return
                    }
                    try {
                        if (json.isNull("data")) {
                            return
                        }
                        // The name falls back to the package name, but a missing apkSize or
                        // version throws and ends up in the catch.
                        val appInfo = json.getJSONObject("data").getJSONObject("appInfo") ?: return
                        onResult(isSuccess, DownloadAppItem(
                            name = appInfo.optString("name", packageName),
                            packageName = packageName,
                            size = appInfo.getLong("apkSize"),
                            versionCode = appInfo.getString("version")
                        ))
                        return
                    } catch (e: Exception) {
                        DMLog.e(TAG, "JSON error : ${e.message}")
                    }
                }
            }
            onResult(false, null)
        }
    }

    private fun isIncompatible(appInfo: ApplicationInfo): Boolean {
        return SystemUtils.isOnly32Bit(appInfo)
    }

    /**
     * Excludes, in order: filter entries (an exact or case-insensitive prefix match, so
     * "com.example" also excludes "com.example.tool"), system apps, this app, anything starting
     * with "com.google.", and the listed preinstalled packages.
     */
    private fun isNeedMigrate(appInfo: ApplicationInfo): Boolean {
        for (item in filterList) {
            if (item == appInfo.packageName || appInfo.packageName.startsWith(item, true)) {
                return false
            }
        }
        if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM) {
            return false
        }
        if (appInfo.packageName == app.packageName ||
            appInfo.packageName.startsWith("com.google.", true) ||
            appInfo.packageName == MOTO_CALENDAR || appInfo.packageName == MOTO_LR_HEALTH ||
            appInfo.packageName == MOTO_DOLBY || appInfo.packageName == MOTO_CALCULATOR ||
            appInfo.packageName == MOTO_AUDIO_RECORDER ||
            appInfo.packageName == MOTO_LE_VOICE || appInfo.packageName == MOTO_U_HEALTH ||
            appInfo.packageName == MOTO_COMPASS || appInfo.packageName == MOTO_WALLET ||
            appInfo.packageName == PRC_GALLERY ||
            appInfo.packageName == MOTO_CLOCK || appInfo.packageName == MOTO_DESKTOP ||
            appInfo.packageName == MOTO_PLAY ||
            appInfo.packageName == MOTO_GAME_HUB || appInfo.packageName == MOTO_NOTES ||
            appInfo.packageName == MOTO_ASTRO || appInfo.packageName == MOTO_DICE_GAME ||
            appInfo.packageName == CHROME || appInfo.packageName == PLAY_STORE ||
            appInfo.packageName == MOTO || appInfo.packageName == RED_TEA ||
            appInfo.packageName == DEVICE_SHIELD || appInfo.packageName == G_DOC
        ) {
            return false
        }
        return true
    }

    /**
     * Replaces the single result callback. The install receiver, the timeout handler, the install
     * paths and the WECHAT restore all report to whichever callback was set last.
     */
    fun setInstallCallback(apkInstallCallback: (String, Int) -> Unit) {
        installCallback = apkInstallCallback
    }
}
