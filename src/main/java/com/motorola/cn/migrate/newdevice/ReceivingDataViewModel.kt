/*
 * Backs the receiving screen on the new device by loading the selected transfer categories from
 * itemDao into one list and publishing it, the total size and the progress through LiveData.
 * msgHandler runs on the main looper and turns transfer messages into messageState and
 * receiveState changes and progress updates. Once loadState has filled the list, one coroutine per
 * repository collects the applied rows and calls sendNewItemToUI, which replaces that category's
 * entry in place. The repository fields must be assigned before loadState runs, because each
 * observer checks its repository only once, when it is launched.
 */
package com.motorola.cn.migrate.newdevice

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
import com.motorola.cn.devicemigration.brcommon.CalendarRepository
import com.motorola.cn.devicemigration.brcommon.CallLogsRepository
import com.motorola.cn.devicemigration.brcommon.ContactsRepository
import com.motorola.cn.devicemigration.brcommon.SmsRepository
import com.motorola.cn.migrate.brcore.MotoCalendarRepository
import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.brcore.settings.SettingsSelectionPOJO
import com.motorola.cn.migrate.newdevice.model.ReceivingDataItem
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.TransferItemDao
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy

class ReceivingDataViewModel(
    private val app: Application,
    private val itemDao: TransferItemDao
) : AndroidViewModel(app) {

    companion object {
        const val RECEIVE_DATA_INIT = 1
        const val STATE_RECEIVING = 2
        const val STATE_RECEIVE_COMPLETE = 3
        const val STATE_APPLY_COMPLETE = 4
        const val STATE_NORMAL = 5
        const val STATE_SENDING_CANCELED = 6
        const val STATE_CLIENT_LOST = 7
        const val STATE_AP_STOPPED = 8
        const val STATE_CLIENT_UPLOAD_COMPLETE = 9

        const val MSG_UPLOAD_COMPLETE = 2001
        const val MSG_SENDING_CANCELED = 2003
        const val MSG_UPDATE_UI_PROGRESS = 2004
        const val MSG_CLIENT_LOST = 105

        const val UPDATE_PROGRESS_INTERVAL = 100L
        const val UPDATE_DELTA = 5

        const val TAG = "ReceivingDataViewModel"
    }

    /**
     * Mutated in place and handed to sendingListData as the same instance, so the LiveData value
     * and this list are one object.
     */
    private val _sendingList: ArrayList<ReceivingDataItem> = arrayListOf()
    var sendingListData: MutableLiveData<ArrayList<ReceivingDataItem>> =
        MutableLiveData(_sendingList)
    var receiveState: MutableLiveData<Int> = MutableLiveData(RECEIVE_DATA_INIT)
    var messageState: MutableLiveData<Int> = MutableLiveData(STATE_NORMAL)

    val totalAmount: MutableLiveData<Long> = MutableLiveData(0L)
    val totalAmountString: MutableLiveData<SpannableString> = MutableLiveData(SpannableString("0"))
    val receivedAmount: MutableLiveData<Long> = MutableLiveData(0L)
    val percentageComplete: MutableLiveData<SpannableStringBuilder> =
        MutableLiveData(SpannableStringBuilder(""))

    /**
     * Bound to the main looper so that the LiveData setValue calls below run on the main thread,
     * as setValue requires.
     */
    val msgHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_UPLOAD_COMPLETE -> {
                    DMLog.d(TAG, "Client transfer complete message received")
                    isClientComplete = true
                    messageState.value = STATE_CLIENT_UPLOAD_COMPLETE
                    // Only a transfer that loadState has already moved to STATE_RECEIVING
                    // advances; if the message arrives while the state is still RECEIVE_DATA_INIT,
                    // receiveState is left unchanged.
                    if (receiveState.value == STATE_RECEIVING) {
                        receiveState.value = STATE_RECEIVE_COMPLETE
                    }
                }

                MSG_SENDING_CANCELED -> messageState.value = STATE_SENDING_CANCELED
                // The sender must put a Long in msg.obj, or the cast throws on the main thread.
                MSG_UPDATE_UI_PROGRESS -> updateProgressRegularly(msg.obj as Long)
                // Once the client has reported upload complete, a later client-lost message does
                // not overwrite that state.
                MSG_CLIENT_LOST -> if (messageState.value != STATE_CLIENT_UPLOAD_COMPLETE) {
                    messageState.value = STATE_CLIENT_LOST
                }

                // access point stopped
                200 -> {
                    // Uses the same rule as the client-lost case, so a completed upload is not
                    // replaced by a stop state.
                    if (messageState.value != STATE_CLIENT_UPLOAD_COMPLETE) {
                        messageState.value = STATE_AP_STOPPED
                    }
                }

                else -> {}
            }
        }
    }

    var isReceiveComplete = false
    var isApplyComplete = false
    var isClientComplete = false
    var apStopped = false

    private var applying = false

    fun setApplying(isApplying: Boolean) {
        this.applying = isApplying
    }

    /**
     * The value is derived from receiveState and overwrites whatever setApplying stored, so it is
     * true only in STATE_RECEIVE_COMPLETE.
     */
    fun isApplying(): Boolean {
        applying = receiveState.value == STATE_RECEIVE_COMPLETE
        DMLog.d(TAG, "Current state : " + receiveState.value)
        return applying
    }

    /**
     * The received amount is capped at the total before dividing. With a total of 200, a received
     * amount of 50 gives 25 and 250 gives 100. totalAmount must already be set by loadState.
     */
    private fun getPercentageComplete(receivedAmount: Long): Float {
        return receivedAmount.coerceAtMost(totalAmount.value!!).toFloat() / totalAmount.value!!.toFloat() * 100
    }

    private fun updateProgressRegularly(amount: Long) {
        receivedAmount.value = amount
        percentageComplete.value = CommonUtils.formatPercentage(
            getPercentageComplete(receivedAmount.value!!), TextAppearanceSpan(
                getApplication(),
                com.motorola.cn.migrate.universal.R.style.transferDataUnit
            )
        )
    }


    /**
     * Each APK that has not yet been handled is recorded as not applied with the APPLY_FAILED
     * error type, one DAO update per row.
     */
    suspend fun setAllApksHandled() {
        itemDao.queryNotHandledApks().forEach {
            itemDao.updateItemAppliedState(
                ApplyStatePOJO(
                    id = it.id,
                    isApplied = false,
                    errorType = ErrorType.APPLY_FAILED.value
                )
            )
        }
    }

    /**
     * Without a settings repository there is nothing to wait for, so the result is true. Otherwise
     * every not-applied setting must carry an error type other than NOT_HANDLED, and an empty list
     * also yields true.
     */
    suspend fun allSettingsHandled(): Boolean {
        return if (settingsRepo != null) {
            settingsRepo!!.settingsDb.queryNotAppliedSettings().all { selectionPojo ->
                selectionPojo.errorType != ErrorType.NOT_HANDLED.value
            }
        } else true
    }

    /**
     * True when the DAO reports no APK rows left that are not applied.
     */
    suspend fun allApksInstalled(): Boolean = itemDao.queryNotAppliedApks().isEmpty()


    /**
     * Any of these left null makes loadState skip the matching observer; calendar progress needs
     * both calendarRepo and motoCalendarRepo.
     */
    internal var contactsRepo: ContactsRepository? = null
    internal var smsRepo: SmsRepository? = null
    internal var calendarRepo: CalendarRepository? = null
    internal var motoCalendarRepo: MotoCalendarRepository? = null
    internal var callLogsRepo: CallLogsRepository? = null
    internal var settingsRepo: SysSettingsRepository? = null

    fun loadState() {
        // The guard relies on the list being non-empty. If no category was selected, the list
        // stays empty and a later call runs every query again.
        if (_sendingList.isNotEmpty()) {
            DMLog.w(TAG, "Data loaded, won't load again")
            return
        }
        viewModelScope.launch {
            totalAmount.value = itemDao.querySelectedAmount()
            totalAmountString.value = CommonUtils.sizeToSpannableString(
                CommonUtils.sizeToReadableText(totalAmount.value!!),
                getApplication()
            )

            // Each category is added only if at least one selected row exists for it. The fixed
            // order of these checks is the order of the items on screen.
            if (itemDao.querySelectedByCategory(FileCategory.CONTACTS.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.CONTACTS))
            if (itemDao.querySelectedByCategory(FileCategory.SMS.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.SMS))
            if (itemDao.querySelectedByCategory(FileCategory.CALL_LOG.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.CALL_LOG))
            if (itemDao.querySelectedByCategory(FileCategory.CALENDAR.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.CALENDAR))
            if (itemDao.querySelectedByCategory(FileCategory.IMAGE.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.IMAGE))
            if (itemDao.querySelectedByCategory(FileCategory.VIDEO.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.VIDEO))
            if (itemDao.querySelectedByCategory(FileCategory.AUDIO.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.AUDIO))
            if (itemDao.querySelectedByCategory(FileCategory.APKS.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.APKS))
            if (itemDao.querySelectedByCategory(FileCategory.SETTINGS.name).isNotEmpty()
            ) _sendingList.add(ReceivingDataItem(FileCategory.SETTINGS))


            sendingListData.value = _sendingList


            // Each observer runs as a child of viewModelScope and collects until the ViewModel is
            // cleared. The state change below does not wait for them.
            launch { observeContact() }
            launch { observeSMS() }
            launch { observeCallLogs() }
            launch { if (calendarRepo != null && motoCalendarRepo != null) observerCalendar() }
            launch { settingsRepo?.let { observeSettingsApply(it) } }

            receiveState.value = STATE_RECEIVING
        }
    }


    /**
     * The total is counted on the IO dispatcher before collection starts, and each emission of the
     * not-applied list updates the count. For example, with 120 contacts and 20 still not applied,
     * 100 are reported as applied.
     */
    internal suspend fun observeContact() {
        if (contactsRepo == null) return
        val intRef = Ref.IntRef()

        val total = withContext(Dispatchers.IO) {
            contactsRepo!!.countContacts()
        }

        // The applied count is recomputed on each emission as the total less the contacts
        // still not applied.
        contactsRepo!!.contactEntityDao.queryNotApplied().collect { appliedContact ->
            intRef.element = total - appliedContact.size
            sendNewItemToUI(FileCategory.CONTACTS, intRef.element, total)
        }
    }


    /**
     * The full SMS list is read once to fix the total. Each emission is compared with it by
     * equality, so one emission costs the size of the list times the size of the emitted list.
     */
    internal suspend fun observeSMS() {
        if (smsRepo == null) return
        val intRef = Ref.IntRef()
        val smsList = smsRepo!!.smsDao.queryAll()

        smsRepo!!.smsDao.queryApplied().collect { appliedSMS ->
            smsList.forEach { if (appliedSMS.contains(it)) intRef.element++ }
            sendNewItemToUI(FileCategory.SMS, intRef.element, smsList.size)
        }
    }


    /**
     * Counts call logs the same way as observeSMS does for messages, against the full call-log
     * list read once.
     */
    internal suspend fun observeCallLogs() {
        if (callLogsRepo == null) return
        val intRef = Ref.IntRef()
        val callLogsList = callLogsRepo!!.callLogsDao.queryAll()

        callLogsRepo!!.callLogsDao.queryApplied().collect { appliedCallLogs ->
            callLogsList.forEach { if (appliedCallLogs.contains(it)) intRef.element++ }
            sendNewItemToUI(FileCategory.CALL_LOG, intRef.element, callLogsList.size)
        }
    }

    /**
     * Called only when both calendar repositories are set, which the launch in loadState checks.
     * The total sums the three tables: 5 events, 2 birthdays and 3 reminders give 10.
     */
    internal suspend fun observerCalendar() {
        val intRef = Ref.IntRef()

        val eventList = calendarRepo!!.eventDao.queryAll()
        val birthdayList = motoCalendarRepo!!.birthdayDao.queryAll()
        val reminderList = motoCalendarRepo!!.reminderDao.queryAll()

        val totalCalendar = eventList.size + birthdayList.size + reminderList.size
        // merges the applied events, birthdays and reminders into one stream
        channelFlow {
            // Each table gets its own child coroutine inside channelFlow, so the three applied-row
            // flows are collected concurrently and their sizes reach one collector.
            launch {
                calendarRepo!!.eventDao.queryApplied().collect {
                    send(it.size)
                }
            }
            launch {
                motoCalendarRepo!!.birthdayDao.queryApplied().collect {
                    send(it.size)
                }
            }
            launch {
                motoCalendarRepo!!.reminderDao.queryApplied().collect {
                    send(it.size)
                }
            }
        }.collect { appliedCount ->
            intRef.element += appliedCount
            sendNewItemToUI(FileCategory.CALENDAR, intRef.element, totalCalendar)
        }
    }



    internal suspend fun observeSettingsApply(settings: SysSettingsRepository) {

        // Keeps one selected setting per category, so the total sent to the UI is the number of
        // distinct selected categories.
        val toObserveSetting = settings.settingsDb.queryItemBySelectState()
            .distinctBy(SettingsSelectionPOJO::category)

        try {
            // distinctUntilChangedBy drops emissions whose list size matches the previous one, so
            // the UI only updates when the number of not-applied settings changes.
            settings.settingsDb.observeNotApplied()
                .distinctUntilChangedBy { it.size }
                .collect { settingsList ->
                    toObserveSetting.forEachIndexed { _, _ ->
                        sendNewItemToUI(
                            FileCategory.SETTINGS,
                            settingsList.size,
                            toObserveSetting.size
                        )
                    }
                }
        } catch (e: Exception) {
            // Any exception from the query or the collection is logged here, which ends settings
            // observation without affecting the other observers.
            DMLog.e(TAG, "UI observe settings error : ${e.message}")
            e.printStackTrace()
        }

    }


    /**
     * Reads and writes LiveData with setValue, so callers must be on the main thread; the
     * observers reach it from viewModelScope.
     */
    internal fun sendNewItemToUI(category: FileCategory, applied: Int, total: Int) {
        val newItem = ReceivingDataItem(category, applied, total, true)
        _sendingList.forEachIndexed { index, item ->
            if (item.category == category) {
                // Every entry with a matching category is replaced by a new item; if none matches,
                // the list is unchanged but is still published below.
                _sendingList[index] = newItem
            }
        }
        // The same list instance is published again, and setValue still notifies observers even
        // though the object is unchanged.
        sendingListData.value = _sendingList
    }

}
