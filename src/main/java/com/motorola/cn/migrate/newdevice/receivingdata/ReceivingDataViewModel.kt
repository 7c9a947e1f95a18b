/*
 * Drives the receiving side of a device migration screen: it tracks bytes received, the phase of
 * the transfer and how far each selected data category has been applied, and publishes all of it
 * as LiveData for the UI. Messages posted to msgHandler on the main looper feed progress, speed,
 * upload-complete, cancel and lost-client events into those fields. loadState reads the selection
 * from TransferItemDao once, builds one row per selected category in _sendingList, and launches
 * coroutines in viewModelScope that watch DAO flows and move receiveState from STATE_RECEIVING to
 * STATE_RECEIVE_COMPLETE to STATE_APPLY_COMPLETE. Per-category observers start once that
 * category's files have arrived. They count applied records in each repository's own tables, write
 * the counts back through updateTransferredCount and replace the category's row. On a resumed
 * transfer, restoreNative runs a category's restore again when its rows are applied but their
 * counts fall short.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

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
import com.motorola.cn.devicemigration.brcommon.ioscalendar.IosCalendarRepo
import com.motorola.cn.devicemigration.brcommon.ioscontact.IosContactRepo
import com.motorola.cn.devicemigration.brcommon.sms.SmsRepository
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.TransferItemDao

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map

/**
 * The Application serves both as the AndroidViewModel base and for building repositories and
 * styled text; itemDao supplies every transfer row read or written here.
 */
