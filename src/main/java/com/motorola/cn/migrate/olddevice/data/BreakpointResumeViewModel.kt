/*
 * Rebuilds the local transfer-item table from an item list saved by an earlier transfer, and
 * reports progress through one status LiveData. The caller passes that saved JSON list to
 * setLastTransferList, the receiver preload flag to setUpPreload and the remote free space to
 * setRemoteAvailableSpace, then calls fillContentDetailsAsync on the main thread. That method
 * re-inserts every already-applied item. It then scans each local data source and re-inserts only
 * the unapplied saved items whose category and path match a file found now, adding their saved
 * sizes to totalLength. It ends by comparing that total plus a 5 GiB margin with the remote free
 * space, while msgHandler turns remote messages into status values.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.motorola.cn.devicemigration.brcommon.MediaStoreRepository
import com.motorola.cn.devicemigration.brcommon.calendar.AndroidCalendarDB
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarRepository
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsDB
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsRepository
import com.motorola.cn.devicemigration.brcommon.contacts.ContactDB
import com.motorola.cn.devicemigration.brcommon.contacts.ContactsRepository
import com.motorola.cn.devicemigration.brcommon.sms.SmsDB
import com.motorola.cn.devicemigration.brcommon.sms.SmsRepository
import com.motorola.cn.migrate.brcore.BaseApkRepository
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarDB
import com.motorola.cn.migrate.brcore.settings.SettingsDB
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.TransferItem
import com.motorola.cn.migrate.universal.room.TransferItemDao
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The two existed lists and totalLength are per-instance state that is only added to outside the
 * parse-failure path, so a second setLastTransferList or fillContentDetailsAsync call builds on
 * the results of the first.
 */
