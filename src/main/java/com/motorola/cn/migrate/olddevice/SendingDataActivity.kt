/*
 * Runs the sending screen on the old device during a migration. It reads a transaction ID, builds
 * a view model over that transaction's item database and binds to ClientService, giving the
 * service a Messenger around the view model's handler so that service updates reach the view
 * model. Only after binding are the list and progress observers attached and loading started, and
 * sending begins once every list item reports loaded. Transfer-state values then lead to a
 * completion animation, a cancel, or a network-failure dialog, each ending at the report screen or
 * finishing the activity. A battery receiver warns about low charge, and onDestroy unregisters it
 * and releases the process network binding.
 */
package com.motorola.cn.migrate.olddevice

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.olddevice.data.SendingDataViewModel
import com.motorola.cn.migrate.olddevice.data.SendingDataVmFactory
import com.motorola.cn.migrate.olddevice.databinding.ActivtySendingDataBinding
import com.motorola.cn.migrate.olddevice.databinding.FooterSendingDataBinding
import com.motorola.cn.migrate.olddevice.databinding.SendingProgressComponentBinding
import com.motorola.cn.migrate.olddevice.report.SendingReportActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.report.AnimEndListener
import com.motorola.cn.migrate.universal.room.TransferListDB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SendingDataActivity : BaseActivity() {

    private lateinit var connMgr: ConnectivityManager
    private lateinit var receivingDashboard: SendingProgressComponentBinding
    private lateinit var transactionID: String
    lateinit var viewModel: SendingDataViewModel
    lateinit var binding: ActivtySendingDataBinding
    private lateinit var footerBinding: FooterSendingDataBinding
    /**
     * Assigned only inside the bind callback, so code that runs before binding completes cannot
     * use it.
     */
    private lateinit var clientService: ClientService.ClientBinder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivtySendingDataBinding.inflate(layoutInflater)
        receivingDashboard = SendingProgressComponentBinding.inflate(layoutInflater)

        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Without the extra, onCreate stops here: no view model, battery receiver or service
        // binding is set up.
        transactionID = intent.getStringExtra("transaction_id") ?: return
        val listDao = TransferListDB.getDatabase(this, transactionID).itemDao()
        val factory = SendingDataVmFactory(application, listDao)
        viewModel = ViewModelProvider(this, factory).get(SendingDataViewModel::class.java)
        registerBatteryBroadcast()

        // initView runs only after binding, so clientService is set before any observer can call
        // startSending.
        bindToService(ClientService::class.java, TAG) {
            clientService = it as ClientService.ClientBinder
            // The service replies through this Messenger, whose handler belongs to the view model.
            val message = Message.obtain().apply { replyTo = Messenger(viewModel.msgHandler) }
            clientService.setSendingDataMsgHandler(message)
            initView()
        }
    }

    private fun initView() {
        toolbarHoverContainer.visibility = View.VISIBLE
        // The dashboard inflated in onCreate is attached here, into the hover area above the
        // toolbar.
        toolbarHoverContainer.addView(receivingDashboard.root)

        // initialize list
        binding.sendingList.apply {
            layoutManager = LinearLayoutManager(this@SendingDataActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
        val sendingDataAdapter = SendingDataAdapter()
        binding.sendingList.adapter = sendingDataAdapter

        viewModel.sendingListData.observe(this) {
            sendingDataAdapter.submitData(it)

            // check loading status
            // if complete, start service to sending
            if (viewModel.needCheckSending) {
                if (it.all { item -> item.isLoadComplete }) {
                    DMLog.d(TAG, "Start sending")
                    clientService.startSending()
                    // mark transfer as started
                    viewModel.transferState.value = 2
                    viewModel.needCheckSending = false
                }
            }
        }

        // set progress related values
        viewModel.apply {
            totalAmount.observe(this@SendingDataActivity) {
                receivingDashboard.totalProgress.maxStep = it
            }
            sentAmount.observe(this@SendingDataActivity) {
                receivingDashboard.totalProgress.currentStep = it
            }

            totalAmountString.observe(this@SendingDataActivity) {
                receivingDashboard.totalSize.text = it
            }

            // State codes handled here are 3 complete, 4 cancelled and 6 network failure; 2 is set
            // above when sending starts, and any other value is ignored.
            transferState.observe(this@SendingDataActivity) {
                when (it) {
                    3 -> {
                        transferComplete()
                    }
                    4 -> {
                        transferCancel()
                    }
                    6 -> {
                        networkFailure()
                    }
                }
            }

            // Called after every observer is attached, so the first emissions are not missed.
            loadData()
        }
    }

    private var isBatteryRegistered = false
    private val mBatteryReceiver by lazy { BatteryReceiver() }

    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (Intent.ACTION_BATTERY_CHANGED == it.action) {
                    val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, 0).toFloat()
                    val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, 100).toFloat()
                    // Integer truncation, e.g. level 51 with scale 200 gives 25.5, which becomes
                    // 25 and triggers the warning if unplugged.
                    val battery = (level * 100 / scale).toInt()

                    val chargingStatus =
                        it.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                    // EXTRA_PLUGGED is 0 on battery; any plug type counts as charging.
                    val isCharging = chargingStatus != 0

                    if (battery <= 25 && !isCharging) {
                        // The dialog needs the main thread and the activity lifecycle scope.
                        lifecycleScope.launch(Dispatchers.Main) {
                            showLowBattery()
                        }
                    }
                }
            }
        }
    }

    private fun networkFailure() {
        // The flag lives in the view model, so a recreated activity that receives state 6 again
        // does not show a second dialog.
        if (viewModel.isConnectionLostHandled) {
            return
        }
        viewModel.isConnectionLostHandled = true
        // show error message
        val errDlgBuilder = MaterialAlertDialogBuilder(this)
        errDlgBuilder.setTitle(R.string.network_error)
        errDlgBuilder.setMessage(R.string.network_error_desc)

        errDlgBuilder.setPositiveButton(getString(R.string.got_it)) { dialog: DialogInterface?, _: Int ->
            dialog?.dismiss()
            gotoSendingReport()
        }
        val dlg = errDlgBuilder.create()
        // Not cancelable, so the only way out is the button, which always leads to the report.
        dlg.setCancelable(false)
        dlg.show()
    }

    private fun transferCancel() {
        // The service is released before finishing, since no report is shown for a cancel.
        clientService.releaseService()
        finish()
    }

    private fun transferComplete() {
        // Reserves room at the bottom for the footer button once the transfer is complete.
        updateMainContentPaddingBottom(
            resources.getDimensionPixelSize(R.dimen.footer_btn_height)
        )
        receivingDashboard.apply {
            transferAnimation.apply {
                totalProgress.visibility = View.INVISIBLE
                setAnimRawResWithLayerColor(
                    R.raw.migration_complete,
                    getColor(R.color.success_check_mark_color),
                    getColor(R.color.success_bg_color)
                )
                // Plays once, so onAnimationEnd fires once and navigates to the report a single
                // time.
                repeatCount = 0
                addAnimatorListener(object : AnimEndListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        gotoSendingReport()
                    }
                })
                playAnimation()
            }
        }
    }

    private fun gotoSendingReport() {
        // report type 1 when the connection was lost, otherwise 0
        val i = if (viewModel.transferState.value == 6) {
            1
        } else {
            0
        }
        val intent = Intent(this, SendingReportActivity::class.java)
            .apply {
                putExtra("extra_report_type", i)
                // The report screen receives the same transaction ID so it reads this transfer's
                // records.
                putExtra("extra_trans_id", transactionID)
            }
        startActivity(intent)
        finish()
    }

    private fun resumeNetwork() {
        // Passing null clears any network this process was bound to, so traffic returns to the
        // default network.
        connMgr.bindProcessToNetwork(null)
        val wifiManager = getSystemService(WIFI_SERVICE) as WifiManager
        // The Wi-Fi reconnect request is made only below Android Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            wifiManager.reconnect()
        }
    }

    private fun registerBatteryBroadcast() {
        // Guards against registering twice; unregisterBatteryBroadcast checks the same flag
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        if (isBatteryRegistered) {
            return
        }
        isBatteryRegistered = true
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(mBatteryReceiver, batteryFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs even when onCreate returned early; both steps only touch connMgr and the
        // registration flag.
        resumeNetwork()
        unregisterBatteryBroadcast()
    }

    override fun getFooterView(): View {
        // Inflated when the base activity asks for the footer view, so footerBinding is set by
        // that call.
        footerBinding = FooterSendingDataBinding.inflate(layoutInflater)
        return footerBinding.root
    }

    override fun onBackPressed() {
        // Before completion, back opens a confirmation dialog: Continue only dismisses it, while
        // Stop notifies the service, stores true under key_transfer_complete and finishes.
        if (viewModel.isSendingComplete) {
            super.onBackPressed()
        } else {
            val dlg = MaterialAlertDialogBuilder(this)
            dlg.setTitle(R.string.dialog_stop_transfer_title)
                .setMessage(R.string.dialog_stop_transfer_content)
                .setNegativeButton(
                    getString(R.string.dialog_stop_transfer_continue_button)
                ) { dialog: DialogInterface?, _: Int -> dialog?.dismiss() }
                .setPositiveButton(
                    getString(R.string.dialog_stop_transfer_stop_button)
                ) { dialog: DialogInterface?, _: Int ->
                    clientService.onSendingCanceled()
                    CommonUtils.writeSp("key_transfer_complete", true)
                    dialog?.dismiss()
                    finish()
                }
                .show()
        }
    }

    override fun getActivityTitle(): String = getString(R.string.data_transfer_title)

    private fun unregisterBatteryBroadcast() {
        if (!isBatteryRegistered) {
            return
        }
        unregisterReceiver(mBatteryReceiver)
        isBatteryRegistered = false
    }

    fun showLowBattery() {
        // ACTION_BATTERY_CHANGED repeats on every battery change, so unregistering first means one
        // warning at most. After completion nothing is shown, but the receiver stays off.
        unregisterBatteryBroadcast()
        if (viewModel.isSendingComplete) {
            return
        }

        val dlg = MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.dialog_low_battery_title)
            setMessage(R.string.dialog_low_battery_content_transfer)
            setPositiveButton(
                getString(R.string.dialog_low_battery_positive_button)
            ) { dialog: DialogInterface?, _: Int ->
                dialog?.dismiss()
            }
        }
        dlg.show()
    }

    companion object {
        /**
         * Used both as the log tag and as the tag passed to bindToService.
         */
        const val TAG = "SendingDataActivity"
    }
}