class ReceivingDataViewModel(private val app: Application, private val itemDao: TransferItemDao) :
    AndroidViewModel(app) {

    var apStopped = false

    /**
     * Reading this property recomputes it from receiveState, so it is true exactly while the state
     * is STATE_RECEIVE_COMPLETE; a value assigned to it lasts only until the next read.
     */
    var isApplying = false
        get() {
            field = (receiveState.value == STATE_RECEIVE_COMPLETE)
            DMLog.d(TAG, "Current state : ${receiveState.value}")
            return field
        }

    /**
     * Each of these is set to true alongside a state change: isApplyComplete by the not-applied
     * observer, isClientComplete by MSG_UPLOAD_COMPLETE, and isReceiveComplete by the
     * not-transferred observer. This class does not set them back to false.
     */
    var isApplyComplete = false
    var isClientComplete = false
    var isReceiveComplete = false

    /**
     * isBreakpointResumeTransfer:断点续传
     */
    var isBreakpointResumeTransfer = false


    /**
     * Bytes already received before the progress messages, set by loadState to the transferred
     * total less the downloaded APK size. It is added to each progress value unless the transfer
     * is resumed.
     */
    private var alreadyReceived = 0L
    /**
     * Time in milliseconds of the last text refresh in updateProgressRegularly; starting at 0
     * makes the first progress message refresh at once.
     */
    var updateStart = 0L
    /**
     * Each repository is created on first use by its get*Repo method below, then reused for the
     * rest of the ViewModel's life.
     */
    private var contactsRepo: ContactsRepository? = null
    private var smsRepo: SmsRepository? = null
    private var callLogsRepo: CallLogsRepository? = null
    private var calendarRepo: CalendarRepository? = null
    private var motoCalendarRepo: MotoCalendarRepository? = null
    private var settingsRepo: SysSettingsRepository? = null
    private var iosContactRepo: IosContactRepo? = null
    private var iosCalendarRepo: IosCalendarRepo? = null
    /**
     * Rows shown in the list: a leading UNKNOWN row, then one per selected category.
     * sendingListData holds this same instance, and rows are replaced by index rather than edited.
     */
    private val _sendingList = ArrayList<ReceivingDataItem>()
    var sendingListData = MutableLiveData(_sendingList)
    /**
     * receiveState moves through RECEIVE_DATA_INIT, STATE_RECEIVING, STATE_RECEIVE_COMPLETE and
     * STATE_APPLY_COMPLETE; messageState holds connection events from msgHandler and is
     * STATE_NORMAL until one arrives.
     */
    var receiveState = MutableLiveData(RECEIVE_DATA_INIT)
    var messageState = MutableLiveData(STATE_NORMAL)
    /**
     * Total bytes to receive, as set by loadState; the percentage and remaining-time helpers
     * divide by it.
     */
    val totalAmount = MutableLiveData(0L)
    val totalAmountString = MutableLiveData(SpannableString("0"))
    val receivedAmount = MutableLiveData(0L)
    val percentageComplete =
        MutableLiveData(SpannableStringBuilder(""))
    /**
     * Whole units per second computed in the MSG_UPDATE_SPEED branch of the handler.
     */
    val speedObserver = MutableLiveData(1)

    val progressPercentage = MutableLiveData("0%")

    val writtenDataSize = MutableLiveData("")

    val receivedAmountString = MutableLiveData("0")

    val remainingTimeString = MutableLiveData("-")

    fun getMsgHandler(): Handler {
        return msgHandler
    }

    /**
     * Bound to the main looper so its branches may set LiveData values directly; getMsgHandler
     * hands this instance out.
     */
    internal val msgHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Upload complete also ends the receiving phase if it is still running. This is
                // the same STATE_RECEIVING to STATE_RECEIVE_COMPLETE step that the not-transferred
                // observer in loadState takes.
                MSG_UPLOAD_COMPLETE -> {
                    DMLog.d(TAG, "Client transfer complete message received")
                    isClientComplete = true
                    messageState.value = STATE_CLIENT_UPLOAD_COMPLETE
                    if (receiveState.value == STATE_RECEIVING) {
                        receiveState.value = STATE_RECEIVE_COMPLETE
                    }
                }
                MSG_UPDATE_UI_PROGRESS -> {
                    // obj must be a boxed Long holding the bytes received so far; any other type
                    // throws ClassCastException here.
                    val totalReceived = msg.obj as Long
                    updateProgressRegularly(totalReceived)
                }
                MSG_CLIENT_LOST -> {
                    // A lost client after the upload completed leaves messageState unchanged.
                    if (messageState.value != STATE_CLIENT_UPLOAD_COMPLETE) {
                        messageState.value = STATE_CLIENT_LOST
                    }
                }
                // AP stopped
                200 -> {
                    // Once the client upload is complete, the AP stopping is ignored.
                    if (messageState.value != STATE_CLIENT_UPLOAD_COMPLETE) {
                        messageState.value = STATE_AP_STOPPED
                    }
                }
                MSG_SENDING_CANCELED -> {
                    messageState.value = STATE_SENDING_CANCELED
                }
                MSG_UPDATE_SPEED -> {
                    // obj holds the bytes counted over one SPEED_INTERVAL, and integer division
                    // gives whole MiB per second. For example, 9437184 bytes is 9 MiB over 3
                    // seconds, which gives 3.
                    val speed = (msg.obj as Long)
                    speedObserver.value = (speed / 1024 / 1024 / (SPEED_INTERVAL / 1000)).toInt()
                }
            }
        }
    }

    private fun updateProgressRegularly(totalReceived: Long) {
        // On a resumed transfer the reported total already covers earlier data; otherwise
        // alreadyReceived is added, e.g. 40 MiB reported plus 100 MiB already received shows 140
        // MiB.
        receivedAmount.value = if (isBreakpointResumeTransfer) {
            totalReceived
        } else {
            totalReceived + alreadyReceived
        }
        // The spanned percentage refreshes on every message, while the texts below are throttled.
        percentageComplete.value = CommonUtils.formatPercentage(
            getPercentageComplete(receivedAmount.value!!),
            TextAppearanceSpan(
                getApplication<Application>(),
                com.motorola.cn.migrate.universal.R.style.transferDataUnit
            )
        )
        // updateStart moves only when this block runs. Messages arriving within 500 ms of the last
        // refresh therefore change only the spanned percentage.
        if (System.currentTimeMillis() - updateStart > 500) {
            // 数据更新时间间隔为500ms
            progressPercentage.value =
                getPercentageString(receivedAmount.value!!)

            receivedAmountString.value = CommonUtils.sizeToReadableText(receivedAmount.value!!)

            remainingTimeString.value = getTransferTimeString()
            updateStart = System.currentTimeMillis()
        }
    }

    private fun getTransferTimeString(): String {
        // The missing bytes are floored at zero, so a received count above the total gives no
        // negative time. The MiB figure is then divided by 35; for example, 700 MiB left passes 20
        // to timeToReadableText.
        val diff = (totalAmount.value ?: 0L) - (receivedAmount.value ?: 0L)
        val time = (diff.coerceAtLeast(0) / 1024 / 1024) / 35
        return CommonUtils.timeToReadableText(getApplication<Application>(), time)
    }

    /**
     * The received count is clipped to the total, so a positive total never shows above 100.0%.
     * The result has one decimal, e.g. 512 of 2048 gives 25.0%, and a total of 0 gives 0%.
     */
    private fun getPercentageString(transferred: Long): String {
        if (totalAmount.value == null || totalAmount.value != 0L) {
            val clipped = transferred.coerceAtMost(totalAmount.value!!).toFloat()
            return "%.1f".format((clipped / totalAmount.value!!.toFloat()) * 100) + "%"
        }
        return "0%"
    }

    /**
     * Uses the same clipping as getPercentageString but returns the raw float for
     * formatPercentage, e.g. 512 of 2048 gives 25.0f.
     */
    private fun getPercentageComplete(transferred: Long): Float {
        if (totalAmount.value == null || totalAmount.value != 0L) {
            val clipped = transferred.coerceAtMost(totalAmount.value!!).toFloat()
            return (clipped / totalAmount.value!!.toFloat()) * 100
        }
        return 0f
    }

    /**
     * Each APK the DAO reports as not handled is written as applied = false with APPLY_FAILED, one
     * update per row.
     */
    suspend fun setAllApksHandled() {
        DMLog.w(TAG, "Set all apk handled")
        itemDao.queryNotHandledApks().forEach {
            val notHandledAPK = ApplyStatePOJO(
                it.id,
                false,
                ErrorType.APPLY_FAILED.value
            )
            itemDao.updateItemAppliedState(notHandledAPK)
        }
    }

    suspend fun allApksInstalled(): Boolean {
        return itemDao.queryNotAppliedApks().run {
            this.isEmpty()
        }
    }

    /**
     * These checks only test whether the named DAO query is empty. The *Applied ones are true when
     * no rows are left, and the *Failed ones are true when at least one row exists.
     */
    suspend fun wechatApplied(): Boolean {
        return itemDao.wechatNotApplied().isEmpty()
    }

    suspend fun isPkbFailed(): Boolean {
        return itemDao.pkbFailed().isNotEmpty()
    }

    suspend fun isWechatFailed(): Boolean {
        return itemDao.wechatFailed().isNotEmpty()
    }

    suspend fun pkbApplied(): Boolean {
        return itemDao.pkbNotApplied().isEmpty()
    }

    /**
     * These return the DAO sums as they are; a null result passes through to the caller.
     */
    suspend fun getWechatDataSize(): Long? {
        return itemDao.queryWechatDataSize()
    }

    suspend fun getPkbDataSize(): Long? {
        return itemDao.queryPkbDataSize()
    }

    suspend fun loadAppliedTotal(): Long? {
        return itemDao.queryTotalApplied()
    }

    /**
     * 更新页面数据
     */
    fun loadState(appDownloadList: String?, applySettingsCallback: () -> Unit) {
        // Guards against a second load: once the list has rows, later calls return without
        // touching state or launching observers.
        if (_sendingList.isNotEmpty()) {
            DMLog.w(TAG, "Data loaded, won't load again")
            return
        }
        // Everything below runs in viewModelScope, so each child collector ends only when its flow
        // completes or the ViewModel is cleared.
        viewModelScope.launch {
            val total = itemDao.querySelectedTotalCount() ?: 0L
            val totalReceived = itemDao.queryTotalTransferred() ?: 0L
            val downloadedApkSize = CommonUtils.calculateDownloadSize(appDownloadList, itemDao)
            // APK bytes already downloaded are removed from both the received and the total
            // figures. For example, 300 MiB transferred, 1000 MiB selected and 100 MiB of APKs
            // give alreadyReceived 200 and a total of 900.
            alreadyReceived = totalReceived - downloadedApkSize
            totalAmount.value = total - downloadedApkSize
            totalAmountString.value = CommonUtils.sizeToSpannableString(
                CommonUtils.sizeToReadableText(
                    totalAmount.value ?: 0L
                ), app
            )
            // The first row is always an UNKNOWN-category row with zero counts, added before any
            // category rows.
            _sendingList.add(
                ReceivingDataItem(
                    FileCategory.UNKNOWN,
                    0,
                    0,
                    true
                )
            )

            // 将参与传输的数据更新到ui
            if (itemDao.querySelectedByCategory(FileCategory.CONTACTS.name).isNotEmpty()) {
                // Category rows follow in this fixed order, each added only if the DAO has
                // selected items in that category; sendNewItemToUI later finds them by category.
                _sendingList.add(ReceivingDataItem(FileCategory.CONTACTS))
            }
            if (itemDao.querySelectedByCategory(FileCategory.SMS.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.SMS))
            }

            if (itemDao.querySelectedByCategory(FileCategory.CALL_LOG.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.CALL_LOG))
            }
            if (itemDao.querySelectedByCategory(FileCategory.CALENDAR.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.CALENDAR))
            }
            if (itemDao.querySelectedByCategory(FileCategory.IMAGE.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.IMAGE))
            }
            if (itemDao.querySelectedByCategory(FileCategory.VIDEO.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.VIDEO))
            }
            if (itemDao.querySelectedByCategory(FileCategory.AUDIO.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.AUDIO))
            }
            if (itemDao.querySelectedByCategory(FileCategory.SETTINGS.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.SETTINGS))
            }
            if (itemDao.querySelectedByCategory(FileCategory.APKS.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.APKS))
            }

            if (itemDao.querySelectedByCategory(FileCategory.IOS_CONTACT.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.IOS_CONTACT))
            }
            if (itemDao.querySelectedByCategory(FileCategory.IOS_CALENDAR.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.IOS_CALENDAR))
            }
            if (itemDao.querySelectedByCategory(FileCategory.IOS_IMAGE.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.IOS_IMAGE))
            }
            if (itemDao.querySelectedByCategory(FileCategory.IOS_VIDEO.name).isNotEmpty()) {
                _sendingList.add(ReceivingDataItem(FileCategory.IOS_VIDEO))
            }
            // WeChat gets its row from querySelectedData rather than from a category query.
            if (hasWechatData()) {
                _sendingList.add(ReceivingDataItem(FileCategory.ETC_WECHAT))
            }

            // Setting the same list instance still notifies observers, because LiveData setValue
            // always dispatches.
            sendingListData.value = _sendingList
            // The six restore coroutines return at once unless the transfer is resumed; see
            // restoreNative.
            launch {
                restoreNativeContact()
            }
            launch {
                restoreNativeIosContact()
            }
            launch {
                restoreNativeIosCalendar()
            }
            launch {
                restoreNativeSMSData()
            }
            launch {
                restoreNativeCalendarData()
            }
            launch {
                restoreNativeCallLog()
            }
            // 根据query的结果修改对应的ui状态
            // Receiving ends (2 -> 3) once nothing selected is left to transfer.
            launch {
                itemDao.observeOverallNotTransferred().collect {
                    if (it.isEmpty() && receiveState.value == STATE_RECEIVING) {
                        receiveState.value = STATE_RECEIVE_COMPLETE
                        isReceiveComplete = true
                    }
                }
            }
            // Applying ends (3 -> 4) once nothing is left to apply; only size changes pass.
            launch {
                itemDao.observeOverallNotApplied()
                    .distinctUntilChangedBy { it.size }
                    .collect {
                        if (it.isEmpty() && receiveState.value == STATE_RECEIVE_COMPLETE) {
                            receiveState.value = STATE_APPLY_COMPLETE
                            isApplyComplete = true
                        }
                    }
            }
            // Bytes written so far; a null sum keeps the last text.
            launch {
                itemDao.observeTotalApplied().collect(FlowCollector<Long?> { data ->
                    data?.let { writtenDataSize.value = CommonUtils.sizeToReadableText(it) }
                })
            }
            // The WeChat row shows the size of its data; rows are replaced, not mutated.
            launch {
                // Runs once: the size text is read a single time, and later WeChat updates through
                // sendNewItemToUI rebuild the row without it.
                if (!hasWechatData()) return@launch
                val sizeText = CommonUtils.sizeToReadableText(itemDao.queryAppDataSize() ?: 0L)
                _sendingList.forEachIndexed { index, data ->
                    if (data.category == FileCategory.ETC_WECHAT) {
                        _sendingList[index] = ReceivingDataItem(data.category, data.sentCount, data.totalCount, true, sizeText)
                    }
                }
                sendingListData.value = _sendingList
            }
            // Media: the applied count over the selection read once at start.
            listOf(FileCategory.IMAGE, FileCategory.VIDEO, FileCategory.AUDIO, FileCategory.IOS_IMAGE, FileCategory.IOS_VIDEO)
                .forEach { category ->
                    launch {
                        // The selection is read only once, so the denominator stays fixed while
                        // the applied count changes, e.g. 40 of 120 images.
                        val selected = itemDao.querySelectedByCategory(category.name, true)
                        itemDao.observeAppliedByCategory(category.name)
                            .collect { sendNewItemToUI(category, it.size, selected.size) }
                    }
                }
            // Apps: the total adds the selected WeChat data, as observeApkAndData covers both.
            launch {
                val total = itemDao.querySelectedByCategory(FileCategory.APKS.name, true).size +
                        itemDao.querySelectedData().size
                // For example, 10 selected APKs and 2 selected data rows give a total of 12
                // against the combined applied list.
                itemDao.observeApkAndData().collect { sendNewItemToUI(FileCategory.APKS, it.size, total) }
            }


            launch {
                // distinctUntilChanged drops repeats of an identical list. Each new list waits 3 s
                // before its first row's counts are shown, and the delay suspends this collector,
                // so the next emission is handled only after it ends.
                itemDao.observeTransferredByCategory(FileCategory.ETC_WECHAT.name)
                    .distinctUntilChanged()
                    .collect {
                        if (it.isEmpty()) {
                            DMLog.w(TAG, "Wechat transferred is empty")
                        } else {
                            delay(3000)
                            sendNewItemToUI(
                                FileCategory.ETC_WECHAT,
                                it[0].transferredCount,
                                it[0].totalCount
                            )
                        }
                    }
            }

            // DB categories are counted once all their DB files are in (3 each, 6 for the calendar)
            launch {
                // The observe* call runs inside this collect, so later emissions of the
                // transferred list wait until it returns.
                itemDao.observeTransferredByCategory(FileCategory.CONTACTS.name)
                    .collect { if (it.size == 3) observeContact(it) }
            }
            launch {
                itemDao.observeTransferredByCategory(FileCategory.SMS.name)
                    .collect { if (it.size == 3) observeSMS(it) }
            }
            launch {
                itemDao.observeTransferredByCategory(FileCategory.CALENDAR.name)
                    .collect { if (it.size == 6) observerCalendar(it) }
            }
            launch {
                itemDao.observeTransferredByCategory(FileCategory.CALL_LOG.name)
                    .collect { if (it.size == 3) observeCallLogs(it) }
            }
            // Settings are counted once every selected settings file is in.
            launch {
                val selected = itemDao.querySelectedByCategory(FileCategory.SETTINGS.name, true)
                // With no settings selected, no settings observer starts.
                if (selected.isNotEmpty()) {
                    itemDao.observeTransferredByCategory(FileCategory.SETTINGS.name)
                        .collect { if (it.size == selected.size) observeSettingsApply(getSettingsRepo(), it) }
                }
            }
            // The iOS categories have no fixed file count; any non-empty list starts counting.
            launch {
                itemDao.observeTransferredByCategory(FileCategory.IOS_CONTACT.name)
                    .collect { if (it.isNotEmpty()) observerIosContact(it) }
            }
            launch {
                itemDao.observeTransferredByCategory(FileCategory.IOS_CALENDAR.name)
                    .collect { if (it.isNotEmpty()) observerIosCalendar(it) }
            }
            // 断点续传
            if (isBreakpointResumeTransfer) {
                // The callback runs only for a resumed transfer, after every observer above is
                // launched and before receiveState becomes STATE_RECEIVING.
                applySettingsCallback.invoke()
            }

            // The two state observers above act only when receiveState is STATE_RECEIVING or
            // STATE_RECEIVE_COMPLETE, so their emissions change nothing until this line runs.
            receiveState.value = STATE_RECEIVING
        }
    }

    /**
     * True when any data item is selected; it decides both whether the WeChat row is added and
     * whether its size is filled.
     */
    private suspend fun hasWechatData(): Boolean {
        return itemDao.querySelectedData().isNotEmpty()
    }

    /**
     * On a resumed transfer, restores [category] once more from its received DB files when its
     * rows (exactly [size] of them, if given) are all applied but their counts are short; the
     * rows are marked not handled first, so a restore that throws leaves them so.
     */
    private suspend fun restoreNative(category: FileCategory, size: Int?, restore: suspend () -> Unit) {
        if (!isBreakpointResumeTransfer) return
        itemDao.observeTransferredByCategory(category.name).collect { value ->
            if ((size != null && value.size != size) || !checkIsApplied(value) || !notFullyComplete(value)) {
                return@collect
            }
            value.forEach { itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, false, ErrorType.NOT_HANDLED.value)) }
            restore()
            value.forEach { itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, true, ErrorType.SUCCESS.value)) }
        }
    }

    /**
     * Contacts, SMS and call logs expect exactly three rows, the calendar expects six, and the iOS
     * categories accept any number.
     */
    private suspend fun restoreNativeContact() =
        restoreNative(FileCategory.CONTACTS, 3) { getContactsRepo().restoreContactsBatch(SystemUtils.isMotoPRC()) }

    private suspend fun restoreNativeSMSData() =
        restoreNative(FileCategory.SMS, 3) { getSmsRepo().restoreSmsDBFile() }

    // Both calendar stores are restored before any row is marked successful.
    private suspend fun restoreNativeCalendarData() = restoreNative(FileCategory.CALENDAR, 6) {
        getCalendarRepo().restoreCalendarDBFile(SystemUtils.isMotoPRC())
        getMotoCalendarRepo().restoreCalendarDBFile()
    }

    private suspend fun restoreNativeCallLog() =
        restoreNative(FileCategory.CALL_LOG, 3) { getCallLogRepo().restoreCallLogsDBFile() }

    private suspend fun restoreNativeIosContact() =
        restoreNative(FileCategory.IOS_CONTACT, null) { getIosContactRepo().restoreIosContactsBatch() }

    private suspend fun restoreNativeIosCalendar() =
        restoreNative(FileCategory.IOS_CALENDAR, null) { getIosCalendarRepo().restoreCalendarEvents() }

    /**
     * Compares the first non-zero transferred and total counts among the rows, e.g. 120 and 150
     * give true; all zeros give false.
     */
    private fun notFullyComplete(transferredList: List<CategoryTransferredPOJO>): Boolean {
        val transferredCount = getTransferredCount(transferredList)
        val totalCount = getTotalCount(transferredList)
        return transferredCount < totalCount
    }

    private fun getSmsRepo(): SmsRepository {
        if (smsRepo == null) smsRepo = SmsRepository(app)
        return smsRepo!!
    }

    private fun getContactsRepo(): ContactsRepository {
        if (contactsRepo == null) contactsRepo = ContactsRepository(app)
        return contactsRepo!!
    }

    private fun getCalendarRepo(): CalendarRepository {
        if (calendarRepo == null) calendarRepo = CalendarRepository(app)
        return calendarRepo!!
    }

    private fun getMotoCalendarRepo(): MotoCalendarRepository {
        if (motoCalendarRepo == null) motoCalendarRepo = MotoCalendarRepository(app)
        return motoCalendarRepo!!
    }

    private fun getCallLogRepo(): CallLogsRepository {
        if (callLogsRepo == null) callLogsRepo = CallLogsRepository(app)
        return callLogsRepo!!
    }

    private fun getSettingsRepo(): SysSettingsRepository {
        if (settingsRepo == null) settingsRepo = SysSettingsRepository(app)
        return settingsRepo!!
    }

    private fun getIosContactRepo(): IosContactRepo {
        if (iosContactRepo == null) iosContactRepo = IosContactRepo(app)
        return iosContactRepo!!
    }

    private fun getIosCalendarRepo(): IosCalendarRepo {
        if (iosCalendarRepo == null) iosCalendarRepo = IosCalendarRepo(app)
        return iosCalendarRepo!!
    }

    /**
     * Shows [done] of [total] for [category] and writes both to the category's rows in [list],
     * where the report's queryCountData reads them: on every fifth change, or once all are done.
     */
    private suspend fun Flow<Int>.countInto(category: FileCategory, list: List<CategoryTransferredPOJO>, total: Int) {
        // delta counts emissions since the last write, not items. With a total of 12 and emissions
        // 1 through 12, writes happen at 5, 10 and 12. A last emission below the total that is not
        // a fifth one is not written.
        var delta = 0
        collect { done ->
            //提高UI效率，所以应用五次或者全部应用完在发消息
            delta++
            if (delta == 5 || done == total) {
                list.forEach { itemDao.updateTransferredCount(CategoryCountPOJO(it.id, total, done)) }
                sendNewItemToUI(category, done, total)
                delta = 0
            }
        }
    }

    /**
     * Counts the contacts applied: the contact total less those not yet applied.
     */
    private suspend fun observeContact(list: List<CategoryTransferredPOJO>) {
        val contactsRepo = getContactsRepo()
        // The total is read once on Dispatchers.IO; for example, 200 contacts with 50 not yet
        // applied emits 150.
        val total = withContext(Dispatchers.IO) { contactsRepo.contactsCount() }
        contactsRepo.contactEntityDao.queryNotApplied().map { total - it.size }
            .countInto(FileCategory.CONTACTS, list, total)
    }

    private suspend fun observerIosContact(list: List<CategoryTransferredPOJO>) {
        val iosContactRepo = getIosContactRepo()
        // The total is the count of all contact IDs, read once on IO; single() throws if
        // queryNotApplied returns anything other than one row.
        val total = withContext(Dispatchers.IO) { iosContactRepo.iosContactDao.queryAllContactIDs().count }
        // queryNotApplied's one row holds the count of contacts not applied yet.
        iosContactRepo.iosContactDao.queryNotApplied().map { total - it.single().id.toInt() }
            .countInto(FileCategory.IOS_CONTACT, list, total)
    }

    private suspend fun observerIosCalendar(list: List<CategoryTransferredPOJO>) {
        val iosCalendarRepo = getIosCalendarRepo()
        // Follows the same scheme as observeContact, using the event IDs for the total and the
        // not-applied event list for the remainder.
        val total = withContext(Dispatchers.IO) { iosCalendarRepo.iosCalendarDao.queryAllEventIDs().count }
        iosCalendarRepo.iosCalendarDao.queryNotApplied().map { total - it.size }
            .countInto(FileCategory.IOS_CALENDAR, list, total)
    }

    private suspend fun observeSMS(list: List<CategoryTransferredPOJO>) {
        val smsRepo = getSmsRepo()
        // SMS and call logs count the applied rows directly instead of subtracting from the total.
        val total = smsRepo.smsDao.queryAll().size
        smsRepo.smsDao.queryApplied().map { it.size }.countInto(FileCategory.SMS, list, total)
    }

    private suspend fun observeCallLogs(list: List<CategoryTransferredPOJO>) {
        val callLogsRepo = getCallLogRepo()
        val total = callLogsRepo.callLogsDao.queryAll().size
        callLogsRepo.callLogsDao.queryApplied().map { it.size }.countInto(FileCategory.CALL_LOG, list, total)
    }

    /**
     * The total counts events, birthdays and reminders once at start; each of the three applied
     * flows keeps its last count, and any change sends their sum.
     */
    private suspend fun observerCalendar(list: List<CategoryTransferredPOJO>) {
        // Sums three tables across two repositories, read once; for example, 50 events, 10
        // birthdays and 5 reminders give 65.
        val total = (
                getCalendarRepo().eventDao.queryAll().size +
                        getMotoCalendarRepo().birthdayDao.queryAll().size +
                        getMotoCalendarRepo().reminderDao.queryAll().size
                )
        // For example, after events report 3 and reminders report 2, a birthdays emission of 1
        // sends 6.
        var events = 0
        var birthdays = 0
        var reminders = 0
        // Emits the number of applied calendar entries
        channelFlow<Int> {
            launch { getCalendarRepo().eventDao.queryApplied().collect { events = it.size; send(events + birthdays + reminders) } }
            launch { getMotoCalendarRepo().birthdayDao.queryApplied().collect { birthdays = it.size; send(events + birthdays + reminders) } }
            launch { getMotoCalendarRepo().reminderDao.queryApplied().collect { reminders = it.size; send(events + birthdays + reminders) } }
        }.countInto(FileCategory.CALENDAR, list, total)
    }

    /**
     * Settings count the total of calcSettingsCount less the categories not yet applied (a
     * category counts once), floored at zero, on every change.
     */
    private suspend fun observeSettingsApply(
        sysCategoryRepo: SysSettingsRepository,
        list: List<CategoryTransferredPOJO>
    ) {
        // The total is the second value of the pair calcSettingsCount returns for the selected
        // settings items.
        val total =
            sysCategoryRepo.calcSettingsCount(sysCategoryRepo.settingsDb.queryItemBySelectState()).second
        // Any exception from the not-applied flow or from the count updates is logged and ends
        // this observation.
        try {
            sysCategoryRepo.settingsDb
                .observeNotApplied()
                .collect { notApplied ->
                    val done = (total - notApplied.distinctBy { it.category }.size).coerceAtLeast(0)
                    // Unlike countInto, every emission here is both written and shown.
                    list.forEach { itemDao.updateTransferredCount(CategoryCountPOJO(it.id, total, done)) }
                    sendNewItemToUI(FileCategory.SETTINGS, done, total)
                }
        } catch (e: Exception) {
            DMLog.e(TAG, "UI observe settings error : ${e.message}")
        }
    }

    /**
     * Replaces every row whose category matches with a fresh one that has no size text. If no row
     * matches, nothing changes but the list is posted again.
     */
    private fun sendNewItemToUI(category: FileCategory, applied: Int, total: Int) {
        val receivingDataItem = ReceivingDataItem(category, applied, total, true)
        _sendingList.forEachIndexed { index, item ->
            if (item.category == category) {
                _sendingList[index] = receivingDataItem
            }
        }
        sendingListData.value = _sendingList
    }

    /**
     * Returns the first non-zero transferredCount, e.g. rows of 0, 120 and 120 give 120; an empty
     * or all-zero list gives 0.
     */
    private fun getTransferredCount(list: List<CategoryTransferredPOJO>): Int {
        list.forEach {
            if (it.transferredCount != 0) {
                return it.transferredCount
            }
        }
        return 0
    }

    /**
     * Applies the same rule to totalCount: the first non-zero value, or 0.
     */
    private fun getTotalCount(list: List<CategoryTransferredPOJO>): Int {
        list.forEach {
            if (it.totalCount != 0) {
                return it.totalCount
            }
        }
        return 0
    }

    /**
     * True when every row is applied, and also for an empty list.
     */
    private fun checkIsApplied(list: List<CategoryTransferredPOJO>): Boolean {
        list.forEach {
            if (!it.isApplied) {
                return false
            }
        }
        return true
    }

    companion object {
        const val TAG = "ReceivingDataViewModel"

        /**
         * receiveState values, in the order the screen passes through them.
         */
        const val RECEIVE_DATA_INIT = 1
        const val STATE_RECEIVING = 2
        const val STATE_RECEIVE_COMPLETE = 3
        const val STATE_APPLY_COMPLETE = 4
        /**
         * messageState values; STATE_NORMAL is the starting value.
         */
        const val STATE_NORMAL = 5
        const val STATE_SENDING_CANCELED = 6
        const val STATE_CLIENT_LOST = 7
        const val STATE_AP_STOPPED = 8

        const val STATE_CLIENT_UPLOAD_COMPLETE = 9

        /**
         * msg.what codes handled by msgHandler.
         */
        const val MSG_UPLOAD_COMPLETE = 2001
        const val MSG_CLIENT_LOST = 105
        const val MSG_UPDATE_UI_PROGRESS = 2004
        const val MSG_SENDING_CANCELED = 2003
        const val MSG_UPDATE_SPEED = 2005

        const val UPDATE_DELTA = 5
        const val UPDATE_PROGRESS_INTERVAL: Long = 100
        /**
         * Length in milliseconds of the window one MSG_UPDATE_SPEED byte count covers; the handler
         * divides by it in whole seconds.
         */
        const val SPEED_INTERVAL: Long = 3000
    }

}
