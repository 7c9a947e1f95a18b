/*
 * Shows the old phone's screen for choosing which data categories to send to the new phone, and
 * starts the transfer once the choice is complete. onCreate reads the transaction from the intent
 * and builds a DataSelectViewModel over that transaction's TransferListDB. It then binds to
 * ClientService and hands the service a Messenger wrapping the view model's msgHandler. The list,
 * footer and select-all menu item all redraw from the view model's category LiveData. The footer
 * button checks, in order, that every selected category is loaded, the local battery, the remote
 * free space and the remote battery. The prepare-state LiveData then either warns about the remote
 * battery, moves on to MigrationInstruction, or tears the session down.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.motorola.cn.migrate.olddevice.ClientService
import com.motorola.cn.migrate.olddevice.data.DataSelectVMFactory
import com.motorola.cn.migrate.olddevice.data.DataSelectViewModel
import com.motorola.cn.migrate.olddevice.databinding.DataSelectFooterBinding
import com.motorola.cn.migrate.olddevice.databinding.DataSelectLayoutBinding
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.qrcode.ScanQrActivity
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.myui.dialog.MotoAlertDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DataSelectActivity : BaseActivity() {

    companion object {
        const val TAG = "ChooseDataActivity"
        /**
         * 1 shl 20 = 1,048,576; checkinData divides byte sizes by it with integer division, so the
         * remainder is dropped.
         */
        const val MB: Long = 1 shl 20 // 1 Mb
        const val EXTRA_CATEGORY = "extra_category"
        const val EXTRA_CANNOT_MIGRATE = "extra_cannot_migrate"
        const val EXTRA_CAN_DOWNLOAD = "extra_can_download"
        /**
         * Placeholder until onCreate replaces it with the required "transaction_id" extra.
         */
        const val INVALID_ID = "-1"
    }
    private lateinit var dataBinding: DataSelectLayoutBinding
    private lateinit var footerBinding: DataSelectFooterBinding
    /**
     * Passed to every screen this one starts, so they work on the same transaction.
     */
    private var transactionId = INVALID_ID
    /**
     * Stays empty unless the launching intent carries "transfer_identifier"; it is only forwarded
     * to MigrationInstruction.
     */
    private var clientIdentifier = ""

    lateinit var viewModel: DataSelectViewModel

    /**
     * Set only when the bind callback in onCreate runs, so code reached before that must not touch
     * it; onBackPressed checks isInitialized for this reason.
     */
    private lateinit var clientService: ClientService.ClientBinder

    /**
     * Opens the detail screen for one category. For APKS it also passes the cannot-migrate and
     * can-download lists as JSON strings, which the detail screen has to parse.
     */
    private val itemClickCallback: (FileCategory) -> Unit = { category ->
        val intent = Intent(this@DataSelectActivity, SelectDetailsActivity::class.java)
        intent.putExtra(EXTRA_CATEGORY, category)
        intent.putExtra("transaction_id", transactionId)
        if (category == FileCategory.APKS) {
            intent.putExtra(EXTRA_CANNOT_MIGRATE, Gson().toJson(viewModel.getCannotMigrateList()))
            intent.putExtra(EXTRA_CAN_DOWNLOAD, Gson().toJson(viewModel.getCanDownloadList()))
        }
        startActivity(intent)
    }

    /**
     * Persists a checkbox change on the IO dispatcher so the database write stays off the main
     * thread; the list redraws later, when the category LiveData emits.
     */
    private val itemCheckCallback: (FileCategory, Boolean) -> Unit = { category, isChecked ->
        DMLog.d(TAG, "Update $category DB due to check changed : $isChecked")
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.updateUISelectedState(category, isChecked)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataSelectLayoutBinding.inflate(layoutInflater)
        setContentView(dataBinding.root)
        // Keeps the screen on while the user selects and data loads.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val availableAmount = intent.getLongExtra("available_space", 0)
        // The `!!` means the activity throws at start if it is launched without "transaction_id".
        transactionId = intent.getStringExtra("transaction_id")!!
        intent.getStringExtra("transfer_identifier")?.apply { clientIdentifier = this }
        val isReceiverPreload = intent.getBooleanExtra("is_receiver_preload", false)
        // The DAO comes from the database for this transaction, so the selections are kept per
        // transaction.
        val viewModelFactory = DataSelectVMFactory(
            application,
            TransferListDB.getDatabase(this, transactionId).itemDao()
        )

        viewModel = ViewModelProvider(this,
            viewModelFactory).get(DataSelectViewModel::class.java)
        viewModel.setRemoteAvailableAmount(availableAmount)
        // footerBinding must already be set by initFooterView at this point, or the lateinit
        // access throws.
        footerBinding.viewModel = viewModel

        bindToService(ClientService::class.java, DataSelectActivity::class.java.name) {
            clientService = it as ClientService.ClientBinder
            // The Message only carries replyTo; the service keeps it to send replies into the view
            // model's handler.
            Message.obtain().apply {
                replyTo = Messenger(viewModel.msgHandler)
                clientService.setDataSelectVmMessenger(this)
            }
        }
        // Started before the service bind completes, so the category list can load before
        // clientService exists.
        setupRecyclerView(isReceiverPreload)
        footerBinding.footerButton.setOnClickListener {
            // Selected categories still loading block the transfer; the user gets a toast naming
            // them instead.
            if (isAllDataPrepared()) {
                startTransfer()
            } else {
                notifyDataNotReady()
            }
        }
        viewModel.getPrepareState().observe(this@DataSelectActivity) {
            when (it) {
                // Receiver reported low battery: re-enable the button and warn
                DataSelectViewModel.SERVER_BATTERY_LOW -> {
                    // Undoes the disable in startTransfer so the user can try again once the new
                    // phone is charged.
                    footerBinding.footerButton.isEnabled = true
                    lowBatteryNotice(R.string.dialog_notice_server_low_battery_title,
                        R.string.dialog_notice_server_low_battery_message)
                }
                // Ready to go on to the migration instructions
                DataSelectViewModel.SERVER_BATTERY_SUFFICIENT -> {
                    // Runs as a coroutine, so loading is stopped and the selection settled before
                    // MigrationInstruction starts; finish() then takes this screen off the back
                    // stack.
                    lifecycleScope.launch {
                        viewModel.stopLoadingData()
                        viewModel.ensureSelection()
                        val intent = Intent(this@DataSelectActivity,
                            MigrationInstruction::class.java)
                        intent.putExtra(EXTRA_CANNOT_MIGRATE,
                            Gson().toJson(viewModel.getCannotMigrateList()))
                        intent.putExtra("transaction_id", transactionId)
                        intent.putExtra("transfer_identifier", clientIdentifier)
                        startActivity(intent)
                        finish()
                    }
                }
                // Session ended: tear down the backup and leave
                DataSelectViewModel.SERVER_DISCONNECT -> {
                    // Assumes the bind callback has already set clientService, because this branch
                    // does not check isInitialized.
                    viewModel.cancelBackup()
                    clientService.disableBackupTransport()
                    clientService.releaseService()
                    finish()
                }
            }
        }
    }

    /**
     * Checks run from cheapest to costliest: local battery, then remote storage from the view
     * model, then the remote battery through the service. Each failure shows its own dialog.
     */
    private fun startTransfer() {
        if (CommonUtils.isBatteryAllowTransfer(this)) {
            if (viewModel.isRemoteEnough()) {
                // A false result is treated as a lost connection; the only way on is to rescan the
                // QR code, and this screen closes.
                if (!clientService.ensureRemoteBattery()) {
                    MotoAlertDialog.Builder(this)
                        .setTitle(com.motorola.cn.migrate.olddevice.R.string.new_phone_disconnected)
                        .setMessage(getString(com.motorola.cn.migrate.olddevice.R.string.new_phone_disconnected_desc))
                        .setPositiveButton(com.motorola.cn.migrate.olddevice.R.string.scan_qr_on_disconnect) { _, _ ->
                            startActivity(Intent(this, ScanQrActivity::class.java))
                            finish()
                        }
                        .create().apply {
                            setCancelable(false)
                            show()
                        }
                }
                // Disabled whether or not the remote battery check passed, which blocks repeat
                // taps. Only the SERVER_BATTERY_LOW branch in onCreate turns it back on.
                footerBinding.footerButton.isEnabled = false
            } else {
                lowStorageNotice()
            }
        } else {
            lowBatteryNotice(R.string.dialog_notice_low_battery_title,
                R.string.dialog_notice_low_battery_message)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_all_menu, menu)
        // The icon shows what a tap will do: select all while any category is unchecked, otherwise
        // deselect all.
        if (viewModel.isAnyUnselected()) {
            menu.findItem(R.id.select_all).icon =
                AppCompatResources.getDrawable(this, R.drawable.ic_select_all)
        } else {
            menu.findItem(R.id.select_all).icon =
                AppCompatResources.getDrawable(this, R.drawable.ic_deselect_all)
        }
        // Greyed out while a select-all or deselect-all is still running.
        menu.findItem(R.id.select_all)?.isEnabled = isCheckBoxEnabled
        return true
    }

    /**
     * Cleared when a select-all starts and set again by the completion callback given to
     * selectAllCategories, so overlapping bulk updates cannot start.
     */
    private var isCheckBoxEnabled: Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.select_all) {
            isCheckBoxEnabled = false
            // Rebuilds the menu so the item appears disabled at once.
            invalidateOptionsMenu()
            if (viewModel.isAnyUnselected()) {
                viewModel.selectAllCategories(true) {
                    isCheckBoxEnabled = true
                    invalidateOptionsMenu()
                }
                // The icon is flipped right away; the callback's invalidateOptionsMenu later
                // redraws it from the real selection state.
                item.icon = AppCompatResources.getDrawable(this, R.drawable.ic_deselect_all)
            } else {
                viewModel.selectAllCategories(false) {
                    isCheckBoxEnabled = true
                    invalidateOptionsMenu()
                }
                item.icon = AppCompatResources.getDrawable(this, R.drawable.ic_select_all)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun notifyDataNotReady() {
        // Requires the category LiveData to hold a value already; `!!` throws otherwise.
        val unpreparedList = viewModel.getCategoryState().value!!
            .filter { it.isSelected && !it.isQueryComplete }
        val txtIdList = ArrayList<Int>()
        unpreparedList.forEach { item ->
            when (item.category) {
                FileCategory.CONTACTS -> {
                    txtIdList.add(R.string.category_contacts)
                }
                FileCategory.SMS -> {
                    txtIdList.add(R.string.category_sms)
                }
                FileCategory.CALL_LOG -> {
                    txtIdList.add(R.string.category_call_log)
                }
                FileCategory.CALENDAR -> {
                    txtIdList.add(R.string.category_calendar)
                }
                FileCategory.IMAGE -> {
                    txtIdList.add(R.string.category_image)
                }
                FileCategory.VIDEO -> {
                    txtIdList.add(R.string.category_video)
                }
                FileCategory.AUDIO -> {
                    txtIdList.add(R.string.category_audio)
                }
                FileCategory.RECORDING -> {
                    txtIdList.add(R.string.category_recording)
                }
                FileCategory.DOCUMENTS -> {
                    txtIdList.add(R.string.category_documents)
                }
                FileCategory.APKS -> {
                    txtIdList.add(R.string.category_apps)
                }
                FileCategory.SETTINGS -> {
                    txtIdList.add(R.string.category_sys_settings)
                }
                else -> {}
            }
        }
        // At most two names go into the toast. With three unready categories, for example, only
        // the first two in list order are named. An empty list shows nothing.
        if (txtIdList.size == 1) {
            Toast.makeText(applicationContext,
                getString(R.string.preparing_data_single, getString(txtIdList[0])),
                Toast.LENGTH_SHORT).show()
        } else if (txtIdList.size > 1) {
            Toast.makeText(applicationContext,
                getString(R.string.preparing_data_multi,
                    getString(txtIdList[0]), getString(txtIdList[1])),
                Toast.LENGTH_SHORT).show()
        }
    }

    override fun initFooterView(): View {
        footerBinding = DataSelectFooterBinding.inflate(layoutInflater)
        // Setting selected lets these TextViews scroll as a marquee when their layout asks for
        // marquee ellipsizing.
        footerBinding.totalSize.isSelected = true
        footerBinding.totalSizeDesc.isSelected = true
        footerBinding.estimatedTime.isSelected = true
        footerBinding.estimatedTimeDesc.isSelected = true
        footerBinding.availableSize.isSelected = true
        footerBinding.availableSize.isSelected = true
        // This root is the footer view handed back to the base class.
        return footerBinding.root
    }

    private fun setupRecyclerView(isReceiverPreload: Boolean) {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        dataBinding.chooseList.layoutManager = manager
        (dataBinding.chooseList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        val adapter = DataSelectListAdapter(itemCheckCallback, itemClickCallback)
        dataBinding.chooseList.adapter = adapter
        // Applied before the data fill is started, so the fill sees the preload setting.
        viewModel.setUpPreload(isReceiverPreload)
        // Each new list redraws the rows, recomputes the footer totals and refreshes the
        // select-all icon.
        viewModel.getCategoryState().observe(this@DataSelectActivity) {
            adapter.submitList(it)
            viewModel.updateFooterView()
            invalidateOptionsMenu()
        }
        viewModel.fillContentDetailsAsync()
    }

    /**
     * Unselected categories never block; only selected ones whose query has not finished count.
     * Throws if the category LiveData has no value yet.
     */
    private fun isAllDataPrepared(): Boolean {
        val unpreparedList = viewModel.getCategoryState().value!!
            .filter { it.isSelected && !it.isQueryComplete }
        return unpreparedList.isEmpty()
    }

    /**
     * Leaving this screen cancels the whole transfer, so the user must confirm; the dialog cannot
     * be dismissed by tapping outside.
     */
    override fun onBackPressed() {
        MotoAlertDialog.Builder(this).run {
            setTitle(R.string.dialog_client_exit_select_title)
            setMessage(R.string.dialog_client_exit_select_message)
            setPositiveButton(getString(R.string.dialog_client_exit_select_positive_button)) { dialog, _ ->
                run {
                    dialog?.dismiss()
                    viewModel.cancelBackup()
                    // The back press can come before the bind callback, so the service is told
                    // about the cancellation only if it was bound.
                    if (::clientService.isInitialized) {
                        clientService.onSelectionCanceled()
                        clientService.disableBackupTransport()
                        clientService.releaseService()
                    }
                    finish()
                }
            }
            setNegativeButton(getString(R.string.dialog_client_exit_select_negative_button)) { dialog, _ ->
                run {
                    dialog?.dismiss()
                }
            }
            setCancelable(false)
            show()
        }
    }

    override fun getActivityTitle(): String {
        return getString(R.string.choose_data_to_send)
    }

    /**
     * Both arguments are string resource IDs, so one dialog serves both the local and the remote
     * low-battery cases.
     */
    private fun lowBatteryNotice(title: Int, message: Int) {
        MotoAlertDialog.Builder(this).run {
            setTitle(title)
            setMessage(message)
            setPositiveButton(getString(R.string.dialog_notice_low_battery_button)) { dialog, _ ->
                run {
                    dialog?.dismiss()
                }
            }
            show()
        }
    }

    private fun lowStorageNotice() {
        MotoAlertDialog.Builder(this).run {
            // A full remote device gets its own message; any other shortage gets the generic
            // low-storage text.
            val message = if (viewModel.isRemoteFull()) {
                R.string.dialog_server_storage_full
            } else {
                R.string.dialog_server_low_storage_message
            }
            setTitle(R.string.dialog_server_low_storage_title)
            setMessage(message)
            setPositiveButton(getString(R.string.dialog_server_low_storage_button)) { dialog, _ ->
                run {
                    dialog?.dismiss()
                }
            }
            show()
        }
    }

    /**
     * Builds three check-in values from the selected categories. DataType sums one power of two
     * per category, so contacts plus images gives 1 + 16 = 17. DataSize adds each category's size
     * in whole megabytes. DataAmt appends "code:count:MB," for each category.
     */
    private fun checkinData() {
        var dataType = 0
        var dataSize: Long = 0
        val stringBuilder = StringBuilder()
        viewModel.getCategoryState().value?.forEach {
            when (it.category) {
                FileCategory.CONTACTS -> {
                    if (it.isSelected) {
                        dataType += 1
                        // Integer division truncates, so a 3,000,000-byte selection counts as 2
                        // and anything under 1,048,576 bytes counts as 0.
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("0:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.SMS -> {
                    if (it.isSelected) {
                        dataType += 2
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("1:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.CALL_LOG -> {
                    if (it.isSelected) {
                        dataType += 4
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("2:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.CALENDAR -> {
                    if (it.isSelected) {
                        dataType += 8
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("3:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.IMAGE -> {
                    if (it.isSelected) {
                        dataType += 16
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("4:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.VIDEO -> {
                    if (it.isSelected) {
                        dataType += 0x20
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("5:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.AUDIO -> {
                    if (it.isSelected) {
                        dataType += 0x40
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("6:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.DOCUMENTS -> {
                    if (it.isSelected) {
                        // Documents use 0x200 with code 9, apps 0x80 with code 7 and settings
                        // 0x100 with code 8. The flag and code depend on the category, not on
                        // where its branch sits here.
                        dataType += 0x200
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("9:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.APKS -> {
                    if (it.isSelected) {
                        dataType += 0x80
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("7:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                FileCategory.SETTINGS -> {
                    if (it.isSelected) {
                        dataType += 0x100
                        val categoryDataSize = it.chosenSize / MB
                        dataSize += categoryDataSize
                        stringBuilder.append("8:" + it.chosenCount + ":" + categoryDataSize + ",")
                    }
                }
                else -> {}
            }
        }
        // The DataAmt string keeps its trailing comma, and is empty when nothing is selected.
        CheckInWrapper.logInt(this, "DataType", dataType)
        CheckInWrapper.logStr(this, "DataSize", dataSize.toString())
        CheckInWrapper.logStr(this, "DataAmt", stringBuilder.toString())
    }
}
