/*
 * Drives the old phone's data selection. fillContentDetailsAsync lists the categories and scans
 * each one in turn into the TransferItem table on the IO dispatcher. categoryList holds one
 * DataSelectItem per category, which refreshCategory recomputes from the table and updateCategory
 * publishes as a fresh copy through categoryState. Scan inserts and bulk selection writes share
 * selectionMutex so they never interleave, and once the scan ends, table observers keep documents,
 * apps and settings in step with the details screens. The footer fields change only when
 * updateFooterView is called, and msgHandler maps the service's 100xx messages to prepareState.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.SpannableString
import android.text.SpannableStringBuilder
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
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
import com.motorola.cn.migrate.olddevice.model.DataSelectItem
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.ApkSelectDetails
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.TransferItem
import com.motorola.cn.migrate.universal.room.TransferItemDao
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Backs the data selection screen and the migration instructions: scans every category into the
 * transfer list, keeps one summary row per category, and turns the service messages into
 * prepareState codes.
 */
class DataSelectViewModel(
    app: Application,
    private val transferItemDao: TransferItemDao
) : AndroidViewModel(app) {
    companion object {
        const val TAG = "DataSelectViewModel"

        /**
         * The multiplication is done in Long, because 5 GB does not fit in an Int.
         */
        const val SIZE_5_GB = 1024L * 1024L * 1024L * 5

        /**
         * Must equal the codes ClientService sends to the data selection messenger.
         */
        const val MSG_SERVER_READY = 10010
        const val MSG_SERVER_DISCONNECT = 10030
        const val MSG_SERVER_BATTERY_LEVEL = 10040
        const val MSG_DOWNLOAD_LIST_RESPONSE = 10060

        // prepareState codes: the message code less 10000, the battery answer split in two
        const val SERVER_READY = 10
        const val SERVER_DISCONNECT = 30
        const val SERVER_BATTERY_LOW = 40
        const val SERVER_BATTERY_SUFFICIENT = 50
        const val DOWNLOAD_LIST_RESPONSE = 60

        /**
         * The estimate assumes 35 MB per second, as on the sending screen.
         */
        const val TRANSFER_SPEED_MB = 35L

        /**
         * Read through CommonUtils.readSp with false as the default, so WeChat data stays
         * unselected until the key is set.
         */
        const val KEY_WECHAT_CONFIRMED = "key_is_wechat_confirmed"

        /**
         * Documents are listed from the media store's Files table by these MIME types.
         */
        val DOC_MIME_TYPES = arrayOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"
        )
    }

    private val mediaStoreRepo = MediaStoreRepository(app)

    private val contactsRepo: ContactsRepository
    private val smsRepo: SmsRepository
    private val callLogsRepo: CallLogsRepository
    private val calendarRepo: CalendarRepository
    private val motoCalendarRepo: MotoCalendarRepository
    private val sysSettingsRepo: SysSettingsRepository
    private val baseApkRepo = BaseApkRepository(app)

    /**
     * Both flags start true and are set by setUpPreload; listCategories reads them.
     */
    private var receiverPreload = true
    private var isCurrentPreload = true
    /**
     * Set by cancelLoading and never reset, so a later document scan in this view model stops at
     * its first row.
     */
    private var isDocLoadingCanceled = false
    /**
     * Non-null once the scan has started, which makes later fillContentDetailsAsync calls return;
     * it is never cleared, even after cancellation.
     */
    private var scanJob: Job? = null

    /**
     * Stays 0 until setRemoteAvailableAmount runs, so updateFooterView reports not enough space
     * before then.
     */
    private var remoteAvailableAmount = 0L

    /**
     * Index 0 is a placeholder, because the list adapter binds position 0 as the help text. Rows
     * are replaced, never changed in place, so the adapter's diff sees every change.
     */
    private val categoryList = ArrayList<DataSelectItem>()

    /**
     * Serialises the scan's inserts with the selection writes, so no row is recorded with the
     * selection its category had before the user changed it.
     */
    private val selectionMutex = Mutex()

    /**
     * Record counts of the categories sent as database files (contacts, SMS, call log, calendar).
     */
    private val recordCounts = ConcurrentHashMap<FileCategory, Int>()

    /**
     * Apps that run only in 32-bit mode; they are recorded unselected and left out of the counts,
     * as the app details screen hides them.
     */
    private val incompatibleApps: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * A plain HashSet, touched only from the scan coroutine through recordApp.
     */
    private val recordedApps = HashSet<String>()

    /**
     * The JvmName keeps the property getter from clashing with getPrepareState for Java callers;
     * the same holds for the other renamed getters.
     */
    @get:JvmName("prepareStateLiveData")
    val prepareState = MutableLiveData<Int>()

    fun getPrepareState(): LiveData<Int> = prepareState

    @get:JvmName("categoryStateLiveData")
    val categoryState = MutableLiveData<ArrayList<DataSelectItem>>()

    fun getCategoryState(): LiveData<ArrayList<DataSelectItem>> = categoryState

    /**
     * Space rule: the remote side must hold the selection plus 5 GB; below 5 GB it is full.
     */
    @get:JvmName("remoteEnough")
    var isRemoteEnough = false
        private set

    fun isRemoteEnough(): Boolean = isRemoteEnough

    @get:JvmName("remoteFull")
    var isRemoteFull = false
        private set

    fun isRemoteFull(): Boolean = isRemoteFull

    // Read by the footer's data binding
    val totalDataText = ObservableField<SpannableString>()
    val remoteAvailText = ObservableField<SpannableString>()
    val estimatedTimeText = ObservableField<SpannableStringBuilder>()
    val totalDataTxtColor = ObservableField(getColor(R.color.default_text_color))
    val remoteAvailTxtColor = ObservableField(getColor(R.color.default_text_color))

    /**
     * True when no selected category has anything to send or is still loading; it disables Next.
     */
    val isContentEmpty = ObservableField(false)

    /**
     * The cached database handles are invalidated before the repositories are built, so the new
     * repositories do not write to database files deleted since an earlier session.
     */
    init {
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
    }

    /**
     * The handler is bound to the main looper, so prepareState is set on the main thread.
     */
    val msgHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_SERVER_READY -> prepareState.value = SERVER_READY
                MSG_SERVER_DISCONNECT -> prepareState.value = SERVER_DISCONNECT
                MSG_SERVER_BATTERY_LEVEL -> {
                    // The battery message must carry a Boolean in obj.
                    prepareState.value =
                        if (msg.obj as Boolean) SERVER_BATTERY_SUFFICIENT else SERVER_BATTERY_LOW
                }
                MSG_DOWNLOAD_LIST_RESPONSE -> prepareState.value = DOWNLOAD_LIST_RESPONSE
            }
        }
    }

    fun setUpPreload(isReceiverSidePreload: Boolean) {
        DMLog.d(TAG, "Set up list, is receiver preload $isReceiverSidePreload")
        receiverPreload = isReceiverSidePreload
        // True when this app itself runs as a system APK.
        isCurrentPreload = SystemUtils.isSystemAPK(getApplication())
    }

    fun setRemoteAvailableAmount(amount: Long) {
        remoteAvailableAmount = amount
        // Below 5,368,709,120 bytes the remote side counts as full: 4 GB available sets the flag
        // and the error color.
        isRemoteFull = amount < SIZE_5_GB
        remoteAvailText.set(
            CommonUtils.sizeToSpannableString(CommonUtils.sizeToReadableText(amount), getApplication())
        )
        remoteAvailTxtColor.set(
            getColor(if (isRemoteFull) R.color.default_error_color else R.color.default_text_color)
        )
    }

    /**
     * Lists the categories, then scans them one after another on the IO dispatcher. setUpPreload
     * must run first, as it decides whether apps and settings are listed. A second call only
     * keeps the list of the first.
     */
    fun fillContentDetailsAsync() {
        if (scanJob != null) {
            DMLog.d(TAG, "Data loading already started")
            return
        }
        // The list is built before the scan starts, from the preload flags as they stand at this
        // call.
        val categories = listCategories()
        synchronized(categoryList) {
            categoryList.clear()
            // The placeholder is marked complete so it never reads as loading.
            categoryList.add(DataSelectItem(FileCategory.UNKNOWN, isQueryComplete = true))
            categories.forEach { categoryList.add(DataSelectItem(it)) }
            // setValue, unlike the postValue in updateCategory, must run on the main thread, so
            // this method must be called there.
            categoryState.value = ArrayList(categoryList)
        }

        // Categories are scanned one after another, so all of one category's rows are inserted
        // before the next category starts.
        scanJob = viewModelScope.launch(Dispatchers.IO) {
            categories.forEach { category ->
                scanCategory(category)
                // Each row is recounted right after its own scan, so the screen fills in category
                // by category.
                refreshCategory(category, isQueryComplete = true)
            }
            DMLog.d(TAG, "All categories loaded")
            observeDetailChanges()
        }
    }

    /**
     * Totals of the selected categories, with the space rule applied to them.
     */
    fun updateFooterView() {
        val selectedItems = categorySnapshot().filter { it.isSelected }
        val totalSize = selectedItems.sumOf { it.chosenSize }
        // With 20 GB free, 12 GB selected is enough (20 ≥ 17), but 16 GB is not (20 < 21).
        isRemoteEnough = remoteAvailableAmount >= totalSize + SIZE_5_GB

        totalDataText.set(
            CommonUtils.sizeToSpannableString(CommonUtils.sizeToReadableText(totalSize), getApplication())
        )
        totalDataTxtColor.set(
            getColor(if (isRemoteEnough) R.color.default_text_color else R.color.default_error_color)
        )
        // Bytes become whole megabytes, then seconds at 35 MB/s with integer division: 7 GB is
        // 7168 MB, giving 204 seconds, and anything under 35 MB gives 0.
        val seconds = totalSize / 1024 / 1024 / TRANSFER_SPEED_MB
        estimatedTimeText.set(
            SpannableStringBuilder(
                CommonUtils.sizeToSpannableString(
                    CommonUtils.timeToReadableText(getApplication(), seconds), getApplication()
                )
            )
        )
        // True when every selected row has finished loading and chose nothing, and also when no
        // category is selected at all.
        isContentEmpty.set(selectedItems.none { !it.isQueryComplete || it.chosenCount > 0 })
    }

    /**
     * Selects or clears every row of [category] (for apps, also their data) and records the
     * choice for rows the scan has still to add.
     */
    suspend fun updateUISelectedState(category: FileCategory, isSelected: Boolean) {
        selectionMutex.withLock {
            // The row flag changes before the table write, so a recordItem waiting on the lock
            // reads the new choice through isCategorySelected.
            updateCategory(category) { it.copy(isSelected = isSelected) }
            writeCategorySelection(category, isSelected)
        }
        // Recounted outside the lock, after the table write has finished.
        refreshCategory(category)
    }

    fun isAnyUnselected(): Boolean = categorySnapshot().any { !it.isSelected }

    fun selectAllCategories(isSelected: Boolean, onComplete: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Each category takes the lock on its own; onComplete runs on the main thread only
            // after all of them are written.
            categorySnapshot().forEach { updateUISelectedState(it.category, isSelected) }
            withContext(Dispatchers.Main) { onComplete() }
        }
    }

    /**
     * Ends the scan and waits for it, so nothing is added to the transfer list after this returns.
     */
    suspend fun stopLoadingData() {
        DMLog.d(TAG, "Stop loading data")
        cancelLoading()
        // The flags end loops inside the repositories, and cancelAndJoin stops the coroutine at
        // its next suspension point and waits for it.
        scanJob?.cancelAndJoin()
    }

    /**
     * Clears every row of the unselected categories, including rows a stopped scan added late.
     */
    suspend fun ensureSelection() {
        withContext(Dispatchers.IO) {
            selectionMutex.withLock {
                // Selected categories are left alone, so item choices made on the details screens
                // survive.
                categorySnapshot().filter { !it.isSelected }.forEach {
                    writeCategorySelection(it.category, false)
                }
            }
        }
    }

    /**
     * Stops the scan and any app or PKB data backup still running.
     */
    fun cancelBackup() {
        cancelLoading()
        scanJob?.cancel()
        // The scan is cancelled without waiting, unlike in stopLoadingData.
        baseApkRepo.cancelBackup()
        sysSettingsRepo.cancelBackup()
    }

    fun getCannotMigrateList(): ArrayList<ApkSelectDetails> =
        ArrayList(baseApkRepo.cannotMigrateList.distinct())

    fun getCanDownloadList(): ArrayList<DownloadAppItem> = ArrayList(baseApkRepo.canDownloadList)

    /**
     * The apps the receiver fetches from the app store itself instead of receiving them.
     */
    fun getDownloadList(): ArrayList<DownloadAppItem> = getCanDownloadList()

    override fun onCleared() {
        super.onCleared()
        baseApkRepo.unregisterApkInstallBroadcast()
    }

    /**
     * The order here is both the row order on screen and the scan order.
     */
    private fun listCategories() = ArrayList<FileCategory>().apply {
        add(FileCategory.CONTACTS)
        add(FileCategory.SMS)
        add(FileCategory.CALL_LOG)
        add(FileCategory.CALENDAR)
        add(FileCategory.IMAGE)
        add(FileCategory.VIDEO)
        add(FileCategory.AUDIO)
        add(FileCategory.DOCUMENTS)
        // APKs and their data are collected only when the receiver side is preloaded.
        if (receiverPreload) {
            add(FileCategory.APKS)
        }
        // Settings are gathered only when both sides run as preloaded system apps.
        if (receiverPreload && isCurrentPreload) {
            add(FileCategory.SETTINGS)
        }
    }

    private suspend fun scanCategory(category: FileCategory) {
        when (category) {
            FileCategory.CONTACTS -> {
                // Every database file becomes one row; the record count is taken after the files.
                contactsRepo.getContactsDbFiles { path -> recordDataFile(category, path) }
                recordCounts[category] = contactsRepo.contactsCount()
            }

            FileCategory.SMS -> {
                smsRepo.getSmsDBFiles { path -> recordDataFile(category, path) }
                // The count is the size of the full query result.
                recordCounts[category] = smsRepo.smsDao.queryAll().size
            }

            FileCategory.CALL_LOG -> {
                callLogsRepo.getCallLogsDBFiles { path -> recordDataFile(category, path) }
                recordCounts[category] = callLogsRepo.callLogsDao.queryAll().size
            }

            FileCategory.CALENDAR -> {
                calendarRepo.getCalendarDBFiles { path -> recordDataFile(category, path) }
                // The Moto calendar repository receives receiverPreload.
                motoCalendarRepo.getCalendarDBFiles(receiverPreload) { path ->
                    recordDataFile(category, path)
                }
                // The calendar count adds events, birthdays and reminders.
                recordCounts[category] = calendarRepo.eventDao.queryAll().size +
                        motoCalendarRepo.birthdayDao.queryAll().size +
                        motoCalendarRepo.reminderDao.queryAll().size
            }

            FileCategory.IMAGE -> mediaStoreRepo.getImageInfo { name, path, size, modified ->
                recordItem(category, name, path, size, modified)
            }

            FileCategory.VIDEO -> mediaStoreRepo.getVideoInfo { name, path, size, modified ->
                recordItem(category, name, path, size, modified)
            }

            FileCategory.AUDIO -> mediaStoreRepo.getAudioInfo { name, path, size, modified ->
                recordItem(category, name, path, size, modified)
            }

            FileCategory.DOCUMENTS -> getDocumentInfo { name, path, size, modified ->
                recordItem(category, name, path, size, modified)
            }

            // The callback passes its own category, so app rows and app data rows both come
            // through here.
            FileCategory.APKS -> baseApkRepo.getApkAndData { fileCategory, name, path, length ->
                recordApp(fileCategory, name, path, length)
            }

            FileCategory.SETTINGS -> sysSettingsRepo.getSettingsConfigurationFile { name, path, length ->
                // A ringtone file set for several ringtone types is reported once per type.
                if (transferItemDao.queryItemByPathAndCategory(path, category.name).isEmpty()) {
                    recordItem(category, name, path, length)
                }
            }

            else -> Unit
        }
    }

    /**
     * Documents in shared storage, from the media store's Files table; no repository lists them.
     * As for media, only existing files under /storage/emulated/ are taken.
     */
    private suspend fun getDocumentInfo(
        docInfoCallback: suspend (name: String, path: String, size: Long, modify: Long) -> Unit
    ) {
        val projection = arrayOf(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED
        )
        // Builds "mime_type IN (?,?,…)" with one placeholder for each of the eight types, which
        // are bound from DOC_MIME_TYPES.
        val selection = MediaStore.Files.FileColumns.MIME_TYPE +
                " IN (" + DOC_MIME_TYPES.joinToString(",") { "?" } + ")"
        val cursor = getApplication<Application>().contentResolver.query(
            MediaStore.Files.getContentUri("external"), projection, selection, DOC_MIME_TYPES, null
        )
        cursor?.use {
            while (it.moveToNext()) {
                // Checked once per cursor row, so a cancel takes effect at the next document.
                if (isDocLoadingCanceled) {
                    DMLog.w(TAG, "Document loading canceled")
                    break
                }
                // Columns follow the projection: 0 path, 1 display name, 2 size, 3 modification
                // time in seconds. Rows without a path are skipped.
                val path = it.getString(0) ?: continue
                // The prefix check ignores case.
                if (!path.startsWith("/storage/emulated/", ignoreCase = true) || !File(path).exists()) {
                    continue
                }
                // Without a display name, the last segment of the path is used.
                val name = it.getString(1) ?: File(path).name
                docInfoCallback(name, path, it.getLong(2), it.getLong(3))
            }
        }
    }

    private suspend fun recordApp(category: FileCategory, name: String, path: String, length: Long) {
        if (category == FileCategory.APKS) {
            // An app with several launcher activities is reported once per activity.
            if (!recordedApps.add(name)) {
                return
            }
            // The repository lists an incompatible app just before reporting it.
            if (baseApkRepo.cannotMigrateList.any { !it.isClone && it.pkgName == name }) {
                incompatibleApps.add(name)
            }
            // An incompatible app is still recorded, but always unselected.
            recordItem(category, name, path, length, isSelectable = !incompatibleApps.contains(name))
        } else {
            // WeChat data and its @pm@ archive stay unselected until the user confirms them on
            // the app details screen.
            recordItem(
                category, name, path, length,
                isSelectable = CommonUtils.readSp(KEY_WECHAT_CONFIRMED, false)
            )
        }
    }

    private suspend fun recordDataFile(category: FileCategory, filePath: String) {
        val file = File(filePath)
        // File.length gives 0 for a file that does not exist.
        recordItem(category, file.name, filePath, file.length())
    }

    private suspend fun recordItem(
        category: FileCategory,
        name: String,
        path: String,
        length: Long,
        addedDate: Long = 0L,
        isSelectable: Boolean = true
    ) {
        selectionMutex.withLock {
            // App data rows follow the apps row of the list.
            val listCategory =
                if (category == FileCategory.APP_DATA) FileCategory.APKS else category
            transferItemDao.insertItem(
                TransferItem(
                    category = category.name,
                    fileName = name,
                    path = path,
                    size = length,
                    addedDate = addedDate,
                    isSelected = isSelectable && isCategorySelected(listCategory)
                )
            )
        }
    }

    private suspend fun writeCategorySelection(category: FileCategory, isSelected: Boolean) {
        val rows = transferItemDao.querySelectDetailsByCategory(category.name).map {
            val isIncompatible =
                category == FileCategory.APKS && incompatibleApps.contains(it.fileName)
            // Incompatible apps stay unselected even when the whole category is selected.
            it.copy(isSelected = isSelected && !isIncompatible)
        }
        transferItemDao.updateItemSelection(rows)
        if (category == FileCategory.APKS) {
            // Every APP_DATA row, not only WeChat's, is selected only when the confirmation key is
            // stored.
            val isWechatConfirmed = CommonUtils.readSp(KEY_WECHAT_CONFIRMED, false)
            val dataRows =
                transferItemDao.querySelectDetailsByCategory(FileCategory.APP_DATA.name).map {
                    it.copy(isSelected = isSelected && isWechatConfirmed)
                }
            transferItemDao.updateItemSelection(dataRows)
        }
    }

    /**
     * Recounts [category] from the transfer list. For documents and apps, which have a details
     * screen, the row is selected exactly when some of its items are.
     */
    private suspend fun refreshCategory(category: FileCategory, isQueryComplete: Boolean = false) {
        // Read before the table, outside the mutex.
        val isSelected = isCategorySelected(category)
        val rows = transferItemDao.querySelectDetailsByCategory(category.name)
        val totalCount: Int
        val chosenCount: Int
        // The size always comes from the selected rows; for apps, the data rows are added below.
        var chosenSize = rows.filter { it.isSelected }.sumOf { it.size }
        when (category) {
            FileCategory.CONTACTS, FileCategory.SMS, FileCategory.CALL_LOG, FileCategory.CALENDAR -> {
                // For database categories the count comes from recordCounts rather than the rows,
                // which are files; it is 0 until that category's scan has finished.
                totalCount = recordCounts[category] ?: 0
                // All or nothing: these categories have no per-item choice.
                chosenCount = if (isSelected) totalCount else 0
            }

            FileCategory.APKS -> {
                // Incompatible apps are left out of both counts.
                val apps = rows.filterNot { incompatibleApps.contains(it.fileName) }
                totalCount = apps.size
                chosenCount = apps.count { it.isSelected }
                chosenSize += transferItemDao.querySelectDetailsByCategory(FileCategory.APP_DATA.name)
                    .filter { it.isSelected }.sumOf { it.size }
            }

            FileCategory.SETTINGS -> {
                // Volume, Wi-Fi and PKB rows count once each, as on the settings details screen.
                val settingsCount =
                    sysSettingsRepo.calcSettingsCount(sysSettingsRepo.settingsDb.querySelectItem())
                // calcSettingsCount returns a pair: second is the total and first the selected
                // count.
                totalCount = settingsCount.second
                chosenCount = if (isSelected) settingsCount.first else 0
            }

            else -> {
                // Media counts are one row per file.
                totalCount = rows.size
                chosenCount = rows.count { it.isSelected }
            }
        }
        val hasDetails = category == FileCategory.DOCUMENTS || category == FileCategory.APKS
        updateCategory(category) {
            // Documents and apps follow their items: 3 of 10 files selected keeps the row
            // selected, and 0 clears it, while an empty category keeps its flag. Once
            // isQueryComplete is true it never goes back to false.
            it.copy(
                chosenCount = chosenCount,
                totalCount = totalCount,
                chosenSize = chosenSize,
                isSelected = if (hasDetails && totalCount > 0) chosenCount > 0 else it.isSelected,
                isQueryComplete = it.isQueryComplete || isQueryComplete
            )
        }
    }

    /**
     * The details screens write their selection straight to the databases; the affected rows are
     * recounted whenever those tables change. Started once the scan is over, so the scan's own
     * inserts do not trigger recounts.
     */
    private fun observeDetailChanges() {
        // Only categories in the list get an observer.
        val categories = categorySnapshot().map { it.category }
        if (categories.contains(FileCategory.DOCUMENTS)) {
            viewModelScope.launch(Dispatchers.IO) {
                // Each emission recounts the whole category.
                transferItemDao.observeCategory(FileCategory.DOCUMENTS.name).collect {
                    refreshCategory(FileCategory.DOCUMENTS)
                }
            }
        }
        if (categories.contains(FileCategory.APKS)) {
            viewModelScope.launch(Dispatchers.IO) {
                // The apps row is recounted on every emission of observeAppData.
                transferItemDao.observeAppData().collect {
                    refreshCategory(FileCategory.APKS)
                }
            }
        }
        if (categories.contains(FileCategory.SETTINGS)) {
            viewModelScope.launch(Dispatchers.IO) {
                sysSettingsRepo.settingsDb.observeSettingsItem().collect {
                    refreshCategory(FileCategory.SETTINGS)
                }
            }
        }
    }

    private fun cancelLoading() {
        // These flags stay set for the life of the view model; nothing here resets them.
        contactsRepo.isUserCanceled = true
        smsRepo.isUserCanceled = true
        callLogsRepo.isUserCanceled = true
        calendarRepo.isUserCanceled = true
        motoCalendarRepo.isUserCanceled = true
        mediaStoreRepo.isUserCanceled = true
        isDocLoadingCanceled = true
        baseApkRepo.isUserCanceled = true
        sysSettingsRepo.isUserCanceled = true
    }

    /**
     * The category rows without the placeholder.
     */
    private fun categorySnapshot(): List<DataSelectItem> = synchronized(categoryList) {
        // drop returns a new list, so callers can iterate it outside the lock.
        categoryList.drop(1)
    }

    private fun isCategorySelected(category: FileCategory): Boolean = synchronized(categoryList) {
        categoryList.firstOrNull { it.category == category }?.isSelected ?: true
    }

    /**
     * Replaces the row of [category] and posts a copy of the list.
     */
    private fun updateCategory(category: FileCategory, transform: (DataSelectItem) -> DataSelectItem) {
        synchronized(categoryList) {
            val index = categoryList.indexOfFirst { it.category == category }
            // -1 means the category is not in the list; index 0, the placeholder, is never
            // replaced.
            if (index < 1) {
                return
            }
            categoryList[index] = transform(categoryList[index])
            // postValue, because this runs on IO threads too. LiveData delivers only the latest
            // value when several are posted before the main thread runs.
            categoryState.postValue(ArrayList(categoryList))
        }
    }

    private fun getColor(colorId: Int) = ContextCompat.getColor(getApplication(), colorId)
}
