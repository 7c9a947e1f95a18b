/*
 * Shows the transfer instruction screen on the old device before any data is sent. onCreate reads
 * the transaction id, the transfer identifier and a JSON list of apps that cannot be migrated from
 * the launching intent. It then builds a DataSelectViewModel over that transaction's database and
 * binds to ClientService, giving the service a messenger backed by the view model's handler. Once
 * bound, it watches prepareState to move the flow along: sending database files, opening
 * SendingDataActivity, or leaving. The footer button starts the exchange, and back press asks for
 * confirmation before cancelling and releasing the service.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.olddevice.ClientService
import com.motorola.cn.migrate.olddevice.R
import com.motorola.cn.migrate.olddevice.data.DataSelectVMFactory
import com.motorola.cn.migrate.olddevice.data.DataSelectViewModel
import com.motorola.cn.migrate.olddevice.databinding.MigrationInstructionBinding
import com.motorola.cn.migrate.olddevice.sendingdata.SendingDataActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import com.motorola.cn.migrate.universal.models.ApkSelectDetails
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.myui.dialog.MotoAlertDialog
import kotlinx.coroutines.launch

class MigrationInstruction : BaseActivity() {
    private lateinit var binding: MigrationInstructionBinding
    private lateinit var footerBinding: ButtonFooterBinding

    lateinit var viewModel: DataSelectViewModel
    lateinit var clientService: ClientService.ClientBinder

    /**
     * Keeps "-1" when the intent has no transaction_id. The same value picks the database and is
     * passed to the server and to SendingDataActivity.
     */
    private var transactionId: String = "-1"
    /**
     * Stays null when the intent carries no extra_cannot_migrate string.
     */
    private var cannotMigrate: ArrayList<ApkSelectDetails>? = null

    var clientIdentifier: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MigrationInstructionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (intent != null) {
            getIntent().getStringExtra("transaction_id")?.let {
                transactionId = it
            }

            getIntent().getStringExtra("transfer_identifier")?.let {
                clientIdentifier = it
            }

            // When this extra is absent, the nontransferable row keeps its layout visibility and
            // gets no click listener.
            val notTransfer = intent.getStringExtra("extra_cannot_migrate")
            if (notTransfer != null) {
                // A TypeToken is needed because the generic element type is erased at runtime, so
                // Gson could not otherwise build ApkSelectDetails elements.
                val arrayListType = object : TypeToken<ArrayList<ApkSelectDetails>>() {}.type
                cannotMigrate = Gson().fromJson(notTransfer, arrayListType)
                if (!cannotMigrate.isNullOrEmpty()) {
                    binding.nontransferableClickable.setOnClickListener {
                        val intent = Intent(
                            this,
                            NontransferableActivity::class.java
                        )
                        // Forwards the original JSON string, not the parsed list, so the next
                        // screen parses it again.
                        intent.putExtra("extra_cannot_migrate", notTransfer)
                        startActivity(intent)
                    }
                } else {
                    binding.nontransferableClickable.visibility = View.GONE
                }
            }
        }
        val application = application
        // Built after the intent is read, so the database is opened with the received
        // transactionId rather than the default.
        val viewModelFactory = DataSelectVMFactory(
            application,
            TransferListDB.getDatabase(this, transactionId).itemDao()
        )
        viewModel = ViewModelProvider(
            this,
            viewModelFactory
        )[DataSelectViewModel::class.java]

        // clientService is assigned only inside this callback, which is why onBackPressed checks
        // isInitialized before using it.
        bindToService(ClientService::class.java, DataSelectActivity::class.java.name) { it ->

            clientService = it as ClientService.ClientBinder
            //send messenger to update UI
            clientService.setDataSelectVmMessenger(Message.obtain().apply {
                // Replies the service sends to this messenger are handled by viewModel.msgHandler
                // rather than by the activity.
                replyTo = Messenger(viewModel.msgHandler)
            })

            // Registered only after binding, so no state is acted on until clientService exists.
            viewModel.prepareState.observe(this)
            {
                when (it) {
                    // go to the sending data screen
                    DataSelectViewModel.SERVER_READY -> {
                        //remove the flag of wechat confirmed.
                        CommonUtils.removeSp("key_is_wechat_confirmed")
                        val intent = Intent(
                            this,
                            SendingDataActivity::class.java
                        ).apply {
                            putExtra("transaction_id", transactionId)
                            putExtra("transfer_identifier", clientIdentifier)
                        }
                        startActivity(intent)
                        // Finishing here keeps back navigation from SendingDataActivity from
                        // returning to this screen.
                        finish()
                    }

                    // release the service and leave
                    DataSelectViewModel.SERVER_DISCONNECT -> {
                        clientService.releaseService()
                        finish()
                    }

                    // ask the server to delete existing transfer data
                    DataSelectViewModel.DOWNLOAD_LIST_RESPONSE -> {
                        // The server call suspends, so it runs in lifecycleScope, which cancels it
                        // if the activity is destroyed.
                        lifecycleScope.launch {
                            //if deleting is true, will start sending database files task
                            if (clientService.callServerToDeleteExistedTransferData(
                                    transactionId,
                                    "0"
                                )
                            ) {
                                // Database files are sent only when the delete call returns true.
                                // On false, nothing further happens here.
                                clientService.startSendingDBFiles()
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onBackPressed() {
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(com.motorola.cn.migrate.universal.R.string.dialog_client_exit_select_title)
        builder.setMessage(com.motorola.cn.migrate.universal.R.string.dialog_client_exit_select_message)
        builder.setPositiveButton(getString(com.motorola.cn.migrate.universal.R.string.dialog_client_exit_select_positive_button)) { dialog, _ ->
            dialog?.dismiss()
            // Back can be pressed before the bind callback runs, and touching an unassigned
            // lateinit would throw.
            if (::clientService.isInitialized) {
                clientService.onSelectionCanceled()
                clientService.releaseService()
            }
            finish()
        }
        builder.setNegativeButton(getString(com.motorola.cn.migrate.universal.R.string.continue_process)) { dialog, _ ->
            dialog?.dismiss()
        }
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false)
        builder.show()
    }


    override fun getActivityTitle(): String {
        return getString(R.string.transfer_instruction)
    }

    override fun initFooterView(): View {
        footerBinding = ButtonFooterBinding.inflate(layoutInflater)
        footerBinding.footerButton.setText(getString(R.string.start_transfer))
        footerBinding.footerButton.setOnClickListener {
            // Disabling the button stops repeated taps from sending the download list more than
            // once. It is not re-enabled anywhere in this class.
            it.isEnabled = false
            lifecycleScope.launch {
                clientService.sendDownloadList(viewModel.getDownloadList())
            }
        }
        return footerBinding.root
    }
}
