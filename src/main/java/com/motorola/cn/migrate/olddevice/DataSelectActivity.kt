/*
 * Lets the user pick which data categories to send from the old device, then drives the handoff
 * into sending. onCreate builds the view model over the transaction's item database, binds to
 * ClientService and gives it a Messenger over the view model's handler. The footer button checks
 * local battery, query completion, remote storage and remote battery in that order. Codes posted
 * to prepareState decide whether to open SendingDataActivity, close, start sending database files
 * or re-enable the button. Each category's check toggle writes through the view model, and each
 * row click opens DataDetailsActivity for that category.
 */
package com.motorola.cn.migrate.olddevice

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.olddevice.data.DataSelectVMFactory
import com.motorola.cn.migrate.olddevice.data.DataSelectViewModel
import com.motorola.cn.migrate.olddevice.databinding.DataSelectFooterBinding
import com.motorola.cn.migrate.olddevice.databinding.DataSelectLayoutBinding
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.cn.migrate.universal.widgets.ListItemDecoration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataSelectActivity : BaseActivity() {

    private lateinit var dataBinding: DataSelectLayoutBinding
    private lateinit var footerBinding: DataSelectFooterBinding
    /**
     * Holds INVALID_ID only until onCreate replaces it with the required intent extra; it also
     * keys the TransferListDB instance and is forwarded to the next activities.
     */
    private var transactionId = INVALID_ID

    lateinit var viewModel: DataSelectViewModel
    /**
     * Assigned only inside the bindToService callback, so every use below depends on that callback
     * having already run.
     */
    lateinit var clientService:ClientService.ClientBinder

    /**
     * Passes the tapped category under EXTRA_CATEGORY plus the current transaction id, so the
     * details screen works against the same transaction.
     */
    private val itemClickCallback = { category: FileCategory ->
        val intent = Intent(this, DataDetailsActivity::class.java)
        intent.putExtra(EXTRA_CATEGORY, category)
        intent.putExtra("transaction_id",this.transactionId)
        startActivity(intent)
    }

    /**
     * Persists the new checked state through the view model; the list then refreshes through the
     * categoryState observer set up in setupRecyclerView.
     */
    private val itemCheckCallback: (FileCategory, Boolean) -> Unit = { category, select->
        DMLog.d(TAG, "Update $category DB due to check changed : $select")
        viewModel.updateCategorySelectedState(category,select)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataSelectLayoutBinding.inflate(layoutInflater)
        setContentView(dataBinding.root)
        // Falls back to 0 when the sender's free space was not supplied; the view model uses this
        // value for isRemoteEnough and isRemoteFull.
        val availableSize = intent.getLongExtra("available_space", 0)
        // The non-null assertion throws if the launching intent has no transaction id, so callers
        // must always supply one.
        transactionId = intent.getStringExtra("transaction_id")!!
        val preloadSelect = intent.getBooleanExtra("is_receiver_preload", false)

        val viewModelFactory = DataSelectVMFactory(
            application,
            TransferListDB.getDatabase(this,transactionId).itemDao()
        )
        viewModel = ViewModelProvider(this,viewModelFactory).get(DataSelectViewModel::class.java)
        viewModel.setRemoteAvailableAmount(availableSize)
        dataBinding.viewModel = viewModel
        // footerBinding is assigned only in getFooterView, so that override must already have run
        // by this point or this line throws.
        footerBinding.viewModel = viewModel

        val target = DataSelectActivity::class.java.name
        bindToService(ClientService::class.java,target) { remoteService ->
            clientService = remoteService as ClientService.ClientBinder
            // The Messenger wraps the view model's handler and travels to the service as replyTo,
            // so the service can post status back to the view model that feeds prepareState.
            val serverMessenger = Messenger(viewModel.msgHandler)
            val dsVmMessage = Message.obtain()
            dsVmMessage.replyTo = serverMessenger
            clientService.setDataSelectVmMessenger(dsVmMessage)
        }

        setupRecyclerView(preloadSelect)

        // setup click listener
        footerBinding.footerButton.setOnClickListener {
            // The local battery check comes first, so a low battery blocks the send even when all
            // data is ready and the receiver has room.
            if (!CommonUtils.isBatteryAllowTransfer(this)) {
                lowBatteryNotice(
                    R.string.dialog_notice_low_battery_title,
                    R.string.dialog_notice_low_battery_message
                )
                return@setOnClickListener
            }

            if (isAllDataPrepared()){
                if (viewModel.isRemoteEnough){
                    // A false result means the receiver's battery could not be confirmed, so the
                    // button stays enabled and the user may retry.
                    if (!clientService.ensureRemoteBattery()){
                        val msg = com.motorola.cn.migrate.olddevice.R.string.not_able_to_connect_server
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    } else {
                        // The button stays disabled while sending is attempted; it is re-enabled
                        // only when prepareState reports 40.
                        it.isEnabled = false
                    }
                }else{
                    lowStorageNotice()
                }
            }else{
                notifyDataNotReady()
            }
        }

        viewModel.prepareState.observe(this){
            when(it){
                // ready to send
                10 -> {
                    // Only the transaction id is forwarded; the sending screen is expected to read
                    // the selection from that transaction's database.
                    val nextIntent = Intent(this, SendingDataActivity::class.java).apply {
                        putExtra("transaction_id",transactionId)
                    }
                    startActivity(nextIntent)
                    // Finishing removes this screen from the back stack once sending begins.
                    finish()
                }
                // preparation interrupted
                30 -> {
                    clientService.releaseService()
                    finish()
                }
                // preparing
                50 -> {
                    // Loading stops first, and the 200 ms pause comes before the service starts
                    // sending database files; because lifecycleScope is cancelled when the
                    // activity is destroyed, a destroy during the pause means sending never
                    // starts.
                    lifecycleScope.launch {
                        viewModel.stopLoadingData()
                        delay(200)
                        clientService.startSendingDBFiles()
                    }
                }
                // receiver battery too low
                40 -> {
                    footerBinding.footerButton.isEnabled = true
                    lowBatteryNotice(R.string.dialog_notice_server_low_battery_title,R.string.dialog_notice_server_low_battery_message)
                }
            }
        }
    }

    private fun notifyDataNotReady() {
        // Collects every unfinished category, selected or not, unlike isAllDataPrepared, which
        // counts only selected ones.
        val needCalulateItems = viewModel.categoryState.value!!.filter { !it.isQueryComplete }
        val preparingList = mutableListOf<Int>()
        for (item in needCalulateItems){
            when(item.category){
                FileCategory.CONTACTS -> preparingList.add(R.string.category_contacts)
                FileCategory.SMS -> preparingList.add(R.string.category_sms)
                FileCategory.CALL_LOG -> preparingList.add(R.string.category_call_log)
                FileCategory.CALENDAR -> preparingList.add(R.string.category_calendar)
                FileCategory.IMAGE -> preparingList.add(R.string.category_image)
                FileCategory.VIDEO -> preparingList.add(R.string.category_video)
                FileCategory.AUDIO -> preparingList.add(R.string.category_audio)
                FileCategory.RECORDING -> preparingList.add(R.string.category_recording)
                FileCategory.DOCUMENTS -> preparingList.add(R.string.category_documents)
                FileCategory.APKS -> preparingList.add(R.string.category_apps)
                FileCategory.SETTINGS -> preparingList.add(R.string.category_sys_settings)
                else -> {}
            }
        }

        // At most two names are shown: with CONTACTS, IMAGE and VIDEO still querying, the multi
        // message names contacts and image, and video is left out.
        if (preparingList.size == 1){
            val category = getString(preparingList[0])
            Toast.makeText(applicationContext,getString(R.string.preparing_data_single,category), Toast.LENGTH_SHORT).show()
        } else if (preparingList.size > 1){
            val category1 = getString(preparingList[0])
            val category2 = getString(preparingList[1])
            Toast.makeText(applicationContext,getString(R.string.preparing_data_multi,category1,category2), Toast.LENGTH_SHORT).show()
        }
    }

    override fun getFooterView(): View {
        footerBinding = DataSelectFooterBinding.inflate(layoutInflater)
        // Marks the footer's size, time and space views as selected.
        footerBinding.totalSize.isSelected = true
        footerBinding.totalSizeDesc.isSelected = true
        footerBinding.estimatedTime.isSelected = true
        footerBinding.estimatedTimeDesc.isSelected = true
        footerBinding.availableSize.isSelected = true
        footerBinding.availableSize.isSelected = true
        return footerBinding.root
    }

    private fun setupRecyclerView(isReceiverPreload:Boolean) {
        val mContext: Context = this
        dataBinding.chooseList.apply {
            layoutManager = LinearLayoutManager(mContext).apply { orientation = LinearLayoutManager.VERTICAL }
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
        val listAdapter = DataSelectListAdapter(itemCheckCallback,itemClickCallback)
        dataBinding.chooseList.adapter = listAdapter
        dataBinding.chooseList.addItemDecoration(ListItemDecoration(mContext, 0))

        // The preload flag is handed over before the observer and the async fill begin, so the
        // first list emitted already reflects it.
        viewModel.setUpPreload(isReceiverPreload)
        viewModel.categoryState.observe(this) {
            listAdapter.submitList(it)
            // The footer totals are recomputed on every list emission, so they follow both check
            // changes and query progress.
            viewModel.updateFooterView()
        }

        // Started last, after the adapter and observer exist, so no emitted category list is
        // missed.
        viewModel.fillContentDetailsAsync()
    }

    private fun isAllDataPrepared(): Boolean{
        // Only selected categories still querying block the send; an unchecked category may still
        // be loading.
        val preparingList = viewModel.categoryState.value!!.filter { it.isSelected && !it.isQueryComplete }
        return if (preparingList.isEmpty()) true else false
    }

    override fun onBackPressed() {
        MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.dialog_client_exit_select_title)
            setMessage(R.string.dialog_client_exit_select_message)
            setPositiveButton(getString(R.string.dialog_client_exit_select_positive_button)) { dialog, _ ->
                dialog?.dismiss()
                // The service is told the selection was cancelled before being released, and then
                // the screen closes.
                clientService.onSelectionCanceled()
                clientService.releaseService()
                finish()
            }
            setNegativeButton(getString(R.string.dialog_client_exit_select_negative_button)) { dialog, _ ->
                dialog?.dismiss()
            }
            // The dialog cannot be dismissed by back or an outside tap, so one of its two buttons
            // must be chosen.
            setCancelable(false)
        }.show()
    }

    override fun getActivityTitle(): String {
        return getString(R.string.choose_data_to_send)
    }

    /**
     * Used both for this device's low battery and for the receiver's low battery (prepareState
     * 40), with different title and message resources.
     */
    private fun lowBatteryNotice(@StringRes title:Int,@StringRes content:Int){
        val lowBatteryDialog = MaterialAlertDialogBuilder(this).apply {
            setTitle(title)
            setMessage(content)
            setPositiveButton(getString(R.string.dialog_notice_low_battery_button)) { dialog: DialogInterface?, _: Int ->
                dialog?.dismiss()
            }
        }

        lowBatteryDialog.show()
    }

    private fun lowStorageNotice(){
        // A full receiver gets the storage full message, while one that is only short of space
        // gets the low storage message; the title and button are the same in both cases.
        val stringId = if (viewModel.isRemoteFull)
            R.string.dialog_server_storage_full
        else
            R.string.dialog_server_low_storage_message
        val lowStorageDialog = MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.dialog_server_low_storage_title)
            setMessage(stringId)
            setPositiveButton(getString(R.string.dialog_server_low_storage_button)) { dialog: DialogInterface?, _: Int ->
                dialog?.dismiss()
            }
        }

        lowStorageDialog.show()
    }

    companion object{
        const val TAG = "ChooseDataActivity"
        /**
         * Intent key under which itemClickCallback passes the tapped FileCategory to
         * DataDetailsActivity.
         */
        const val EXTRA_CATEGORY = "extra_category"
        const val INVALID_ID = "-1"
    }
}
