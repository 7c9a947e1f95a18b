/*
 * Shows the receiving side of a device-to-device migration, first while data arrives and then
 * while it is applied, and leads to a report screen at the end. Once the bound ServerService
 * yields a transaction id, the activity builds a ReceivingDataViewModel over that transaction's
 * database and gives the service a Messenger for the view model's handler. From then on, service
 * messages reach the screen through two LiveData codes: receiveState drives progress stages and
 * messageState drives cancel, disconnect and AP events. A five-second timer watches for a stalled
 * apply phase and can force the report. A battery receiver warns at low charge until the work is
 * done.
 */
package com.motorola.cn.migrate.newdevice

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.newdevice.databinding.ActivtyReceivingDataBinding
import com.motorola.cn.migrate.newdevice.databinding.FooterRecevingDataBinding
import com.motorola.cn.migrate.newdevice.databinding.ReceivingProgressComponentBinding
import com.motorola.cn.migrate.newdevice.report.ReceivingReportActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.DisplayDensityUtils
import com.motorola.cn.migrate.universal.report.AnimEndListener
import com.motorola.cn.migrate.universal.room.TransferListDB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask
import com.motorola.cn.migrate.universal.R as UniversalR

class ReceivingDataActivity : BaseActivity() {
    /**
     * Keeps register and unregister paired; unregistering a receiver that is not registered
     * throws, so every unregister goes through this flag.
     */
    private var isBatteryRegistered: Boolean = false
    internal var viewModel: ReceivingDataViewModel? = null
    /**
     * Refreshed by the list and received-amount observers; the stall timer compares the current
     * time against it, so any progress update postpones a timeout.
     */
    internal var lastUIUpdateTime: Long = 0
    private lateinit var receivingDashboard: ReceivingProgressComponentBinding
    lateinit var binding: ActivtyReceivingDataBinding
    /**
     * Assigned only inside the bind callback. The view model is created after it, so a non-null
     * viewModel implies this is initialized.
     */
    private lateinit var serverService: ServerService.ServerBinder

    /**
     * Set only when the service reports a transaction id; gotoReceivingReport passes it to the
     * report screen.
     */
    private lateinit var mTransID: String
    private var apClosedDialog: AlertDialog? = null
    private var clientLostDialog: AlertDialog? = null

    private var footerBinding: FooterRecevingDataBinding? = null
    private var applyCheckTimer: Timer? = null
    private val mBatteryReceiver: BatteryReceiver by lazy { BatteryReceiver() }

    companion object {
        const val TAG = "ReceivingDataActivity"
        /**
         * 15 seconds; MAX_PENDING is 12 times that, 180,000 ms or 3 minutes.
         */
        const val NORMAL_PENDING: Int = 1000 * 15
        const val MAX_PENDING: Int = NORMAL_PENDING * 12
        const val APPLY_CHECK_INTERVAL = 5000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivtyReceivingDataBinding.inflate(layoutInflater)
        receivingDashboard = ReceivingProgressComponentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // If transactionId is null the callback returns early, so viewModel stays null, the
        // battery receiver is not registered and the UI is never set up.
        bindToService(ServerService::class.java, TAG) { binder: IBinder? ->
            serverService = binder as ServerService.ServerBinder
            val transID = serverService.transactionId ?: return@bindToService
            mTransID = transID

            // The database is opened per transaction id, so each migration reads its own item
            // list.
            val db = TransferListDB.getDatabase(this, transID).itemDao()
            val factory = ReceivingDataVmFactory(application, db)
            viewModel = ViewModelProvider(this, factory)[ReceivingDataViewModel::class.java]
            // The service keeps this message and replies through the Messenger, which posts to the
            // view model's handler; that is how service events turn into LiveData changes.
            val msg = Message.obtain()
            msg.replyTo = Messenger(viewModel!!.msgHandler)
            this.serverService.setReceivingDataHandler(msg)

            // Registered only after viewModel exists, because showLowBattery dereferences it with
            // !!.
            registerBatteryBroadcast()
            initView()
        }
    }