class BreakpointResumeViewModel(
    app: Application,
    private val transferItemDao: TransferItemDao
) : AndroidViewModel(app) {
    companion object {
        const val TAG = "BreakpointResumeViewModel"
        /**
         * One status LiveData carries both the local loading states (READY to LOAD_DATA_FAILED)
         * and the remote states set by msgHandler (SERVER_READY to SERVER_BATTERY_LOW).
         */
        const val READY = 0
        const val LOADING = 1
        const val LOAD_DATA_SUCCESS = 2
        const val LOAD_DATA_FAILED = 3
        const val SERVER_READY = 4
        const val SERVER_BATTERY_SUFFICIENT = 5
        const val SERVER_DISCONNECT = 6
        const val SERVER_BATTERY_LOW = 7

        /**
         * 5 × 1024³ = 5,368,709,120 bytes, used as a free-space margin in both remote space
         * checks.
         */
        const val SIZE_5_GB = 1024L * 1024L * 1024L * 5

        /**
         * msg.what codes handled by msgHandler; any other code leaves status unchanged.
         */
        const val MSG_SERVER_READY = 10010
        const val MSG_SERVER_DISCONNECT = 10030
        const val MSG_SERVER_BATTERY_LEVEL = 10040
    }

    private val mediaStoreRepo = MediaStoreRepository(app)

    private val contactsRepo: ContactsRepository
    private val smsRepo: SmsRepository
    private val callLogsRepo: CallLogsRepository
    private val calendarRepo: CalendarRepository
    private val motoCalendarRepo: MotoCalendarRepository
    internal val sysSettingsRepo: SysSettingsRepository
    private val baseApkRepo = BaseApkRepository(app)

    /**
     * The saved list is split by isApplied: applied items are re-inserted wholesale, and only the
     * not-applied list is searched for matches against files found now.
     */
    private val existedAppliedList = ArrayList<TransferItem>()
    private val existedNotAppliedList = ArrayList<TransferItem>()

    /**
     * Starts at READY; the init block sets READY again, so observers see the same value either
     * way.
     */
    val status: MutableLiveData<Int> by lazy { MutableLiveData(READY) }
    /**
     * Both flags default to true, so if setUpPreload is never called, the APK scan and the
     * settings scan both run.
     */
    private var receiverPreload = true
    private var isCurrentPreload = true

    /**
     * Sum of the saved sizes of re-inserted unapplied items; it is added to on the IO coroutine
     * and read on the main thread.
     */
    var totalLength = 0L
    var remoteAvailableAmount = 0L

    init {
        // The six invalidate calls come before any repository in this block is constructed; keep
        // that order when adding repositories.
        ContactDB.invalidate()
        SmsDB.invalidate()
        CallLogsDB.invalidate()
        AndroidCalendarDB.invalidate()
        MotoCalendarDB.invalidate()
        SettingsDB.invalidate()

        contactsRepo = ContactsRepository(app)
        smsRepo = SmsRepository(app)
        callLogsRepo = CallLogsRepository(app)
        calendarRepo = CalendarRepository(app)
        motoCalendarRepo = MotoCalendarRepository(app)
        sysSettingsRepo = SysSettingsRepository(app)

        status.value = READY
    }

    fun setUpPreload(isReceiverSidePreload: Boolean) {
        DMLog.d(TAG, "Set up list, is receiver preload $isReceiverSidePreload")
        receiverPreload = isReceiverSidePreload
        // Depends on whether this app itself is a system APK; the settings scan needs both this
        // and receiverPreload to be true.
        isCurrentPreload = SystemUtils.isSystemAPK(getApplication())
    }

    var isRemoteEnough = false
    var isRemoteFull = false
    fun setRemoteAvailableSpace(space: Long) {
        remoteAvailableAmount = space
        // For example, 4 GiB free sets isRemoteFull, while exactly 5 GiB (5,368,709,120 bytes)
        // does not, because the test is strictly less than.
        isRemoteFull = (space < SIZE_5_GB)
    }


    /**
     * A null or empty string returns at once and leaves both lists as they were; otherwise the
     * parsed items are appended to whatever the lists already hold.
     */
    fun setLastTransferList(transferListStr: String?) {
        if (transferListStr == null) {
            return
        }

        if (transferListStr.isEmpty()) {
            return
        }

        try {
            val gson = Gson()

            // A string that is not a JSON array throws on asJsonArray, and each element must map
            // to TransferItem through Gson; any exception lands in the catch below.
            JsonParser.parseString(transferListStr).asJsonArray.forEach { jsonElement ->
                val item = gson.fromJson(jsonElement, TransferItem::class.java)

                if (item.isApplied) {
                    existedAppliedList.add(item)
                } else {
                    existedNotAppliedList.add(item)
                }
            }
        } catch (e: Exception) {
            // Clearing both lists drops items that were parsed before the failure, so a bad list
            // yields no carried-over items at all rather than a partial set.
            existedAppliedList.clear()
            existedNotAppliedList.clear()
            e.printStackTrace()
        }
    }

    fun fillContentDetailsAsync() {
        status.value = LOADING

        // databaseList() returns the names of this app's private databases; a name starting with
        // migration_transaction, in any letter case, is not counted as data.
        val list = getApplication<UniversalApp>().databaseList()
        val dataList = ArrayList<String>()

        //Filter migration data first
        for (name in list) {
            if (!name.startsWith(
                    "migration_transaction",
                    true
                )
            ) {
                dataList.add(name)
            }
        }

        // Any database other than the migration_transaction ones counts as data from an earlier
        // run. The method then reports success and returns without scanning.
        if (dataList.isNotEmpty()) {
            DMLog.d(TAG, "Data exists, won't query again")
            // Here totalLength holds whatever this instance has summed so far, 0 on a first call;
            // with 0 bytes, 5 GiB of remote free space is already enough.
            isRemoteEnough = (remoteAvailableAmount >= totalLength + SIZE_5_GB)
            status.value = LOAD_DATA_SUCCESS
            return
        }

        // Every recording step below runs in order on the IO dispatcher, and totalLength grows
        // with each match until the final main-thread step reads it.
        viewModelScope.launch(Dispatchers.IO) {
            //Let's query data asynchronously. Make sure the coroutine scope ended before report status.
            recordAppliedList()

            // Each callback receives one file path; recordDataFileToDB inserts a row only if that
            // path matches an unapplied saved item of the same category.
            contactsRepo.getContactsDbFiles { path ->
                recordDataFileToDB(FileCategory.CONTACTS, path)
            }

            smsRepo.getSmsDBFiles { path ->
                recordDataFileToDB(FileCategory.SMS, path)
            }

            callLogsRepo.getCallLogsDBFiles { path ->
                recordDataFileToDB(FileCategory.CALL_LOG, path)
            }

            calendarRepo.getCalendarDBFiles { path ->
                recordDataFileToDB(FileCategory.CALENDAR, path)
            }

            // Both calendar sources record under FileCategory.CALENDAR, so a matching path from
            // either source can match the same saved item.
            motoCalendarRepo.getCalendarDBFiles(receiverPreload = receiverPreload) { path ->
                recordDataFileToDB(FileCategory.CALENDAR, path)
            }

            // The name, length and added date given by the media query are passed on but not used;
            // the inserted row copies the saved item instead.
            mediaStoreRepo.getImageInfo { contentDisplayName, path, length, addedDate ->
                recordMediaInfoToTransferListDB(
                    FileCategory.IMAGE,
                    contentDisplayName,
                    path,
                    length,
                    addedDate
                )
            }

            mediaStoreRepo.getVideoInfo { contentDisplayName, path, length, addedDate ->
                recordMediaInfoToTransferListDB(
                    FileCategory.VIDEO,
                    contentDisplayName,
                    path,
                    length,
                    addedDate
                )
            }

            mediaStoreRepo.getAudioInfo { contentDisplayName, path, length, addedDate ->
                recordMediaInfoToTransferListDB(
                    FileCategory.AUDIO,
                    contentDisplayName,
                    path,
                    length,
                    addedDate
                )
            }


            // APK and app-data files are only scanned when the receiver side is preloaded.
            if (receiverPreload) {
                baseApkRepo.getApkAndData { fileCategory, contentDisplayName, path, length ->
                    recordApkFileToDB(fileCategory, contentDisplayName, path, length)
                }
            }

            // `and` evaluates both flags without short-circuiting; the settings scan runs only
            // when both are true.
            if (receiverPreload and isCurrentPreload) {
                sysSettingsRepo.getSettingsConfigurationFile { contentDisplayName, path, length ->
                    // Skip the ringtone config if it is already recorded
                    if (contentDisplayName == "settings_ringtone") {
                        // A settings_ringtone file whose path already has a SETTINGS row in the
                        // table returns from this callback only, so the remaining settings files
                        // are still handled.
                        val localRecord =
                            transferItemDao.queryItemByPathAndCategory(
                                path,
                                FileCategory.SETTINGS.name
                            )
                        if (localRecord.isNotEmpty()) {
                            return@getSettingsConfigurationFile
                        }
                    }

                    // Once the user has cancelled, every later settings callback only logs, so no
                    // further settings rows are recorded.
                    if (sysSettingsRepo.isUserCanceled) {
                        DMLog.w(TAG, "Settings loading canceled")
                    } else {
                        recordMediaInfoToTransferListDB(
                            FileCategory.SETTINGS,
                            contentDisplayName,
                            path,
                            length,
                            0L
                        )
                    }
                }
            }

            //Switch back to main thread, report query result.
            viewModelScope.launch(Dispatchers.Main) {
                // Runs on the main thread because status.value may only be set there. Example: 2
                // GiB summed and 6 GiB remote free gives 6 ≥ 7 GiB, which is false.
                isRemoteEnough = (remoteAvailableAmount >= totalLength + SIZE_5_GB)
                status.value = LOAD_DATA_SUCCESS
            }
        }
    }

    /**
     * The category passed in comes from the APK repository, so APK and app-data entries each match
     * saved items of their own category; the length argument is not used.
     */
    internal suspend fun recordApkFileToDB(
        category: FileCategory,
        contentDisplayName: String,
        path: String,
        length: Long
    ) {
        //Only re-record items left unapplied in the last transaction, matched by category and path.
        val item = findExistTranslateItem(category, path) ?: return

        // The new row copies every listed field of the saved item, so the saved size, selection
        // and transfer progress carry over, not the file's current state.
        val transferItem = TransferItem(
            category = item.category,
            fileName = item.fileName,
            path = item.path,
            size = item.size,
            isSelected = item.isSelected,
            isTransferred = item.isTransferred,
            isCacheCleaned = item.isCacheCleaned,
            isApplied = item.isApplied,
            workingState = item.workingState,
            errorType = item.errorType,
            addedDate = item.addedDate,
            totalCount = item.totalCount,
            transferredCount = item.transferredCount,
        )

        transferItemDao.insertItem(transferItem)
        // The saved size is added rather than the current length; a saved item of 300 KB adds 300
        // KB even if the file has since grown.
        totalLength += item.size
    }

    /**
     * Used for contacts, SMS, call log and calendar database files; the matching, copying and size
     * summing work as in recordApkFileToDB.
     */
    internal suspend fun recordDataFileToDB(category: FileCategory, filePath: String) {
        val file = File(filePath)
        //Only re-record items left unapplied in the last transaction
        val item = findExistTranslateItem(category, filePath) ?: return

        val transferItem = TransferItem(
            category = item.category,
            fileName = item.fileName,
            path = item.path,
            size = item.size,
            isSelected = item.isSelected,
            isTransferred = item.isTransferred,
            isCacheCleaned = item.isCacheCleaned,
            isApplied = item.isApplied,
            workingState = item.workingState,
            errorType = item.errorType,
            addedDate = item.addedDate,
            totalCount = item.totalCount,
            transferredCount = item.transferredCount,
        )

        transferItemDao.insertItem(transferItem)
        totalLength += item.size
    }

    /**
     * Find the matched old item. Here we use category and path to match item.
     */
    private fun findExistTranslateItem(
        category: FileCategory,
        filePath: String
    ): TransferItem? {
        // Linear scan that returns the first item whose category string equals the enum name and
        // whose path is identical; matched items stay in the list, so a later scan can match them
        // again.
        if (existedNotAppliedList.isEmpty()) {
            return null
        }

        existedNotAppliedList.forEach { item ->
            if (item.category == category.name && item.path == filePath) {
                return item
            }
        }

        return null
    }

    /**
     * Shared by the image, video, audio and settings scans; only the category and path are used to
     * find the saved item, and settings callers pass 0 for addedDate.
     */
    internal suspend fun recordMediaInfoToTransferListDB(
        category: FileCategory,
        name: String, path: String,
        length: Long,
        addedDate: Long
    ) {
        //Only re-record items left unapplied in the last transaction
        val item = findExistTranslateItem(category, path) ?: return

        val transferItem = TransferItem(
            category = item.category,
            fileName = item.fileName,
            path = item.path,
            size = item.size,
            isSelected = item.isSelected,
            isTransferred = item.isTransferred,
            isCacheCleaned = item.isCacheCleaned,
            isApplied = item.isApplied,
            workingState = item.workingState,
            errorType = item.errorType,
            addedDate = item.addedDate,
            totalCount = item.totalCount,
            transferredCount = item.transferredCount,
        )

        transferItemDao.insertItem(transferItem)
        totalLength += item.size
    }

    private suspend fun recordAppliedList() {
        // Re-inserts every applied item without checking whether its file still exists, and adds
        // nothing to totalLength.
        existedAppliedList.forEach { item ->
            transferItemDao.insertItem(
                TransferItem(
                    category = item.category,
                    fileName = item.fileName,
                    path = item.path,
                    size = item.size,
                    isSelected = item.isSelected,
                    isTransferred = item.isTransferred,
                    isCacheCleaned = item.isCacheCleaned,
                    isApplied = item.isApplied,
                    workingState = item.workingState,
                    errorType = item.errorType,
                    addedDate = item.addedDate,
                    totalCount = item.totalCount,
                    transferredCount = item.transferredCount
                )
            )
        }
    }

    /**
     * Bound to the main looper, so it can set status.value directly; messages come from whoever
     * holds this handler.
     */
    val msgHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_SERVER_READY -> {
                    status.value = SERVER_READY
                }

                MSG_SERVER_DISCONNECT -> {
                    status.value = SERVER_DISCONNECT
                }

                MSG_SERVER_BATTERY_LEVEL -> {
                    // The sender must put a non-null Boolean in msg.obj: true sets
                    // SERVER_BATTERY_SUFFICIENT and false sets SERVER_BATTERY_LOW, while anything
                    // else makes the cast throw.
                    if (msg.obj as Boolean) {
                        status.value = SERVER_BATTERY_SUFFICIENT
                    } else {
                        status.value = SERVER_BATTERY_LOW
                    }
                }
            }
        }
    }
}
