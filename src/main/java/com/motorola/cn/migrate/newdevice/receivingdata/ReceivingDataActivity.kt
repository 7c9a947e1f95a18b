/*
 * Drives the new device's receiving screen through a transfer: receiving data, applying it, and
 * then reporting. Once bound to WirelessService, it opens the transfer-list database for the
 * service's transaction id and builds the view model. It hands the view model's message handler to
 * the service, so service events arrive as LiveData that the observers in initView turn into UI
 * changes. receiveState moves the screen from receiving to applying to complete, while
 * messageState reacts to cancellation, a lost client, a stopped access point and upload
 * completion. A five-second timer and a battery receiver run alongside, and each ending path
 * releases the service's receive and apply work before finishing.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.databinding.ActivtyReceivingDataBinding
import com.motorola.cn.migrate.newdevice.databinding.ReceivingProgressComponentBinding
import com.motorola.cn.migrate.newdevice.datatransfer.DataApplyMgr
import com.motorola.cn.migrate.newdevice.report.ReceivingReportActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.DisplayDensityUtils
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper
import com.motorola.cn.migrate.universal.checkin.EventLogger
import com.motorola.cn.migrate.universal.report.AnimEndListener
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.myui.dialog.MotoAlertDialog
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReceivingDataActivity : BaseActivity() {
    /**
     * Time in wall-clock milliseconds of the last list or received-amount update. The apply-check
     * timer measures stalls from this value, so each observer that shows progress must refresh it.
     */
    var lastUIUpdateTime = 0L
    /**
     * Saved in onSaveInstanceState, so a recreated activity does not tell the client a second time
     * that the server is ready.
     */
    private var isReceiveStarted = false
    /**
     * Kept so gotoReceivingReport can dismiss it if it is still showing when the activity moves
     * on.
     */
    private var clientLostDialog: MotoAlertDialog? = null
    private var apClosedDialog: MotoAlertDialog? = null
    /**
     * Stays null until the service binding supplies a transaction id, which is why onBackPressed
     * checks it before use.
     */
    var viewModel: ReceivingDataViewModel? = null
    lateinit var wirelessService: WirelessService.ServerBinder

    lateinit var binding: ActivtyReceivingDataBinding
    private lateinit var receivingDashboard: ReceivingProgressComponentBinding
    /**
     * Set only inside the binding callback, and later passed to the report screen as its
     * transaction id.
     */
    private lateinit var mTransID: String

    private val mBatteryReceiver: BatteryReceiver by lazy {
        BatteryReceiver()
    }
    /**
     * Tracks whether mBatteryReceiver is registered, because registering twice or unregistering an
     * unregistered receiver is an error on Android.
     */
    private var isBatteryRegistered = false
    /**
     * Held so onDestroy can stop the periodic apply check.
     */
    private var applyCheckTimer: Timer? = null

    override fun getActivityTitle(): String {
        return getString(com.motorola.cn.migrate.newdevice.R.string.import_report)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivtyReceivingDataBinding.inflate(layoutInflater)
        receivingDashboard = ReceivingProgressComponentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Only restored state matters here; a fresh launch starts with isReceiveStarted false.
        if (savedInstanceState != null) {
            isReceiveStarted = savedInstanceState.getBoolean(KEY_IS_RECEIVE_STARTED, false)
        }

        // Everything that needs the binder runs in this callback, so the view and the observers
        // exist only after the service is connected.
        bindToService(WirelessService::class.java, "ReceivingDataActivity") {
            wirelessService = it as WirelessService.ServerBinder
            val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
            SystemUtils.removeConnectedWifi(wifiManager, this@ReceivingDataActivity)
            // Without a transaction id the callback stops here, leaving viewModel null, the
            // handler unregistered and the view uninitialised.
            mTransID = wirelessService.transactionId ?: return@bindToService
            val db = TransferListDB.getDatabase(this, mTransID)
            val factory = ReceivingDataVmFactory(application, db.itemDao())
            viewModel = ViewModelProvider(this, factory)[ReceivingDataViewModel::class.java]

            viewModel?.isBreakpointResumeTransfer = wirelessService.isBreakpointResumeTransfer
            // The service replies through this Messenger, so its messages land in
            // viewModel.msgHandler and reach the LiveData observed below.
            val msg = Message.obtain()
            msg.replyTo = Messenger(viewModel!!.msgHandler)
            wirelessService.setReceivingDataHandler(msg)
            registerBatteryBroadcast()
            initView()
            initBatterySavingMask(R.string.battery_saving_transfer_import_summary)
        }
    }

    /**
     * Must run after viewModel is created, because it relies on viewModel and wirelessService
     * being set.
     */
    private fun initView() {
        toolbarHoverContainer.visibility = View.VISIBLE
        // The progress dashboard is inflated separately in onCreate and mounted in the toolbar's
        // hover area.
        toolbarHoverContainer.addView(receivingDashboard.root)

        binding.sendingList.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        (binding.sendingList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        val recyclerViewAdapter = ReceivingDataAdapter()
        binding.sendingList.adapter = recyclerViewAdapter

        viewModel!!.apply {
            sendingListData.observe(this@ReceivingDataActivity) {
                // Any list change counts as progress, which pushes back the stall timeout in the
                // timer below.
                lastUIUpdateTime = System.currentTimeMillis()
                recyclerViewAdapter.submitData(it)
            }
            totalAmount.observe(this@ReceivingDataActivity) {
                receivingDashboard.totalProgress.setMaxStep(it)
                // Divides by a million, so 2,500,000,000 becomes 2500 if the amount is an integer
                // type.
                totalSize.value = it / 1000 / 1000
            }

            receivedAmount.observe(this@ReceivingDataActivity) {
                receivingDashboard.totalProgress.setCurrentStep(it)
                lastUIUpdateTime = System.currentTimeMillis()
            }

            percentageComplete.observe(this@ReceivingDataActivity) {
                receivingDashboard.transferPercentage.text = it
            }

            totalAmountString.observe(this@ReceivingDataActivity) {
                receivingDashboard.totalSize.text = it
            }

            speedObserver.observe(this@ReceivingDataActivity) {
            }

            progressPercentage.observe(this@ReceivingDataActivity) {
                transferProgress.value = it.toString()
            }

            writtenDataSize.observe(this@ReceivingDataActivity) {
                wirelessWritten.value = it.toString()
            }

            receivedAmountString.observe(this@ReceivingDataActivity) {
                sentAmountLiteral.value = it
            }

            remainingTimeString.observe(this@ReceivingDataActivity) {
                // estimated remaining transfer time
                remainingTimeLiteral.value = it
            }

            // Chooses the screen phase: receiving triggers the ready notice to the client,
            // receive-complete switches to the applying UI, and apply-complete plays the success
            // animation.
            receiveState.observe(this@ReceivingDataActivity) {
                when (it) {
                    ReceivingDataViewModel.STATE_RECEIVING -> startReceive()
                    ReceivingDataViewModel.STATE_RECEIVE_COMPLETE -> receiveCompleteUI()
                    ReceivingDataViewModel.STATE_APPLY_COMPLETE -> applyCompleteUI()
                }
            }

            // Reacts to events from the connection: a cancel finishes the activity, while a lost
            // client or stopped AP shows a dialog; on upload complete the soft AP is released.
            messageState.observe(this@ReceivingDataActivity) {
                when (it) {
                    ReceivingDataViewModel.STATE_SENDING_CANCELED -> cancelReceive()
                    ReceivingDataViewModel.STATE_CLIENT_LOST -> handleClientLost()
                    ReceivingDataViewModel.STATE_AP_STOPPED -> handleApStopped()
                    ReceivingDataViewModel.STATE_CLIENT_UPLOAD_COMPLETE -> handleClientUploadComplete()
                }
            }

            // When the state has loaded, a DataApplyMgr for the bound service is set up with
            // initApplyMgr and then resumeSysSettings, in that order.
            loadState(wirelessService.appDownloadList) {
                lifecycleScope.launch {
                    DataApplyMgr(wirelessService.service).apply {
                        initApplyMgr()
                        resumeSysSettings()
                    }
                }
            }

            // Pushes the applied total read from storage to the service only when the view model
            // returns a non-null value.
            lifecycleScope.launch {
                viewModel?.loadAppliedTotal()?.let {
                    wirelessService.updateCurrentApplied(it)
                }
            }
        }

        // Resetting the stamp before the first tick keeps the timer from treating the setup time
        // as a stall.
        lastUIUpdateTime = System.currentTimeMillis()
        // Fires at once and then every APPLY_CHECK_INTERVAL on the Timer thread. Each tick
        // launches a coroutine in lifecycleScope, so the view model and lastUIUpdateTime are read
        // on the main thread.
        Timer().also { applyCheckTimer = it }.schedule(object : TimerTask() {
            override fun run() {
                // Captures the TimerTask, since inside the coroutine `this` would not refer to it.
                val task = this
                lifecycleScope.launch {
                    val interval = System.currentTimeMillis() - lastUIUpdateTime
                    // The base timeout is 15 s once all APKs are installed and 3 min otherwise.
                    // The WeChat or PKB estimate replaces it when that estimate is larger.
                    var pendingTimeout = if (viewModel!!.allApksInstalled()) {
                        NORMAL_PENDING
                    } else {
                        MAX_PENDING
                    }
                    // The estimate is in seconds, so multiplying by 1000 converts it to
                    // milliseconds. For example, 1800 s becomes 1,800,000 ms, which exceeds the
                    // 180,000 ms MAX_PENDING and becomes the timeout.
                    updatePendingTimeByWechat().times(1000).apply {
                        DMLog.d(TAG, "Get wechat pending time: $this")
                        if (this > pendingTimeout) {
                            pendingTimeout = this.toLong()
                        }
                    }
                    updatePendingTimeByPKB().times(1000).apply {
                        DMLog.d(TAG, "Get pkb pending time: $this")
                        if (this > pendingTimeout) {
                            pendingTimeout = this.toLong()
                        }
                    }

                    DMLog.i(
                        TAG,
                        "Current pending time: ${pendingTimeout / 1000}s, interval: ${interval / 1000}s"
                    )

                    // Once applying has finished the check is no longer needed, so the task stops
                    // itself.
                    if (viewModel!!.isApplyComplete) {
                        task.cancel()
                        return@launch
                    }

                    // A stall counts only while applying. At that point every APK is marked
                    // handled, the battery receiver is dropped, and the report is opened.
                    if (interval > pendingTimeout && viewModel!!.isApplying) {
                        DMLog.e(
                            TAG,
                            "Pending timeout : $interval > $pendingTimeout"
                        )
                        viewModel?.setAllApksHandled()
                        unregisterBatteryBroadcast()
                        task.cancel()
                        gotoReceivingReport()
                    }
                }
            }
        }, 0, APPLY_CHECK_INTERVAL)
    }

    /**
     * Returns an estimated number of seconds to apply PKB data, or 0 when PKB failed, was already
     * applied, or has no known positive size.
     */
    suspend fun updatePendingTimeByPKB(): Long {
        if (viewModel!!.isPkbFailed()) {
            DMLog.d(TAG, "PKB failed")
            return 0L
        }

        if (viewModel!!.pkbApplied()) {
            DMLog.d(TAG, "No not applied pkb data")
            return 0L
        }

        val pkbDataSize = viewModel!!.getPkbDataSize()
        if (pkbDataSize != null && pkbDataSize > 0) {
            DMLog.d(TAG, "PKB size: $pkbDataSize")
            // Each division truncates. For 600 MiB, 600 / 20 = 30 minutes and × 60 = 1800 s, while
            // anything under 20 MiB gives 0.
            return pkbDataSize / 1024 / 1024 / 20 * 60 // estimate 20MB/Minutes
        }
        return 0L
    }

    /**
     * Works the same way as the PKB estimate, but for WeChat data, returning seconds or 0.
     */
    suspend fun updatePendingTimeByWechat(): Long {
        if (viewModel!!.isWechatFailed()) {
            DMLog.d(TAG, "Wechat failed")
            return 0L
        }

        if (viewModel!!.wechatApplied()) {
            DMLog.d(TAG, "No not applied wechat data")
            return 0L
        }

        val wechatDataSize = viewModel!!.getWechatDataSize()
        if (wechatDataSize != null && wechatDataSize > 0) {
            DMLog.d(TAG, "Wechat size: $wechatDataSize")
            return wechatDataSize / 1024 / 1024 / 20 * 60 // estimate 20MB/Minutes
        }
        return 0L
    }

    /**
     * Once the client has finished uploading, the soft AP is no longer needed and battery warnings
     * stop.
     */
    private fun handleClientUploadComplete() {
        unregisterBatteryBroadcast()
        wirelessService.releaseSoftAP()
    }

    private fun handleApStopped() {
        notifyApClosed()
    }

    /**
     * Does nothing once receiving or the client is complete, or when a stop was already handled.
     * Setting apStopped here makes later AP-stopped or client-lost messages return early.
     */
    private fun notifyApClosed() {
        if (viewModel!!.isReceiveComplete || viewModel!!.isClientComplete || viewModel!!.apStopped) {
            return
        }
        DMLog.e(TAG, "Server AP closed, update UI as if receive complete")
        viewModel!!.apStopped = true

        // Cannot be cancelled, so the user must press the button. An Apple client leads to
        // cancelReceive, while any other client has its receive state moved forward.
        val dialogBuilder = MotoAlertDialog.Builder(this)
            .setTitle(com.motorola.cn.migrate.newdevice.R.string.ap_closed)
            .setMessage(com.motorola.cn.migrate.newdevice.R.string.ap_closed_err_msg)
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.got_it)
            ) { dialog, _ ->
                if (wirelessService.isAppleClient) {
                    cancelReceive()
                } else {
                    viewModel!!.receiveState.value = 3
                }
                dialog?.dismiss()
            }

        apClosedDialog = dialogBuilder.create()
        apClosedDialog?.show()
    }

    /**
     * Uses the same guard as notifyApClosed, but leaves apStopped unchanged. The dialog here can
     * be cancelled and offers the same button action.
     */
    private fun handleClientLost() {
        if (viewModel!!.isReceiveComplete || viewModel!!.isClientComplete || viewModel!!.apStopped) {
            return
        }
        DMLog.e(TAG, "Client lost, update UI as if receive complete")
        val dialogBuilder = MotoAlertDialog.Builder(this)
            .setTitle(com.motorola.cn.migrate.newdevice.R.string.data_not_fully_transferred)
            .setMessage(com.motorola.cn.migrate.newdevice.R.string.data_not_fully_transferred_desc)
            .setPositiveButton(getString(R.string.got_it)) { dialog, _ ->
                if (wirelessService.isAppleClient) {
                    cancelReceive()
                } else {
                    viewModel!!.receiveState.value = 3
                }
                dialog?.dismiss()
            }

        clientLostDialog = dialogBuilder.create()
        clientLostDialog?.show()
    }

    /**
     * Called by BatteryReceiver on the main thread. The receiver is unregistered first, so one
     * registration yields at most one warning.
     */
    fun showLowBattery() {
        if (viewModel!!.isApplyComplete) {
            return
        }
        unregisterBatteryBroadcast()

        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.dialog_low_battery_title)
        // The message depends on whether the device is still receiving data or already writing it.
        builder.setMessage(if (viewModel!!.isReceiveComplete) R.string.dialog_low_battery_content_write else R.string.dialog_low_battery_content_transfer)
        builder.setPositiveButton(
            getString(R.string.dialog_low_battery_positive_button),
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                if (dialog != null) {
                    dialog.dismiss()
                }
            })
        builder.show()
    }

    /**
     * Releases the service and stops applying without a graceful receive stop. During OOBE it
     * hands control to the next setup step before finishing.
     */
    private fun cancelReceive() {
        unregisterBatteryBroadcast()
        wirelessService.releaseService()
        wirelessService.stopApplyingData()
        if (SystemUtils.isOOBE(this)) {
            SystemUtils.gotoNextOOBE(wirelessService.oobeIntent, this)
        }
        finish()
    }

    /**
     * Runs on the IO dispatcher. It clears the old transport cache before notifying the client, so
     * the client starts sending into an empty cache folder.
     */
    private fun startReceive() {
        lifecycleScope.launch(Dispatchers.IO) {
            // After recreation the restored flag skips the notice and the cache wipe, so files
            // already received are kept.
            if (isReceiveStarted) {
                DMLog.d(TAG, "Config change, skip notify client of server ready")
                return@launch
            }
            isReceiveStarted = true
            cleanTransportCache()
            DMLog.d(TAG, "Notify client of server ready")
            if (SystemUtils.isOOBE(this@ReceivingDataActivity)) {
                SystemUtils.disableAutoPowerOff(application)
            }
            wirelessService.notifyClientOfServerReady()
        }
    }

    /**
     * Deletes the migration_backup_restore folder under the app's files directory.
     */
    private fun cleanTransportCache() {
        DMLog.v(TAG, "Delete transport cache")
        val path: File = File(filesDir, "migration_backup_restore")
        CommonUtils.deleteDir(path)
    }

    /**
     * Skipped once applying has finished, so a late receive-complete state cannot replace the
     * finished UI with the applying text.
     */
    private fun receiveCompleteUI() {
        if (viewModel!!.isApplyComplete) {
            return
        }

        DMLog.d(TAG, "Update UI to receive complete")

        receivingDashboard.amountContainer.visibility = View.INVISIBLE
        receivingDashboard.timeContainer.visibility = View.INVISIBLE
        receivingDashboard.transferStateText.visibility = View.VISIBLE
        receivingDashboard.transferStateText.text = getString(R.string.applying_data)

        transferComplete.value = true
    }

    /**
     * Hides the amount, time and progress views and plays the success animation once; the report
     * opens when the animation ends.
     */
    private fun applyCompleteUI() {
        DMLog.d(TAG, "Update UI to apply complete")

        unregisterBatteryBroadcast()

        receivingDashboard.amountContainer.visibility = View.INVISIBLE
        receivingDashboard.timeContainer.visibility = View.INVISIBLE
        receivingDashboard.transferStateText.visibility = View.VISIBLE
        receivingDashboard.transferStateText.text = getString(R.string.migration_complete)

        val receivingAnimationView = receivingDashboard.transferAnimation

        receivingDashboard.totalProgress.visibility = View.INVISIBLE

        receivingAnimationView.setAnimRawResWithLayerColor(
            R.raw.migration_complete,
            getColor(R.color.success_check_mark_color),
            getColor(R.color.success_bg_color),
        )

        receivingAnimationView.addAnimatorListener(object : AnimEndListener() {
            override fun onAnimationEnd(animation: Animator) {
                gotoReceivingReport()
            }
        })
        receivingAnimationView.repeatCount = 0
        receivingAnimationView.playAnimation()
    }

    /**
     * Restores display settings, logs the transfer duration and result, opens the report,
     * dismisses any open dialogs, disables the backup manager and finishes.
     */
    fun gotoReceivingReport() {
        DisplayDensityUtils().applySystemSettings(this)

        val transferDurationKey = "DurTrns"
        // Minutes since boot. When transfer_start is missing, the stored start defaults to now, so
        // the logged duration is 0.
        val now = SystemClock.uptimeMillis() / (60 * 1000)
        val startTime =
            CommonUtils.readSp("transfer_start", now)
        CheckInWrapper.logStr(this@ReceivingDataActivity, transferDurationKey, "${now - startTime}")

        val messageState = viewModel!!.messageState.value
        // 7: client lost, 8: AP stopped
        val isClientLost = messageState == ReceivingDataViewModel.STATE_AP_STOPPED ||
                messageState == ReceivingDataViewModel.STATE_CLIENT_LOST
        // A lost client or stopped AP is logged as result 3, logs are uploaded, and the report is
        // opened as type 1 instead of 0.
        if (isClientLost) {
            val transferResultKey = "TrnsRslt"
            val resultInt = 3 // transmission failed
            CheckInWrapper.logInt(
                this@ReceivingDataActivity,
                transferResultKey,
                resultInt
            )
            EventLogger.uploadLogs(this@ReceivingDataActivity)
        }
        val intent = Intent(this@ReceivingDataActivity, ReceivingReportActivity::class.java)
        intent.putExtra("extra_report_type", if (isClientLost) 1 else 0)
        intent.putExtra("extra_trans_id", mTransID)
        startActivity(intent)

        apClosedDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        clientLostDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        wirelessService.disableBackupManager()
        finish()
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level right
     * after registering and can warn at once.
     */
    private fun registerBatteryBroadcast() {
        if (!isBatteryRegistered) {
            isBatteryRegistered = true
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(mBatteryReceiver, intentFilter)
        }
    }

    /**
     * Public because the apply-check timer and several phase handlers call it. The flag makes
     * repeated calls harmless.
     */
    fun unregisterBatteryBroadcast() {
        if (isBatteryRegistered) {
            unregisterReceiver(mBatteryReceiver)
            isBatteryRegistered = false
        }
    }

    /**
     * Confirms before leaving: during receiving it asks to stop the transfer, during applying it
     * asks to stop applying, and otherwise (or before the view model exists) it uses the default
     * back action.
     */
    override fun onBackPressed() {
        if (viewModel != null && !viewModel!!.isReceiveComplete) {
            val builder = MotoAlertDialog.Builder(this)

            builder.setTitle(R.string.dialog_stop_transfer_title)
                .setMessage(R.string.dialog_stop_transfer_content)
                .setNegativeButton(
                    getString(R.string.dialog_stop_transfer_continue_button)
                ) { dialog: DialogInterface?, _: Int ->
                    dialog?.dismiss()
                }
                .setPositiveButton(
                    getString(R.string.dialog_stop_transfer_stop_button)
                ) { dialog: DialogInterface?, _: Int ->
                    backPressed()
                    dialog?.dismiss()
                }
                .show()
        } else if (viewModel != null && !viewModel!!.isApplyComplete) {
            val builder = MotoAlertDialog.Builder(this)

            builder.setTitle(R.string.dialog_stop_apply_title)
                .setMessage(R.string.dialog_stop_apply_content)
                .setNegativeButton(
                    getString(R.string.dialog_stop_apply_continue_button)
                ) { dialog: DialogInterface?, _: Int ->
                    dialog?.dismiss()
                }
                .setPositiveButton(
                    getString(R.string.dialog_stop_apply_stop_button)
                ) { dialog: DialogInterface?, _: Int ->
                    backPressed()
                    dialog?.dismiss()
                }
                .show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The check guards against a destroy that happens before the service connected. The graceful
     * stop is passed whether receiving completed, and it is skipped when there is no view model.
     */
    private fun releaseTransferResources() {
        if (!::wirelessService.isInitialized) return
        viewModel?.let { wirelessService.stopReceiveGracefully(it.isReceiveComplete) }
        wirelessService.releaseService()
        wirelessService.stopApplyingData()
    }

    /**
     * Logs result 2 when the user stops the transfer, then stops receiving, releases the service
     * and stops applying. During OOBE it moves to the next setup step.
     */
    private fun backPressed() {
        CheckInWrapper.logInt(this, "TrnsRslt", 2)
        wirelessService.stopReceiveGracefully(viewModel!!.isReceiveComplete)
        wirelessService.releaseService()
        wirelessService.stopApplyingData()
        if (SystemUtils.isOOBE(this)) {
            SystemUtils.gotoNextOOBE(wirelessService.oobeIntent, this)
        }
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_IS_RECEIVE_STARTED, isReceiveStarted)
    }

    override fun onDestroy() {
        // The timer is cancelled first so no later tick launches work against a destroyed
        // activity.
        applyCheckTimer?.cancel()
        applyCheckTimer = null
        super.onDestroy()
        val wifiManager = getSystemService(WIFI_SERVICE) as WifiManager
        SystemUtils.restoreAutoJoin(wifiManager, this)
        // Runs on every destroy except a configuration change, including after a normal finish,
        // passing along whether receiving completed.
        if (!isChangingConfigurations) {
            releaseTransferResources()
        }
    }

    /**
     * Warns when the device is unplugged and at or below 25 percent charge.
     */
    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && Intent.ACTION_BATTERY_CHANGED == intent.action) {
                val current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                val max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // Level is scaled to percent, with the scale defaulting to 100. For example, level
                // 50 with scale 200 gives 25, which triggers the warning.
                val percentage = (current.toFloat() * 100 / max).toInt()
                val usbOrAcPresent =
                    intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                val isCharging = usbOrAcPresent
                if (!isCharging && percentage <= 25) {
                    // The dialog is shown on the main dispatcher through showLowBattery.
                    lifecycleScope.launch(Dispatchers.Main) {
                        showLowBattery()
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "ReceivingDataActivity"
        const val KEY_IS_RECEIVE_STARTED = "is_receive_started"
        /**
         * Period of the apply-check timer, in milliseconds.
         */
        const val APPLY_CHECK_INTERVAL = 5 * 1000L
        /**
         * Stall timeout in milliseconds once all APKs are installed.
         */
        const val NORMAL_PENDING = 15 * 1000L
        /**
         * Stall timeout in milliseconds while APKs are still installing, unless a WeChat or PKB
         * estimate is longer.
         */
        const val MAX_PENDING = 3 * 60 * 1000L
    }
}
