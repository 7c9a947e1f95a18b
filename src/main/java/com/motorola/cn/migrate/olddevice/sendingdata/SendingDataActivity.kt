/*
 * Runs the old device's outgoing transfer screen: it opens the item database for the given
 * transaction, builds the view model over it, binds to the client service and gives the service a
 * Messenger around the view model's handler, so service messages update view-model state. LiveData
 * observers then feed the list, the progress dashboard and the inherited progress fields, and
 * start sending once every listed item has finished loading. Transfer-state changes lead to the
 * completion animation, to cancelling or to a connection-lost dialog. A battery receiver can warn
 * about low battery, and onDestroy disables the backup transport, restores networking and
 * unregisters the receiver.
 */
package com.motorola.cn.migrate.olddevice.sendingdata

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.olddevice.ClientService
import com.motorola.cn.migrate.olddevice.data.SendingDataViewModel
import com.motorola.cn.migrate.olddevice.data.SendingDataVmFactory
import com.motorola.cn.migrate.olddevice.databinding.ActivtySendingDataBinding
import com.motorola.cn.migrate.olddevice.databinding.SendingProgressComponentBinding
import com.motorola.cn.migrate.olddevice.report.SendingReportActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.report.AnimEndListener
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.myui.dialog.MotoAlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SendingDataActivity : BaseActivity() {

    /**
     * Assigned only in the bind callback, so anything that calls it must run after the service
     * connects.
     */
    internal lateinit var clientService: ClientService.ClientBinder
    private lateinit var connMgr: ConnectivityManager
    /**
     * Falls back to an empty string when the extra is absent, and that value is still passed to
     * startSending.
     */
    internal var clientIdentifier: String = ""
    /**
     * Names the per-transaction database and is forwarded to the report screen.
     */
    private lateinit var transactionID: String

    /**
     * Inflated separately from binding and placed into toolbarHoverContainer by initView, not into
     * the activity's own layout.
     */
    private lateinit var receivingDashboard: SendingProgressComponentBinding

    /**
     * Keeps register and unregister paired, because unregisterReceiver throws for a receiver that
     * is not registered.
     */
    private var isBatteryRegistered = false

    /**
     * Lazy, so register and unregister always act on the same receiver instance.
     */
    private val mBatteryReceiver by lazy { BatteryReceiver() }

    companion object {
        const val TAG = "SendingDataActivity"
    }

    override fun getActivityTitle(): String =
        getString(com.motorola.cn.migrate.olddevice.R.string.sending_report_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivtySendingDataBinding.inflate(layoutInflater)
        receivingDashboard = SendingProgressComponentBinding.inflate(layoutInflater)

        setContentView(binding.root)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Set before the transaction-id check, so resumeNetwork in onDestroy can still use it
        // after the early finish.
        connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing transaction id finishes the screen and returns from onCreate before viewModel,
        // the service binding and the battery receiver are set up.
        transactionID = intent.getStringExtra("transaction_id") ?: run {
            finish()
            return
        }
        clientIdentifier = intent.getStringExtra("transfer_identifier") ?: ""

        val dataItemDao = TransferListDB.getDatabase(this, transactionID).itemDao()
        val vmFactory = SendingDataVmFactory(application, dataItemDao)

        viewModel = ViewModelProvider(
            this,
            vmFactory
        ).get(SendingDataViewModel::class.java)
        // Registered before the service binds, so the low-battery dialog can appear while the list
        // is still unset.
        registerBatteryBroadcast()

        val downloadListStr = intent.getStringExtra("extra_can_download")
        // The TypeToken keeps the generic ArrayList element type, which erasure would otherwise
        // lose during Gson parsing.
        viewModel.downloadList = Gson().fromJson(
            downloadListStr,
            object: TypeToken<ArrayList<DownloadAppItem>>() {}.type
        )

        // The callback runs when the service connects, and initView is called inside it because
        // its observer calls clientService.
        bindToService(ClientService::class.java, TAG) {
            clientService = it as ClientService.ClientBinder
            val wifiMgr = getSystemService(Context.WIFI_SERVICE) as WifiManager
            SystemUtils.removeConnectedWifi(wifiMgr, this)
            val msg = Message.obtain()
            // Replies from the service go through this Messenger straight to the view model's
            // handler.
            msg.replyTo = Messenger(viewModel.msgHandler)
            clientService.setSendingDataMsgHandler(msg)

            initView()
            initBatterySavingMask(R.string.battery_saving_transfer_export_summary)
        }
    }

    private fun initView() {
        toolbarHoverContainer.visibility = View.VISIBLE
        toolbarHoverContainer.addView(receivingDashboard.root)

        binding.sendingList.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        (binding.sendingList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        val listAdapter = SendingDataAdapter()
        binding.sendingList.adapter = listAdapter

        viewModel.sendingListData.observe(this) {
            listAdapter.submitData(it)
            // needCheckSending is a one-shot gate: an empty list never starts sending, and
            // clearing the flag keeps later emissions from starting it again.
            if (viewModel.needCheckSending && it.isNotEmpty()) {
                if (it.all { item -> item.isLoadComplete }) {
                    DMLog.d(TAG, "Start sending")

                    clientService.startSending(clientIdentifier)
                    // 2: sending
                    viewModel.transferState.value = 2
                    viewModel.needCheckSending = false
                }
            }
        }

        viewModel.totalAmount.observe(this) {
            receivingDashboard.totalProgress.setMaxStep(it)
            // Converts the total to units of a million, so 2,500,000,000 becomes 2500.
            totalSize.value = it / 1000 / 1000
        }
        viewModel.sentAmount.observe(this) {
            receivingDashboard.totalProgress.setCurrentStep(it)
        }
        viewModel.totalAmountString.observe(this) {
            receivingDashboard.totalSize.text = it
        }
        viewModel.progressPercentage.observe(this) {
            transferProgress.value = it
        }
        viewModel.percentageComplete.observe(this) {
            receivingDashboard.transferPercentage.text = it
        }
        viewModel.sentAmountString.observe(this) {
            sentAmountLiteral.value = it
        }
        viewModel.remainingTimeString.observe(this) {
            remainingTimeLiteral.value = it
        }
        // Any state other than these three is ignored here.
        viewModel.transferState.observe(this) {
            when (it) {
                SendingDataViewModel.DATA_TRANSFER_COMPLETE -> {
                    transferComplete()
                }
                SendingDataViewModel.DATA_TRANSFER_CANCEL -> {
                    transferCancel()
                }
                SendingDataViewModel.DATA_TRANSFER_CONN_LOST -> {
                    networkFailure()
                }
            }
        }

        // Called after every observer is attached, so the first values are delivered to them.
        viewModel.loadData()
    }

    private fun networkFailure() {
        // The flag lives in the view model, so a repeated delivery of the connection-lost state
        // does not open a second dialog.
        if (!viewModel.isConnectionLostHandled) {
            viewModel.isConnectionLostHandled = true
            val dialogBuilder = MotoAlertDialog.Builder(this)
            dialogBuilder.setTitle(R.string.network_error)
            dialogBuilder.setMessage(R.string.network_error_desc)
            dialogBuilder.setPositiveButton(getString(R.string.got_it)) { dialog, _ ->
                dialog?.dismiss()

                gotoSendingReport()
            }
            val dialog = dialogBuilder.create()
            // Not cancelable, so the only way out is the button, which opens the report.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    private fun transferCancel() {
        // Releases the service before the screen closes.
        clientService.releaseService()
        finish()
    }

    private fun transferComplete() {
        val transferAnimation = receivingDashboard.transferAnimation
        receivingDashboard.totalProgress.visibility = View.INVISIBLE
        transferAnimation.setAnimRawResWithLayerColor(
            R.raw.migration_complete,
            getColor(R.color.success_check_mark_color),
            getColor(R.color.success_bg_color)
        )
        // Plays once, so onAnimationEnd fires once and the report opens a single time.
        transferAnimation.repeatCount = 0
        transferAnimation.addAnimatorListener(object: AnimEndListener() {
            override fun onAnimationEnd(animation: Animator) {
                gotoSendingReport()
            }
        })
        transferAnimation.playAnimation()
    }

    private fun gotoSendingReport() {
        // 1: failed report after a network failure (state 6), 0: normal report
        val reportType = if (viewModel.transferState.value == SendingDataViewModel.DATA_TRANSFER_CONN_LOST)
            1 else 0
        DMLog.d(TAG, "Goto report page")
        val intent = Intent(this, SendingReportActivity::class.java).apply {
             putExtra("extra_report_type", reportType)
            putExtra("extra_trans_id", transactionID)
        }
        startActivity(intent)
        // Finishing here means back from the report does not return to this screen.
        finish()
    }

    private fun resumeNetwork() {
        // Passing null removes the process's network binding, so traffic goes back to the default
        // network.
        connMgr.bindProcessToNetwork(null)

        val wifiMgr = getSystemService(Context.WIFI_SERVICE) as WifiManager
        // WifiManager.reconnect is deprecated from Android 10 on, so it is only called on older
        // releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            wifiMgr.reconnect()
        }
        SystemUtils.restoreAutoJoin(wifiMgr, this)
    }

    private fun registerBatteryBroadcast() {
        if (!isBatteryRegistered) {
            isBatteryRegistered = true
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(mBatteryReceiver, ifilter)
        }
    }

    /**
     * Also runs after the early finish in onCreate, which is why every step here either checks its
     * state or depends only on fields set before that exit.
     */
    override fun onDestroy() {
        super.onDestroy()
        DMLog.d(TAG, "Finish sending data Activity")

        // clientService is lateinit and assigned only in the bind callback, so it is used only
        // once set.
        if (::clientService.isInitialized) {
            clientService.disableBackupTransport()
        }
        resumeNetwork()
        unregisterBatteryBroadcast()
    }

    override fun onBackPressed() {
        // Until sending is complete, back asks for confirmation instead of closing the screen.
        if (!viewModel.isSendingComplete) {
            val dialogBuilder = MotoAlertDialog.Builder(this)
            dialogBuilder.setTitle(R.string.dialog_stop_transfer_title)
            dialogBuilder.setMessage(R.string.dialog_stop_transfer_content)
            dialogBuilder.setNegativeButton(
                getString(R.string.dialog_stop_transfer_continue_button)
            ) { dialog, _ ->  dialog?.dismiss() }
            dialogBuilder.setPositiveButton(
                getString(R.string.dialog_stop_transfer_stop_button)
            ) { dialog, _ ->
                if (::clientService.isInitialized) clientService.onSendingCanceled()
                dialog?.dismiss()
                CommonUtils.finishAll()
            }
            dialogBuilder.show()
        } else {
            super.onBackPressed()
        }
    }

    lateinit var viewModel: SendingDataViewModel

    lateinit var binding: ActivtySendingDataBinding

    inner class BatteryReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.apply {
                if (Intent.ACTION_BATTERY_CHANGED == action) {
                    // A missing level reads as 0 and a missing scale as 100, so an intent without
                    // these extras counts as 0% battery.
                    val level = getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                    val batteryScale = getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                    // For example, level 20 on scale 80 gives 25, which meets the threshold when
                    // the device is unplugged.
                    val currentBatteryLevel = (level.toFloat() * 100 / batteryScale).toInt()
                    // EXTRA_PLUGGED is 0 only when running on battery.
                    val connected = getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                    if (currentBatteryLevel <= 25 && !connected) {
                        // Posted through lifecycleScope, so the dialog is shown on the main thread
                        // and the pending call is dropped if the activity is destroyed.
                        lifecycleScope.launch(Dispatchers.Main) {
                            showLowBattery()
                        }
                    }
                }
            }
        }
    }

    private fun unregisterBatteryBroadcast() {
        if (isBatteryRegistered) {
            unregisterReceiver(mBatteryReceiver)
            isBatteryRegistered = false
        }
    }

    fun showLowBattery() {
        // Unregistering first means the receiver stops after the first low-battery event, even
        // when sending is already complete and no dialog is shown.
        unregisterBatteryBroadcast()
        if (viewModel.isSendingComplete) {
            return
        }
        val dialogBuilder = MaterialAlertDialogBuilder(this)
        dialogBuilder.setTitle(R.string.dialog_low_battery_title)
        dialogBuilder.setMessage(R.string.dialog_low_battery_content_transfer)
        dialogBuilder.setPositiveButton(
            getString(R.string.dialog_low_battery_positive_button)
        ) { dialog, _ -> dialog?.dismiss() }
        dialogBuilder.show()
    }
}