    private fun initView() {
        toolbarHoverContainer.visibility = View.VISIBLE

        // The progress dashboard lives in the toolbar container, not in the activity's own layout,
        // so its views are reached through receivingDashboard.
        toolbarHoverContainer.addView(receivingDashboard.root)

        binding.sendingList.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        (binding.sendingList.getItemAnimator() as DefaultItemAnimator).apply {
            // With change animations off, an item rebound by a progress update is redrawn in place
            // rather than cross-faded.
            supportsChangeAnimations = false
        }

        val adapter = ReceivingDataAdapter()
        binding.sendingList.adapter = adapter

        viewModel!!.sendingListData.observe(this) {
            lastUIUpdateTime = System.currentTimeMillis()
            adapter.submitData(it)
        }

        viewModel!!.totalAmount.observe(this) {
            receivingDashboard.totalProgress.setMaxStep(it)
        }

        viewModel!!.receivedAmount.observe(this) {
            receivingDashboard.totalProgress.setCurrentStep(it)
            lastUIUpdateTime = System.currentTimeMillis()
        }

        viewModel!!.percentageComplete.observe(this) {
            receivingDashboard.transferPercentage.text = it
        }

        viewModel!!.totalAmountString.observe(this) {
            receivingDashboard.totalSize.text = it
        }

        // 2 asks the client to start sending, 3 switches to the applying text, 4 shows completion;
        // other values are ignored. notifyApClosed and handleClientLost also set 3 to reuse the
        // applying view.
        viewModel!!.receiveState.observe(this) {
            when (it) {
                2 -> startReceive()
                3 -> receiveCompleteUI()
                4 -> applyCompleteUI()
                else -> {
                }
            }
        }

        // Codes 7 and 8 are read again by gotoReceivingReport to choose the report type.
        viewModel!!.messageState.observe(this) {
            when (it) {
                6 -> cancelReceive()
                7 -> handleClientLost()
                8 -> handleApStopped()

                9 -> handleClientUploadComplete()
                else -> {
                }
            }
        }

        // Called after every observer is attached, so the states it loads reach the handlers
        // above.
        viewModel!!.loadState()

        lastUIUpdateTime = System.currentTimeMillis()
        // Periodically check whether applying the received data has stalled
        Timer().also { applyCheckTimer = it }.schedule(object : TimerTask() {
            override fun run() {
                lifecycleScope.launch {
                    val elapsed = System.currentTimeMillis() - lastUIUpdateTime
                    // Example: with APKs still installing and the last update 100 s ago, 100,000
                    // ms is below the 180,000 ms limit and nothing happens; once all APKs are
                    // installed the limit drops to 15,000 ms.
                    val pendingTime = if (viewModel!!.allApksInstalled()) NORMAL_PENDING else MAX_PENDING
                    if (viewModel!!.isApplyComplete()) {
                        cancel()
                        return@launch
                    } else if (elapsed > pendingTime) {
                        // A timeout outside the applying phase, for example while data is still
                        // arriving, is ignored and checked again on the next tick.
                        if (!viewModel!!.isApplying()) {
                            return@launch
                        }
                        DMLog.e(TAG, "Pending timeout : $pendingTime")
                        val settingsHandled = viewModel!!.allSettingsHandled()
                        // Both branches mark all APKs handled. Only when settings are also handled
                        // does the task stop and open the report; otherwise a later tick checks
                        // again.
                        if (!settingsHandled) {
                            DMLog.d(TAG, "Trigger Settings apply...")
                            viewModel?.setAllApksHandled()
                        } else {
                            DMLog.w(TAG, "Set all apk handled")
                            viewModel?.setAllApksHandled()
                            unregisterBatteryBroadcast()
                            cancel()
                            gotoReceivingReport()
                        }
                    }
                }
            }
        }, 0, APPLY_CHECK_INTERVAL)
    }

    /**
     * The client has finished uploading, so battery monitoring stops and the soft AP is released.
     */
    private fun handleClientUploadComplete() {
        unregisterBatteryBroadcast()

        serverService.releaseSoftAP()
    }

    private fun handleApStopped() {
        notifyApClosed()
    }

