/*
 * Runs an iOS-to-Android cable migration as a bound service: it pairs with the iPhone, runs a
 * backup and extraction, then applies each selected category to the device and records a
 * per-category report. Clients drive it through CableBinder in the order startPairing, startBackup
 * and then startApplyData. startPairing creates the LockDown and BackUpManager that backup and
 * stopInternal use, and startBackup stores the selected categories that applyData later walks.
 * Progress and errors go back to clients as Messenger messages, and some also go out as EventBus
 * events. Pairing, backup and apply work run as coroutines on Dispatchers.IO. The reports gathered
 * by installApp and applyData are saved as JSON in shared preferences.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.google.gson.Gson
import com.motorola.cn.appcable.CableConstant
import com.motorola.cn.appcable.backup.BackUpManager
import com.motorola.cn.appcable.backup.EncryptionPasswordCallback
import com.motorola.cn.appcable.backup.OnBackUpResultListener
import com.motorola.cn.appcable.extract.api.IosDeviceInfo
import com.motorola.cn.appcable.protocol.LockDown
import com.motorola.cn.appcable.servers.BackUpService
import com.motorola.cn.appcable.servers.OnBackUpListener
import com.motorola.cn.devicemigration.brcommon.MediaStoreRepository
import com.motorola.cn.devicemigration.brcommon.iosalarm.IosAlarmRepo
import com.motorola.cn.devicemigration.brcommon.iosbookmarks.IosBookmarksRepo
import com.motorola.cn.devicemigration.brcommon.ioscablecontact.IosCableContactRepo
import com.motorola.cn.devicemigration.brcommon.iosdoc.IOSDocRepo
import com.motorola.cn.devicemigration.brcommon.iossms.IosMessageRepo
import com.motorola.cn.migrate.brcore.ioscable.IosAudioRepo
import com.motorola.cn.migrate.brcore.ioscable.IosSettingsRepo
import com.motorola.cn.migrate.newdevice.ioscable.parser.ParserFactory
import com.motorola.cn.migrate.newdevice.ioscable.parser.ProgressUpdater
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.models.CableErrEvent
import com.motorola.cn.migrate.universal.models.CableReportPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.ProgressEvent
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * updateProgress from ProgressUpdater is empty, so progress callbacks given to this service have
 * no effect. Coroutines started with launch belong to the MainScope that this class delegates to.
 */
class CableService : Service(), ProgressUpdater, CoroutineScope by MainScope() {

    companion object {
        const val TAG = "CableService"
        /**
         * What codes 100 to 401 signal to a client: 100 means extraction finished, 110 extraction
         * started, 120 an error with its code in arg1, 300 apply finished, and 400 and 401 ask the
         * user for the backup password or for a retry.
         */
        const val MSG_EXTRACT_COMPLETE = 100
        const val MSG_START_EXTRACT = 110
        const val MSG_BK_UP_ERR = 120
        const val MSG_APPLY_COMPLETE = 300
        const val MSG_ENTER_ENCRYPTION_PWD = 400
        const val MSG_RETRY_ENCRYPTION_PWD = 401
        /**
         * Key in the "device_migration_preference" file under which applyData stores the JSON
         * report list.
         */
        const val CABLE_REPORT_SP = "cable_report_info"

        /**
         * Action of the broadcast sent to com.motorola.moversupport when extraction starts.
         */
        private const val ACTION_EXTRACT_STARTED = "com.motorola.moversupport.ACTION_EXTRACT_STARTED"
        private const val PERM_EXTRACT_STARTED = "com.motorola.permission.SEND_EXTRACT_STARTED"
    }

    /**
     * A single binder instance is returned to every client that binds.
     */
    private val binder = CableBinder()
    private lateinit var mediaStoreRepo: MediaStoreRepository
    /**
     * The repositories are created fresh inside applyData for each category that needs them. Only
     * iosSettingsRepo is reused, because wallpaper and settings share it.
     */
    private var iosCableContactRepo: IosCableContactRepo? = null
    private var iosAudioRepo: IosAudioRepo? = null
    private var iosMessageRepo: IosMessageRepo? = null
    private var iosDocRepo: IOSDocRepo? = null
    private var iosSettingsRepo: IosSettingsRepo? = null
    private var iosAppRepo: IosAppRepo? = null
    private var iosBookmarksRepo: IosBookmarksRepo? = null
    private var iosAlarmRepo: IosAlarmRepo? = null
    /**
     * Set only by pairing. If pairing has not run, backup logs an error instead of starting.
     */
    private var backUpManager: BackUpManager? = null
    /**
     * Written by startBackup and read by applyData, so startBackup must run before startApplyData
     * or nothing is applied.
     */
    private var selectedTypes: ArrayList<String>? = null
    /**
     * The callback from the most recent password request during backup. postEncryptionPwd answers
     * through it.
     */
    private var mEncryptionPasswordCallback: EncryptionPasswordCallback? = null

