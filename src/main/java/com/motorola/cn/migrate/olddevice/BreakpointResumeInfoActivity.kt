/*
 * Shows the details of an earlier transfer, such as when it last ran, and lets the user continue
 * it. A view model, built on a database opened for the transaction id from the launching intent,
 * reports progress through a status LiveData. The activity answers each status with a dialog, a
 * move to the next screen, or a call into the bound ClientService. Once bound, the service gets a
 * Messenger wrapping the view model's handler and this activity's upload listener, so its replies
 * come back as status changes. Back and destroy undo that link.
 */
package com.motorola.cn.migrate.olddevice

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.olddevice.data.BreakpointResumeVMFactory
import com.motorola.cn.migrate.olddevice.data.BreakpointResumeViewModel
import com.motorola.cn.migrate.olddevice.databinding.ActivityBreakpointResumeInfoBinding
import com.motorola.cn.migrate.olddevice.sendingdata.SendingDataActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import com.motorola.cn.migrate.universal.qrcode.ScanQrActivity
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.myui.dialog.MotoAlertDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BreakpointResumeInfoActivity : BaseActivity() {
    private lateinit var binding: ActivityBreakpointResumeInfoBinding
    private var footBinding: ButtonFooterBinding? = null

    /**
     * Replaced in onCreate before any use, then passed to the database lookup, SendingDataActivity
     * and the server delete call.
     */
    var transactionId = "-1"

    /**
     * Only forwarded to SendingDataActivity with the transaction id.
     */
    private var clientIdentifier = ""

    /**
     * Holds the non-cancellable progress dialog from showConnectingProgress; the status handlers
     * and the upload-failure callback dismiss it through this reference.
     */
    private var calculateDialog: Dialog? = null
    lateinit var viewModel: BreakpointResumeViewModel
    lateinit var clientService: ClientService.ClientBinder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBreakpointResumeInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val availableSpace = intent.getLongExtra("available_space", 0)
        val lastTransferTime = intent.getLongExtra("last_transfer_time", 0)
        // The !! throws if the launching intent lacks transaction_id or transfer_identifier, so
        // callers must always supply both.
        transactionId = intent.getStringExtra("transaction_id")!!
        clientIdentifier = intent.getStringExtra("transfer_identifier")!!
        val isPreload = intent.getBooleanExtra("is_receiver_preload", false)

        // One database per transaction id, so the view model's DAO reads only that transaction's
        // items.
        val transferDB = TransferListDB.getDatabase(this, transactionId)
        val factory = BreakpointResumeVMFactory(application, transferDB.itemDao())
        viewModel = ViewModelProvider(this, factory)[BreakpointResumeViewModel::class.java]
        // The preload flag and remote free space are set before observing, so isRemoteEnough and
        // isRemoteFull are already based on them when LOAD_DATA_SUCCESS is handled.
        viewModel.setUpPreload(isPreload)
        viewModel.setRemoteAvailableSpace(availableSpace)
        // LiveData calls this only while the activity is at least started, and replays the latest
        // status when observation begins.
        viewModel.status.observe(this) { status ->
            when (status) {
                BreakpointResumeViewModel.READY -> {
                    // just skip
                }

                BreakpointResumeViewModel.LOADING -> {
                    showConnectingProgress()
                }

                // Passes the same transaction and identifier on, and finishes so Back does not
                // return to this screen.
                BreakpointResumeViewModel.SERVER_READY -> {
                    calculateDialog?.dismiss()
                    val intent = Intent(this, SendingDataActivity::class.java)
                    intent.putExtra("transaction_id", transactionId)
                    intent.putExtra("transfer_identifier", clientIdentifier)
                    startActivity(intent)
                    finish()
                }

                BreakpointResumeViewModel.LOAD_DATA_FAILED -> {
                    calculateDialog?.dismiss()
                    Toast.makeText(this, "loading failed...", Toast.LENGTH_LONG).show()
                    finish()
                }

                // With enough remote space, a false battery check is treated as a lost connection:
                // the footer is disabled and the user can only rescan the QR code. A true result
                // leaves the screen unchanged here.
                BreakpointResumeViewModel.LOAD_DATA_SUCCESS -> {
                    if (viewModel.isRemoteEnough) {
                        if (!clientService.ensureRemoteBattery()) {
                            footBinding?.footerButton?.isEnabled = false
                            calculateDialog?.dismiss()
                            val networkFailedDialog =
                                MotoAlertDialog.Builder(this@BreakpointResumeInfoActivity)
                                    .setTitle(R.string.new_phone_disconnected)
                                    .setMessage(getString(R.string.new_phone_disconnected_desc))
                                    .setPositiveButton(R.string.scan_qr_on_disconnect) { _, _ ->
                                        startActivity(
                                            Intent(
                                                this@BreakpointResumeInfoActivity,
                                                ScanQrActivity::class.java
                                            )
                                        )
                                        finish()
                                    }.create()
                            // With no cancel, the rescan button, which also finishes this
                            // activity, is the only way out of the dialog.
                            networkFailedDialog.setCancelable(false)
                            networkFailedDialog.show()
                        }
                    } else {
                        // Remote space is short: only a notice appears, and the footer stays
                        // enabled, so the user can press it again.
                        calculateDialog?.dismiss()
                        lowStorageNotice()
                    }
                }

                BreakpointResumeViewModel.SERVER_BATTERY_LOW -> {
                    calculateDialog?.dismiss()
                    lowBatteryNotice(
                        R.string.dialog_notice_server_low_battery_title,
                        R.string.dialog_notice_server_low_battery_message
                    )
                }

                BreakpointResumeViewModel.SERVER_BATTERY_SUFFICIENT -> {
                    calculateDialog?.dismiss()
                    // Runs in lifecycleScope, so it is cancelled if the activity is destroyed. The
                    // DB files are sent only if the server confirms the delete, and only after a
                    // 200 ms pause.
                    lifecycleScope.launch {
                        if (clientService.callServerToDeleteExistedTransferData(
                                transactionId,
                                "1"
                            )
                        ) {
                            delay(200)
                            clientService.startSendingDBFiles()
                        }
                    }
                }

                // Releases the service before closing, so nothing is left bound to this screen.
                BreakpointResumeViewModel.SERVER_DISCONNECT -> {
                    calculateDialog?.dismiss()
                    clientService.releaseService()
                    finish()
                }
            }
        }

        // clientService is lateinit and is only set in this callback. Statuses that use it (2, 5,
        // 6) throw if they run before the service is bound.
        bindToService(ClientService::class.java, this::class.java.name) {
            clientService = it as ClientService.ClientBinder

            // The replyTo Messenger wraps the view model's handler, so messages the service sends
            // there reach the view model directly.
            val message: Message = Message.obtain()
            message.replyTo = Messenger(viewModel.msgHandler)

            clientService.setDataSelectVmMessenger(message)
            clientService.setUploadCallback(mUploadListener)

            // Gives the view model the service's transfer list, which it has no other way to get.
            viewModel.setLastTransferList(clientService.transferList)
        }

        // Zero is also the getLongExtra default, so a missing extra hides the subtitle as well.
        if (lastTransferTime == 0L) {
            binding.subtitle.visibility = View.GONE
        } else {
            binding.subtitle.visibility = View.VISIBLE
            val date = Date(lastTransferTime)
            val dateString = getString(R.string.breakpoint_resume_subtitle)
            // The time is formatted with the yyyy-MM-dd HH:mm:ss pattern in an English locale and
            // inserted into the subtitle's format string.
            binding.subtitle.text = String.format(
                dateString,
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date)
            )
        }
        binding.notes.text = getString(R.string.breakpoint_resume_note)
    }


    /**
     * The local battery check runs first. Only if it passes is the view model asked to load
     * content details; the result comes back through the status observer.
     */
    override fun initFooterView(): View? {
        footBinding = ButtonFooterBinding.inflate(layoutInflater)
        footBinding?.footerButton?.text = getString(R.string.breakpoint_resume_next)
        footBinding?.footerButton?.setOnClickListener {
            if (!CommonUtils.isBatteryAllowTransfer(this)) {
                lowBatteryNotice(
                    R.string.dialog_notice_low_battery_title,
                    R.string.dialog_notice_low_battery_message
                )
                return@setOnClickListener
            }
            viewModel.fillContentDetailsAsync()
        }
        return footBinding?.root
    }

    override fun getActivityTitle(): String {
        return getString(R.string.breakpoint_resume_title)
    }

    /**
     * Dismiss-only notice, shared by the local and server low-battery cases, which differ only in
     * title and message.
     */
    private fun lowBatteryNotice(title: Int, message: Int) {
        val build = MotoAlertDialog.Builder(this)
        build.setTitle(title)
        build.setMessage(message)
        build.setPositiveButton(getString(R.string.dialog_notice_low_battery_button)) { d, _ ->
            d?.dismiss()
        }
        build.show()
    }

    private fun lowStorageNotice() {
        // A full remote store gets its own message; otherwise the low-storage message is used.
        val msg = if (viewModel.isRemoteFull) {
            R.string.dialog_server_storage_full
        } else R.string.dialog_server_low_storage_message
        val notice = MotoAlertDialog.Builder(this)
        notice.setTitle(R.string.dialog_server_low_storage_title)
        notice.setMessage(msg)
        notice.setPositiveButton(getString(R.string.dialog_server_low_storage_button)) { dialog, _ ->
            dialog?.dismiss()
        }
        notice.show()
    }

    /**
     * Registered with the service at bind time and cleared in onDestroy. A failed list upload
     * dismisses the progress dialog and disables the footer.
     */
    private var mUploadListener = object : UploadListener {

        override fun onTransferListUploadFailed() {
            calculateDialog?.dismiss()
            footBinding?.footerButton?.isEnabled = false
        }

        override fun onFileUploadFailed() {
            // do nothing
        }
    }

    /**
     * A new dialog is created each time and the reference is replaced. Being non-cancellable, it
     * closes only when code dismisses it.
     */
    private fun showConnectingProgress() {
        calculateDialog = MaterialAlertDialogBuilder(this)
            .setView(R.layout.layout_breakpoint_resume_calculate)
            .create()
        calculateDialog?.setCancelable(false)
        calculateDialog?.show()
    }

    override fun onBackPressed() {
        // If the service is not yet bound, nothing needs cancelling and the screen just finishes.
        if (::clientService.isInitialized) {
            clientService.onSelectionCanceled()
            clientService.releaseService()
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callback so the service stops calling into a destroyed activity; the guard
        // covers a bind that never finished.
        if (::clientService.isInitialized) clientService.setUploadCallback(null)
    }
}