    private fun notifyApClosed() {
        // Skips when receiving or the client is already complete, or when the AP stop was already
        // handled. Setting apStopped first means the dialog appears at most once per view model.
        if (viewModel!!.isReceiveComplete()) return
        if (viewModel!!.isClientComplete()) return

        if (viewModel!!.apStopped) return

        DMLog.e(TAG, "Server AP closed, update UI as if receive complete")
        viewModel!!.apStopped = true
        viewModel!!.receiveState.value = 3

        val mBuilder = MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.ap_closed)
            setMessage(R.string.ap_closed_err_msg)
            setPositiveButton(getString(UniversalR.string.got_it)) { d, _ ->
                d?.dismiss()
            }
        }.create().apply {
            // Kept so gotoReceivingReport can dismiss it before finishing.
            this@ReceivingDataActivity.apClosedDialog = this
        }

        // mBuilder here is the created AlertDialog, not the builder.
        mBuilder?.show()
    }

    /**
     * Uses the same three guards as notifyApClosed, but sets no flag of its own; setting
     * receiveState to 3 sends the screen through receiveCompleteUI.
     */
    private fun handleClientLost() {
        if (viewModel!!.isReceiveComplete()) return
        if (viewModel!!.isClientComplete()) return
        if (viewModel!!.apStopped) return

        DMLog.e(TAG, "Client lost, update UI as if receive complete")
        viewModel!!.receiveState.value = 3

        val mBuilder = MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.data_not_fully_transferred)
            setMessage(R.string.data_not_fully_transferred_desc)
            setPositiveButton(getString(UniversalR.string.got_it)) { d, _ ->
                d?.dismiss()
            }
        }.create().apply {
            this@ReceivingDataActivity.clientLostDialog = this
        }

        mBuilder?.show()
    }

    /**
     * Unregistering before showing the dialog stops later battery broadcasts from stacking more
     * dialogs. The message reads as a write warning after receiving is complete, and as a transfer
     * warning before that.
     */
    fun showLowBattery() {
        if (viewModel!!.isApplyComplete()) return

        unregisterBatteryBroadcast()

        val title = UniversalR.string.dialog_low_battery_title
        val content = if (viewModel!!.isReceiveComplete()) {
            UniversalR.string.dialog_low_battery_content_write
        } else {
            UniversalR.string.dialog_low_battery_content_transfer
        }

        MaterialAlertDialogBuilder(this).apply {
            setTitle(title)
            setMessage(content)
            setPositiveButton(getString(UniversalR.string.dialog_low_battery_positive_button)) { d, _ ->
                d?.dismiss()
            }
        }.show()
    }

    /**
     * Ends without a report: releases the service, stops applying and closes the screen.
     */
    private fun cancelReceive() {
        unregisterBatteryBroadcast()

        serverService.releaseService()
        serverService.stopApplyingData()

        finish()
    }

    private fun startReceive() {
        DMLog.d(TAG, "Notify client of server ready")
        serverService.notifyClientOfServerReady()
    }

    private fun receiveCompleteUI() {
        // A late state 3 must not overwrite the "migration complete" text shown by applyCompleteUI.
        if (viewModel!!.isApplyComplete()) return

        DMLog.d(TAG, "Update UI to receive complete")
        receivingDashboard.amountContainer.visibility = View.INVISIBLE
        receivingDashboard.timeContainer.visibility = View.INVISIBLE
        receivingDashboard.transferStateText.visibility = View.VISIBLE
        receivingDashboard.transferStateText.text = getString(UniversalR.string.applying_data)
    }

    private fun applyCompleteUI() {
        DMLog.d(TAG, "Update UI to apply complete")

        // Display settings received from the old device are applied as soon as the apply stage
        // finishes.
        DisplayDensityUtils().applySystemSettings(this)

        unregisterBatteryBroadcast()

        receivingDashboard.amountContainer.visibility = View.INVISIBLE
        receivingDashboard.timeContainer.visibility = View.INVISIBLE
        receivingDashboard.transferStateText.visibility = View.VISIBLE
        receivingDashboard.transferStateText.text = getString(UniversalR.string.migration_complete)

        // Leaves room at the bottom for the footer button from getFooterView.
        this.updateMainContentPaddingBottom(resources.getDimensionPixelSize(UniversalR.dimen.footer_btn_height))
        receivingDashboard.transferAnimation.let {
            receivingDashboard.totalProgress.visibility = View.INVISIBLE
            val markColor =
                getColor(UniversalR.color.success_check_mark_color)
            val bgColor =
                getColor(UniversalR.color.success_bg_color)

            it.setAnimRawResWithLayerColor(
                UniversalR.raw.migration_complete,
                markColor,
                bgColor
            )
            // The report opens only once the completion animation ends; repeatCount 0 plays it a
            // single time.
            it.addAnimatorListener(object : AnimEndListener() {
                override fun onAnimationEnd(animation: Animator) {
                    gotoReceivingReport()
                }
            })
            it.repeatCount = 0
            it.playAnimation()
        }
    }

    /**
     * reportType is 1 when the last message was client lost (7) or AP stopped (8), otherwise 0; a
     * null state also gives 0. Open dialogs are dismissed so neither outlives the finished
     * activity.
     */
    internal fun gotoReceivingReport() {
        val state = viewModel!!.messageState.value
        val reportType = if (state == 8 || state == 7) 1 else 0
        val intent = Intent(this, ReceivingReportActivity::class.java).apply {
            putExtra("extra_report_type", reportType)
            putExtra("extra_trans_id", mTransID)
        }
        startActivity(intent)

        apClosedDialog?.let {
            if (it.isShowing) it.dismiss()
        }

        clientLostDialog?.let {
            if (it.isShowing) it.dismiss()
        }

        finish()
    }

    override fun getFooterView(): View {
        // The binding is kept in footerBinding; this runs whenever the footer view is requested.
        footerBinding = FooterRecevingDataBinding.inflate(layoutInflater)
        return footerBinding!!.root
    }

    /**
     * Idempotent: a second call while registered does nothing.
     */
    private fun registerBatteryBroadcast() {
        if (isBatteryRegistered) return
        isBatteryRegistered = true
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(mBatteryReceiver, filter)
    }

    internal fun unregisterBatteryBroadcast() {
        if (!isBatteryRegistered) return

        unregisterReceiver(mBatteryReceiver)
        isBatteryRegistered = false
    }

    /**
     * Confirms in two stages: while receiving, a stop-transfer dialog; after receiving but before
     * applying ends, a stop-apply dialog. If viewModel is null or applying is complete, the
     * default back behaviour runs.
     */
    override fun onBackPressed() {

        viewModel?.let {
            if (!it.isReceiveComplete()) {
                MaterialAlertDialogBuilder(this).apply {
                    setTitle(UniversalR.string.dialog_stop_transfer_title)
                    setMessage(UniversalR.string.dialog_stop_transfer_content)
                    setNegativeButton(getString(UniversalR.string.dialog_stop_transfer_continue_button)) { d, _ ->
                        d?.dismiss()
                    }
                    setPositiveButton(getString(UniversalR.string.dialog_stop_transfer_stop_button)) { d, _ ->
                        backPressed()
                        d?.dismiss()
                    }
                }.show()
                return
            }

            if (!it.isApplyComplete()) {
                MaterialAlertDialogBuilder(this).apply {
                    setTitle(UniversalR.string.dialog_stop_apply_title)
                    setMessage(UniversalR.string.dialog_stop_apply_content)
                    setNegativeButton(getString(UniversalR.string.dialog_stop_apply_continue_button)) { d, _ ->
                        d?.dismiss()
                    }
                    setPositiveButton(getString(UniversalR.string.dialog_stop_apply_stop_button)) { d, _ ->
                        backPressed()
                        d?.dismiss()
                    }
                }.show()
                return
            }
        }

        super.onBackPressed()
    }

    /**
     * Reached only when viewModel is non-null, which means serverService is already assigned. It
     * records the transfer as complete, tells the service whether receiving had finished, releases
     * it and closes the screen.
     */
    private fun backPressed() {
        CommonUtils.writeSp("key_transfer_complete", true)

        val receiveComplete = viewModel!!.isReceiveComplete()
        serverService.stopReceiveGracefully(receiveComplete)

        serverService.releaseService()
        serverService.stopApplyingData()

        finish()
    }

    override fun onDestroy() {
        // Cancelling the Timer ends its thread and any tick still scheduled; the reference is
        // cleared afterwards.
        applyCheckTimer?.cancel()
        applyCheckTimer = null
        super.onDestroy()
    }

    override fun getActivityTitle(): String {
        return getString(UniversalR.string.data_transfer_title)
    }

    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && Intent.ACTION_BATTERY_CHANGED == intent.action) {
                // Percentage = level × 100 / scale; for example level 20 and scale 100 give 20,
                // and level 50 and scale 200 give 25, both at or under the threshold. A missing
                // level reads as 0.
                val level = intent.getIntExtra("level", 0)
                val scale = intent.getIntExtra("scale", 100)
                val battery = (level.toFloat() * 100 / scale).toInt()

                // Any non-zero plugged value counts as charging and suppresses the warning.
                val isCharging = intent.getIntExtra("plugged", 0) != 0

                if (battery <= 25 && !isCharging) {
                    // Launched on the lifecycle scope so the dialog is built on the main thread
                    // and tied to this activity's lifecycle.
                    lifecycleScope.launch(Dispatchers.Main) {
                        showLowBattery()
                    }
                }
            }
        }
    }
}