    /**
     * Receives every progress and error message. While it is null, those messages are dropped by
     * the safe-call sends.
     */
    var restoreClient: Messenger? = null
    /**
     * Receives only the pairing error with code 100208.
     */
    var cableConnectedClient: Messenger? = null
    var lockDown: LockDown? = null

    /**
     * Timestamps used only to log how long the backup, extract and apply phases take.
     */
    private var startBack: Long = 0
    private var startExtract: Long = 0
    private var completeExtract: Long = 0
    private var applyStart: Long = 0
    /**
     * Its iOS version is filled in when extraction finishes. It is handed to IosSettingsRepo for
     * wallpaper and settings restore.
     */
    var iosDeviceInfo = IosDeviceInfo()

    /**
     * Collects one report per restored category. installApp adds the app report first, and
     * applyData appends the rest before saving the whole list.
     */
    private var reportList = ArrayList<CableReportPOJO>()

    /**
     * Declared inner so its methods can read and write the service's fields and call its private
     * methods directly.
     */
    inner class CableBinder : Binder() {
        // True from startBackup until stopSocket, which is also called when the backup reports a
        // data error.
        val backupRunning: Boolean
            get() = mBackupRunning

        // Incoming messages sent to the service are not read here. Only the replyTo Messenger of
        // the registration message is kept.
        fun setRestoreClient(msg: Message) {
            restoreClient = msg.replyTo
        }

        // Passing null, or a message without replyTo, clears the pairing client.
        fun setPairClient(msg: Message?) {
            cableConnectedClient = msg?.replyTo
        }

        // Returns at once. The apply work starts on an IO coroutine after a 5 second delay.
        fun startApplyData() {
            applyData()
        }

        private var mBackupRunning = false

        //start backup
        fun startBackup(selectedCategories: ArrayList<String>, appList: String?) {
            // installApp runs synchronously on the caller's thread before any backup is started.
            mBackupRunning = true
            selectedTypes = selectedCategories
            installApp(appList)
            // With ["APKS"], no device backup is needed, so a Timer thread sends
            // MSG_EXTRACT_COMPLETE after 3000 ms and the client proceeds as if extraction had
            // finished. With ["APKS", "IOS_IMAGE"], backup() runs.
            if (null != selectedTypes && selectedTypes!!.size == 1 && selectedTypes!![0] == FileCategory.APKS.name) { // only apk
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        DMLog.d(TAG, "Only apks selected")
                        val msg = Message.obtain(null, MSG_EXTRACT_COMPLETE)
                        restoreClient?.send(msg)
                    }
                }, 3000)
            } else {
                backup()
            }
        }

        //Start pairing
        fun startPairing(pairedCallback: () -> Unit) {
            pairing(pairedCallback)
        }

        // Returns an empty string when pairing has not created a LockDown yet.
        fun getIosVersion(): String {
            return lockDown?.getProductVersion() ?: ""
        }

        // Clears the running flag, then tears down the backup and connection through stopInternal.
        fun stopSocket() {
            mBackupRunning = false
            stopInternal()
        }

        // The password is delivered off the main thread. If no password request is pending, the
        // callback is null and the password is dropped.
        fun postEncryptionPwd(pwd: String) {
            launch(context = Dispatchers.IO) {
                mEncryptionPasswordCallback?.onPwdGet(pwd)
            }
        }
    }

    private fun sendExtractStartedBroadcast() {
        // Setting the package makes this an explicit broadcast delivered only to that package.
        val intent = Intent(ACTION_EXTRACT_STARTED).apply {
            setPackage("com.motorola.moversupport")
        }
        sendBroadcast(intent)
    }

    override fun onCreate() {
        super.onCreate()
        DMLog.d(TAG, "onCreate $this")
        // Initialized in onCreate, which runs before any client can bind and call applyData, so
        // the lateinit field is ready when used.
        mediaStoreRepo = MediaStoreRepository(application)
    }

    override fun onBind(intent: Intent?): IBinder {
        DMLog.d(TAG, "CableService onBind by : " + intent?.action)
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        DMLog.d(TAG, "CableService destroy")
    }

    /**
     * Start pairing
     */
    private fun pairing(pairedCallback: () -> Unit) {
        launch(context = Dispatchers.IO) {
            DMLog.d(TAG, "Start pairing")
            try {
                lockDown = LockDown(this@CableService)
                backUpManager = BackUpManager(lockDown, this@CableService)
                val backUpService = BackUpService(lockDown, object : OnBackUpListener {
                    override fun paired() {
                        pairedCallback()
                    }

                    override fun onError(code: Int, msg: String?) {
                        // Code 100208 is the only error sent to both clients. Any other code
                        // reaches only restoreClient.
                        if (code == 100208) {
                            // Each Messenger gets its own Message instance; arg1 carries the
                            // error code for the receiver.
                            val pair = Message.obtain(null, MSG_BK_UP_ERR).apply {
                                this.arg1 = code
                            }
                            val pairCopy = Message.obtain(pair)
                            cableConnectedClient?.send(pair)
                            restoreClient?.send(pairCopy)
                        } else {
                            val err = Message.obtain(null, MSG_BK_UP_ERR).apply { this.arg1 = code }
                            restoreClient?.send(err)
                        }

                        // Every pairing error is also posted on EventBus, with "null" in place of
                        // a missing message.
                        EventBus.getDefault().post(CableErrEvent(code, msg ?: "null", "CableService.pairing().onError()"))
                    }
                })
            } catch (e: Exception) {
                DMLog.e(TAG, "Pairing failed: ${e.message}")
                e.printStackTrace()
                EventBus.getDefault().post(CableErrEvent(10020, e.message ?: "null", "CableService.pairing()"))
            }
        }
    }

    /**
     * Start backup
     */
    private fun backup() {
        // The backup is written under the app's external cache directory, and only IOException is
        // caught here.
        launch(context = Dispatchers.IO) {
            DMLog.d(TAG, "Start backup")
            try {
                // The elvis branch logs when the call yields null, which includes backUpManager
                // being null because pairing never ran.
                backUpManager?.startBackUp(externalCacheDir!!.absolutePath, object : OnBackUpResultListener {
                    override fun onStartBackup() {
                        startBack = System.currentTimeMillis()
                    }

                    override fun onStartExtract() {
                        // The client is told first, then the start time is taken, so the logged
                        // backup time is the span from onStartBackup to this point.
                        val extract = Message.obtain(null, MSG_START_EXTRACT)
                        restoreClient?.send(extract)
                        startExtract = System.currentTimeMillis()
                        DMLog.w(TAG, "Backup time: ${startExtract - startBack}")
                        // Also announces the start of extraction by broadcast, separately from the
                        // Messenger message.
                        sendExtractStartedBroadcast()
                    }

                    override fun onExtractFinished() {
                        // The version is stored before clients hear that extraction finished, so a
                        // later applyData passes it to IosSettingsRepo.
                        iosDeviceInfo.setIosVersion(lockDown?.getProductVersion() ?: "")
                        val extract = Message.obtain(null, MSG_EXTRACT_COMPLETE)
                        restoreClient?.send(extract)
                        completeExtract = System.currentTimeMillis()
                        DMLog.w(TAG, "Extract time: ${completeExtract - startExtract}")
                    }

                    override fun onBackupDataError() {
                        // Uses the same path as a client-requested stop, so backupRunning also
                        // becomes false.
                        binder.stopSocket()
                    }

                    // Asks the client to retry and replaces the stored callback, so the next
                    // postEncryptionPwd answers this request.
                    override fun onPasswordInvalid(callback: EncryptionPasswordCallback) {
                        val encryptionMsg = Message.obtain(null, MSG_RETRY_ENCRYPTION_PWD)
                        restoreClient?.send(encryptionMsg)
                        mEncryptionPasswordCallback = callback
                    }

                    override fun onBackupEncryption(callback: EncryptionPasswordCallback) {
                        val encryptionMsg = Message.obtain(null, MSG_ENTER_ENCRYPTION_PWD)
                        restoreClient?.send(encryptionMsg)
                        mEncryptionPasswordCallback = callback
                    }
                }) ?: DMLog.e(TAG, "BackupManager is null")
            } catch (e: IOException) {
                DMLog.e(TAG, "Backup exception : ${e.message}}")
                // A full disk, detected by "ENOSPC" in the message, is reported to the client with
                // arg1 = 105; any other IOException as a closed connection (10030).
                val backupErr = Message.obtain(null, MSG_BK_UP_ERR).apply {
                    this.arg1 = if (e.message?.contains("ENOSPC") == true) 105 else 10030
                }
                restoreClient?.send(backupErr)
            }
        }
    }

    /**
     * Apply data to device
     */
    private fun applyData() {
        // Categories are applied one after another in the order of selectedTypes. If selectedTypes
        // is null, none are applied, but the report is still saved and MSG_APPLY_COMPLETE is still
        // sent.
        launch(context = Dispatchers.IO) {
            // Wait 5s before applying
            delay(5000)
            DMLog.d(TAG, "Start applyData after delay 5000ms")
            applyStart = System.currentTimeMillis()
            selectedTypes?.forEach { category ->
                DMLog.d(TAG, "Apply cable category: $category")
                when (category) {
                    FileCategory.IOS_IMAGE.name -> {
                        reportList.add(mediaStoreRepo.migrateIosImg())
                    }

                    FileCategory.IOS_VIDEO.name -> {
                        reportList.add(mediaStoreRepo.migrateIosVideo())
                    }

                    FileCategory.IOS_AUDIO.name -> {
                        iosAudioRepo = IosAudioRepo(application)
                        reportList.add(iosAudioRepo!!.migrateIosAudio())
                    }

                    FileCategory.IOS_CONTACT.name -> {
                        // A failure while restoring contacts is only logged. A report entry is
                        // still added from whatever counts the repo holds.
                        iosCableContactRepo = IosCableContactRepo(application)
                        try {
                            iosCableContactRepo?.restoreData()
                        } catch (e: Exception) {
                            DMLog.e(TAG, "Error restoring contacts: ${e.message}")
                        }
                        // Size is reported only when the count is non-zero. For example, a count
                        // of 0 with a size of 4096 is stored as 0 and 0.
                        val contact = CableReportPOJO(
                            FileCategory.IOS_CONTACT.name, iosCableContactRepo?.fileCount ?: 0,
                            if ((iosCableContactRepo?.fileCount ?: 0) == 0) 0 else iosCableContactRepo?.fileSize ?: 0
                        )
                        reportList.add(contact)
                    }

                    FileCategory.IOS_CALENDAR.name -> {
                        val parser = ParserFactory.instanceParser(0, this@CableService, contentResolver)
                        // The calendar entry is added only when parse returns 0. Any other state
                        // leaves no calendar report.
                        val parserState = parser.parse(CableConstant.getBaseExtractDirectory())
                        if (parserState == 0) {
                            DMLog.d(TAG, "events: ${parser.count}/ dbSize: ${parser.fileSize}")
                            val item = CableReportPOJO(FileCategory.IOS_CALENDAR.name, parser.count, if (parser.count == 0) 0 else parser.fileSize)
                            reportList.add(item)
                        }
                    }

                    FileCategory.IOS_ALARM.name -> {
                        iosAlarmRepo = IosAlarmRepo(application)
                        // Alarms are written to the database first and then restored from it, and
                        // this sequence has no try block.
                        iosAlarmRepo?.writeListToDatabase()
                        iosAlarmRepo?.restoreAlarms()
                        val item = CableReportPOJO(
                            FileCategory.IOS_ALARM.name, iosAlarmRepo?.fileCount ?: 0,
                            if ((iosAlarmRepo?.fileCount ?: 0) == 0) 0 else iosAlarmRepo?.fileSize ?: 0
                        )
                        reportList.add(item)
                    }

                    FileCategory.IOS_DOC.name -> {
                        iosDocRepo = IOSDocRepo(application)
                        // Counts and size are read after traversal, so the report reflects what
                        // traverseData found.
                        iosDocRepo?.traverseData()
                        val item = CableReportPOJO(
                            FileCategory.IOS_DOC.name, iosDocRepo?.fileCount ?: 0,
                            if ((iosDocRepo?.fileCount ?: 0) == 0) 0 else iosDocRepo?.fileSize ?: 0
                        )
                        reportList.add(item)
                    }

                    FileCategory.IOS_MESSAGE.name -> {
                        iosMessageRepo = IosMessageRepo(application)
                        // Both steps share one try block, so a failure while writing the database
                        // skips restoreMessages.
                        try {
                            iosMessageRepo?.writeDataIntoDatabase()
                            iosMessageRepo?.restoreMessages()
                        } catch (e: Exception) {
                            DMLog.e(TAG, "Error restoring messages: ${e.message}")
                        }
                        val item = CableReportPOJO(
                            FileCategory.IOS_MESSAGE.name, iosMessageRepo?.fileCount ?: 0,
                            if ((iosMessageRepo?.fileCount ?: 0) == 0) 0 else iosMessageRepo?.fileSize ?: 0
                        )
                        reportList.add(item)
                    }

                    FileCategory.IOS_WALLPAPER.name -> {
                        // Wallpaper and settings share one IosSettingsRepo, which is created by
                        // whichever of the two categories comes first.
                        if (iosSettingsRepo == null) {
                            iosSettingsRepo = IosSettingsRepo(application, iosDeviceInfo)
                        }
                        iosSettingsRepo!!.apply {
                            val bean = iosSettingsRepo!!.restoreWallpaper()
                            // A wallpaper entry is added only when at least one item was restored.
                            if (bean.count > 0) {
                                bean.let {
                                    val item = CableReportPOJO(
                                        FileCategory.IOS_WALLPAPER.name, bean.count,
                                        if (bean.count == 0) 0 else bean.fileSize
                                    )
                                    reportList.add(item)
                                }
                            }
                        }
                    }

                    FileCategory.IOS_BOOKMARK.name -> {
                        iosBookmarksRepo = IosBookmarksRepo(application)
                        try {
                            iosBookmarksRepo!!.restore()
                        } catch (e: Exception) {
                            DMLog.e(TAG, "Error restoring bookmarks: ${e.message}")
                        }
                        val item = CableReportPOJO(
                            FileCategory.IOS_BOOKMARK.name, iosBookmarksRepo?.fileCount ?: 0,
                            if ((iosBookmarksRepo?.fileCount ?: 0) == 0) 0 else iosBookmarksRepo?.fileSize ?: 0
                        )
                        reportList.add(item)
                    }

                    // The SETTINGS category restores Wi-Fi information and is reported under the
                    // IOS_SETTINGS name.
                    FileCategory.SETTINGS.name -> {
                        if (iosSettingsRepo == null) {
                            iosSettingsRepo = IosSettingsRepo(application, iosDeviceInfo)
                        }
                        iosSettingsRepo!!.apply {
                            val bean = iosSettingsRepo!!.restoreWifiInfo()
                            if (bean.count > 0) {
                                bean.let {
                                    val item = CableReportPOJO(
                                        FileCategory.IOS_SETTINGS.name, bean.count,
                                        if (bean.count == 0) 0 else bean.fileSize
                                    )
                                    reportList.add(item)
                                }
                            }
                        }
                    }
                }
            }
            DMLog.w(TAG, "Apply time: ${System.currentTimeMillis() - applyStart}")
            // Save report info
            val gson = Gson()
            // Serializes the whole accumulated list, including the app report from installApp, and
            // writes it asynchronously with apply.
            val json = gson.toJson(reportList)
            UniversalApp.INSTANCE.getSharedPreferences("device_migration_preference", Context.MODE_PRIVATE)
                .edit().putString(CABLE_REPORT_SP, json).apply()

            // Posts a 100% progress event, then waits 1.5 s before telling the client that apply
            // is complete.
            EventBus.getDefault().post(ProgressEvent(100f, 0, "CableService.applyData()"))
            delay(1500)
            val applyComplete = Message.obtain(null, MSG_APPLY_COMPLETE)
            restoreClient?.send(applyComplete)
        }
    }

    /**
     * Restore the given apps and record their report
     */
    fun installApp(appList: String?) {
        iosAppRepo = IosAppRepo(application)
        val report = iosAppRepo?.restoreApp(appList)
        report?.let {
            reportList.add(it)
        }
    }

    override fun updateProgress(type: Int, progress: Int) {
    }

    /**
     * Each step is null-safe, so calling this before pairing only logs. The backup is stopped
     * before the LockDown's svc connection is closed.
     */
    fun stopInternal() {
        DMLog.d(TAG, "stopInternal")
        backUpManager?.stopBackup()
        lockDown?.setIsWaitingIos(false)
        lockDown?.svc?.close()
    }

}
