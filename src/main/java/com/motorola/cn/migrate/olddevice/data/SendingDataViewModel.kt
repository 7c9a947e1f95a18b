/*
 * Backs the old-device sending screen and turns the database and progress messages into observable
 * LiveData. loadData reads the selected sizes once and builds one row per category that has
 * selected items. It then starts one coroutine per row, and each coroutine replaces that row in
 * _sendingList and republishes the list whenever its transfer-state flow emits. Byte progress and
 * end-of-transfer events arrive as Messages on msgHandler, which runs on the main looper.
 * msgHandler refreshes the amount and percentage LiveData and sets transferState. downloadList
 * must be assigned before loadData runs, because it is read only during that call.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.motorola.cn.devicemigration.brcommon.calendar.CalendarRepository
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsRepository
import com.motorola.cn.devicemigration.brcommon.contacts.ContactsRepository
import com.motorola.cn.devicemigration.brcommon.sms.SmsRepository
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.olddevice.model.SendingDataItem
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.TransferItemDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("TooManyFunctions")
class SendingDataViewModel(
    private val app: Application, private val itemDao: TransferItemDao
) : AndroidViewModel(app) {

    private val contactsRepo = ContactsRepository(app)
    private val smsRepo = SmsRepository(app)
    private val callLogsRepo = CallLogsRepository(app)
    private val calendarRepo = CalendarRepository(app)
    private val motoCalendarRepo = MotoCalendarRepository(app)
    private val settingsRepo = SysSettingsRepository(app)
    /**
     * Passed to CommonUtils.calculateDownloadSize in loadData, so its size is left out of
     * totalAmount; assigning it after loadData has run has no effect.
     */
    var downloadList: ArrayList<DownloadAppItem>? = null
    var needCheckSending = true

    /**
     * Every observer rewrites entries of this one list in place. sendingListData holds this same
     * instance, so each republish sets the same reference again.
     */
    private val _sendingList = ArrayList<SendingDataItem>()
    var sendingListData = MutableLiveData(_sendingList)

    /**
     * Holds one of the TRANSFER_DATA_INIT to DATA_TRANSFER_CONN_LOST constants; msgHandler is the
     * only shown code that changes it.
     */
    var transferState = MutableLiveData(TRANSFER_DATA_INIT)

    /**
     * Set when MSG_UPLOAD_COMPLETE arrives; afterwards MSG_CONNECTION_LOST no longer changes
     * transferState.
     */
    var isSendingComplete = false
    var isConnectionLostHandled = false

    /**
     * Includes alreadySent, so it counts bytes from earlier sessions plus the current one.
     */
    val sentAmount = MutableLiveData(0L)
    val totalAmount = MutableLiveData(0L)
    val progressPercentage = MutableLiveData("0%")
    val sentAmountString = MutableLiveData("0")
    val remainingTimeString = MutableLiveData("-")
    val totalAmountString = MutableLiveData(SpannableString("0"))
    val percentageComplete = MutableLiveData(SpannableStringBuilder(""))

    /**
     * Time in milliseconds of the last text refresh in msgHandler. It starts at 0, so the first
     * progress message always refreshes the text.
     */
    var updateStart = 0L
    /**
     * Bytes that queryTotalTransferred reports as sent before this view model loaded; it is added
     * to every progress value.
     */
    private var alreadySent = 0L


    companion object {
        const val TAG = "SendingDataViewModel"
        const val UPDATE_PROGRESS_INTERVAL: Long = 100

        const val MSG_UPDATE_UI_PROGRESS = 2001
        const val MSG_UPLOAD_COMPLETE = 2002
        const val MSG_SERVER_CANCEL = 2003
        const val MSG_CONNECTION_LOST = 2004
        const val TRANSFER_DATA_INIT = 1
        const val DATA_TRANSFERRING = 2
        const val DATA_TRANSFER_COMPLETE = 3
        const val DATA_TRANSFER_CANCEL = 4

        const val DATA_TRANSFER_CONN_LOST = 6
    }

    /**
     * Loads at most once: the UNKNOWN row added below makes the list non-empty, so later calls
     * return early.
     */
    fun loadData() {
        if (_sendingList.isNotEmpty()) {
            DMLog.w(TAG, "Data loaded, won't load again")
            return
        }

        viewModelScope.launch {
            // A null sum from the DAO, for example when nothing is selected, is treated as 0.
            val selectedAmount = itemDao.querySelectedAmount() ?: 0L
            val totalTransferred = itemDao.queryTotalTransferred() ?: 0L
            val totalDownloadedAmount =
                CommonUtils.calculateDownloadSize(downloadList, itemDao)
            alreadySent = totalTransferred
            // The amount this screen sends is the selection minus the app downloads. Example: 500
            // MB selected with 200 MB of downloads gives 300 MB.
            totalAmount.value = selectedAmount - totalDownloadedAmount
            totalAmountString.value = CommonUtils.sizeToSpannableString(
                CommonUtils.sizeToReadableText(selectedAmount - totalDownloadedAmount),
                getApplication()
            )

            // Always the first row, with zero counts, so the list is never empty once loading has
            // started.
            _sendingList.add(SendingDataItem(FileCategory.UNKNOWN, 0, 0, true))
            // A category gets a row only when at least one selected item of that category exists;
            // rows keep this fixed order.
            if (itemDao.querySelectedByCategory(FileCategory.CONTACTS.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.CONTACTS))
            }
            if (itemDao.querySelectedByCategory(FileCategory.SMS.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.SMS))
            }
            if (itemDao.querySelectedByCategory(FileCategory.CALL_LOG.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.CALL_LOG))
            }
            if (itemDao.querySelectedByCategory(FileCategory.CALENDAR.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.CALENDAR))
            }
            if (itemDao.querySelectedByCategory(FileCategory.IMAGE.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.IMAGE))
            }
            if (itemDao.querySelectedByCategory(FileCategory.VIDEO.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.VIDEO))
            }
            if (itemDao.querySelectedByCategory(FileCategory.AUDIO.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.AUDIO))
            }
            if (itemDao.querySelectedByCategory(FileCategory.SETTINGS.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.SETTINGS))
            }
            if (itemDao.querySelectedByCategory(FileCategory.APKS.name, true).isNotEmpty()) {
                _sendingList.add(SendingDataItem(FileCategory.APKS))
            }
            if (hasWechatData()) {
                _sendingList.add(SendingDataItem(FileCategory.ETC_WECHAT))
            }
            // Rows are published with default counts first; the child coroutines below fill in
            // real numbers as their flows emit.
            sendingListData.value = _sendingList

            // Each child runs alongside the others inside viewModelScope and is cancelled with it.
            // The collectors keep running for as long as their flows emit.
            launch {
                // Only the contact count is moved to Dispatchers.IO; the other repository reads
                // are called directly.
                val contactCount = withContext(Dispatchers.IO) {
                    contactsRepo.contactEntityDao.queryAllContactIDs().count
                }
                observeStateFromOtherDB(FileCategory.CONTACTS, contactCount)
            }

            launch {
                val smsList = smsRepo.smsDao.queryAll()
                observeStateFromOtherDB(FileCategory.SMS, smsList.size)
            }

            launch {
                val callLogList = callLogsRepo.callLogsDao.queryAll()
                observeStateFromOtherDB(FileCategory.CALL_LOG, callLogList.size)
            }

            launch {
                val calendarList = calendarRepo.eventDao.queryAll()
                val birthdayList = motoCalendarRepo.birthdayDao.queryAll()
                val reminderList = motoCalendarRepo.reminderDao.queryAll()
                // The calendar row counts events, birthdays and reminders together as one total.
                val totalCount = calendarList.size + birthdayList.size + reminderList.size
                observeStateFromOtherDB(FileCategory.CALENDAR, totalCount)
            }

            launch {
                observeCategoryState(FileCategory.IMAGE)
            }

            launch {
                observeCategoryState(FileCategory.VIDEO)
            }

            launch {
                observeCategoryState(FileCategory.AUDIO)
            }

            launch {
                observeAppState()
            }

            // The WeChat row is filled in once with a readable size string and is not observed
            // afterwards.
            launch {
                val wechatSize = itemDao.queryAppDataSize()
                val wechatSizeString = CommonUtils.sizeToReadableText(wechatSize ?: 0L)

                _sendingList.forEachIndexed { index, sendingDataItem ->
                    if (sendingDataItem.category == FileCategory.ETC_WECHAT) {
                        _sendingList[index] = SendingDataItem(
                            sendingDataItem.category,
                            sendingDataItem.sentCount,
                            sendingDataItem.totalCount,
                            true,
                            wechatSizeString
                        )
                    }
                }

                sendingListData.value = _sendingList
            }

            launch {
                val selectedSettings = settingsRepo.settingsDb.queryItemBySelectState()
                val settingsCount = settingsRepo.calcSettingsCount(selectedSettings)
                // Only the second value of the settings count pair is used as the row's total.
                observeStateFromOtherDB(FileCategory.SETTINGS, settingsCount.second)
            }

        }
    }

    /**
     * Clamps sent to total before dividing, so the result stays between 0 and 100. Example: 150 of
     * 300 gives 50f; a zero total gives 0f rather than dividing by zero.
     */
    private fun getPercentageCompleteValue(sentBytes: Long): Float {
        return if (totalAmount.value == 0L) {
            0f
        } else {
            (sentBytes.coerceAtMost(totalAmount.value!!).toFloat() / totalAmount.value!!
                .toFloat()) * 100
        }
    }

    /**
     * Same ratio as above, formatted with one decimal and the default locale, so 150 of 300 gives
     * "50.0%".
     */
    private fun getPercentageComplete(sentBytes: Long): String {
        return if (totalAmount.value == 0L) {
            "0%"
        } else {
            val percentage =
                (sentBytes.coerceAtMost(totalAmount.value!!).toFloat() / totalAmount.value!!
                    .toFloat()) * 100
            String.format("%.1f", percentage) + "%"
        }
    }

    /**
     * True when querySelectedData returns any row.
     */
    private suspend fun hasWechatData(): Boolean {
        return itemDao.querySelectedData().isNotEmpty()
    }

    /**
     * Keeps the APKS row in step with app transfer state. The pm_data.zip entry is left out of the
     * total, and whenever that entry is present, one is subtracted from the transferred count,
     * floored at 0. Example: 5 rows including pm_data.zip, 3 transferred, gives 2 of 4.
     */
    private suspend fun observeAppState() {
        itemDao.observeAppState().collect { settings ->
            val hasPmData =
                settings.any { it.fileName == "pm_data.zip" }
            val total =
                if (hasPmData) settings.size - 1 else settings.size
            val count = settings.filter { it.isTransferred }
            val transferred = if (hasPmData) {
                (count.size - 1).coerceAtLeast(0)
            } else {
                count.size
            }
            _sendingList.forEachIndexed { index, sendingDataItem ->
                if (sendingDataItem.category == FileCategory.APKS) {
                    _sendingList[index] =
                        SendingDataItem(FileCategory.APKS, transferred, total, true)
                }
            }
            sendingListData.value = _sendingList
        }
    }

    /**
     * The row shows how many items of the category are transferred out of all its items,
     * recomputed on every emission.
     */
    private suspend fun observeCategoryState(category: FileCategory) {
        itemDao.observeTransferStateByCategory(category.name).collect { items ->
            val count = items.filter { it.isTransferred }
            _sendingList.forEachIndexed { index, sendingDataItem ->
                if (sendingDataItem.category == category) {
                    _sendingList[index] = SendingDataItem(
                        category, count.size, items.size, true
                    )
                }
            }
            sendingListData.value = _sendingList
        }
    }

    /**
     * All-or-nothing progress for categories counted in another database. The row shows totalCount
     * only when every item is transferred, and 0 otherwise. Example: 120 contacts show 120/120 or
     * 0/120. An empty item list counts as all transferred.
     */
    private suspend fun observeStateFromOtherDB(
        category: FileCategory, totalCount: Int
    ) {
        itemDao.observeTransferStateByCategory(category.name).collect { items ->
            val isAllTransferred = items.all { it.isTransferred }
            val transferredCount = if (isAllTransferred) totalCount else 0
            val item = SendingDataItem(category, transferredCount, totalCount, true)
            _sendingList.forEachIndexed { index, sendingDataItem ->
                if (sendingDataItem.category == category) {
                    _sendingList[index] = item
                }
            }
            sendingListData.value = _sendingList
        }
    }

    /**
     * Runs on the main looper because LiveData.value may be set only from the main thread; senders
     * post Messages with one of the MSG_ codes.
     */
    val msgHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_UPDATE_UI_PROGRESS -> {
                    // obj must be a Long holding this session's sent bytes; any other type makes
                    // the cast throw.
                    val sentAmt = msg.obj as Long
                    // The clamp is applied before alreadySent is added, so the result can exceed
                    // totalAmount. Example: total 300, already sent 50, obj 100 gives 150.
                    sentAmount.value = sentAmt.coerceAtMost(totalAmount.value ?: 0) + alreadySent
                    // The styled percentage updates on every message; the text values below update
                    // at most every 500 ms.
                    percentageComplete.value = CommonUtils.formatPercentage(
                        getPercentageCompleteValue(sentAmount.value!!), TextAppearanceSpan(
                            getApplication(), R.style.transferDataUnit
                        )
                    )
                    if ((System.currentTimeMillis() - updateStart) > 500L) {
                        progressPercentage.value = getPercentageComplete(sentAmount.value!!)
                        sentAmountString.value = CommonUtils.sizeToReadableText(sentAmount.value!!)
                        remainingTimeString.value = getTransferTimeString()
                        updateStart = System.currentTimeMillis()
                    }
                }
                MSG_UPLOAD_COMPLETE -> {
                    transferState.value = DATA_TRANSFER_COMPLETE
                    isSendingComplete = true
                }
                MSG_SERVER_CANCEL -> {
                    transferState.value = DATA_TRANSFER_CANCEL
                }
                MSG_CONNECTION_LOST -> {
                    // A connection loss reported after completion is ignored, so the completed
                    // state stays.
                    if (!isSendingComplete) {
                        transferState.value = DATA_TRANSFER_CONN_LOST
                    }
                }
            }
        }

        // Integer division truncates the result. Example: 70 MB left gives 70 / 35 = 2 seconds,
        // and anything under 35 MB gives 0.
        private fun getTransferTimeString(): String {
            // estimate assumes a transfer speed of 35 MB per second
            val bytesLeft =
                ((totalAmount.value ?: 0) - (sentAmount.value ?: 0)).coerceAtLeast(0)
            val secondsLeft = bytesLeft / 1024 / 1024 / 35
            return CommonUtils.timeToReadableText(getApplication(), secondsLeft)
        }
    }
}
