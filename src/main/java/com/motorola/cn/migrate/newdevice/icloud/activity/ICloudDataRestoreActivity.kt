/*
 * Runs the screen that restores data the user chose from an iCloud transfer. It reads the selected
 * types from the launch intent, hands them to ICloudTransferVM, and then reacts to the view
 * model's LiveData. Item changes refresh single list rows, and the process state can open the
 * report, the low-storage dialog or the no-network dialog. While the activity lives it keeps the
 * screen on and dimmed and holds a partial wake lock. It also watches battery and connectivity
 * broadcasts. onDestroy undoes each of these, and the registration flags keep that undo from
 * repeating.
 */
package com.motorola.cn.migrate.newdevice.icloud.activity

import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.databinding.ListContainerBinding
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.ICloudTransferAdapter
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.ICloudTransferVM
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.myui.dialog.MotoAlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ICloudDataRestoreActivity : BaseActivity() {
    companion object {
        const val TAG = "IosRestore"
        /**
         * 6 * 60 * 60 * 1000 = 21,600,000 ms, which still fits in Int before the conversion to
         * Long; it is the wake lock timeout.
         */
        const val SIX_HOURS = (6 * 60 * 60 * 1000).toLong()
        /**
         * Brightness on the 0–255 scale, applied as a window fraction: 50 / 255 ≈ 0.196.
         */
        const val DIM_BRIGHTNESS = 50
    }

    private lateinit var binding: ListContainerBinding
    private var wirelessService: WirelessService.ServerBinder? = null
    /**
     * This flag and isNetworkRegistered make register and unregister idempotent, so a receiver is
     * never registered twice or unregistered when it is not registered.
     */
    private var isBatteryRegistered = false
    private var isNetworkRegistered = false
    private var mAdapter: ICloudTransferAdapter? = null
    /**
     * Overwritten in onCreate with the system brightness setting and restored in
     * releaseScreenUnlock; 125 is only the fallback.
     */
    private var defaultBrightness: Int = 125
    /**
     * Created in onCreate before keepScreenUnlock acquires it; stays null until then.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private val mBatteryReceiver by lazy { BatteryReceiver() }
    private val iCloudViewModel: ICloudTransferVM by viewModels()
    /**
     * Invoked by the footer checkbox, so the inherited doNotShowMask flag follows the checkbox
     * state.
     */
    private val darkMaskCallback = fun(b: Boolean) {
        doNotShowMask = b
        DMLog.d(TAG, "doNotShowMask: $doNotShowMask")
    }

    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once
            // and the check also runs at start-up.
            if ((Intent.ACTION_BATTERY_CHANGED == intent.action)) {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // Example: level 20 with scale 80 gives 20 * 100 / 80 = 25, which passes the ≤ 25
                // test below; a scale of 0 is not guarded.
                val percentage = (level.toFloat() * 100 / scale).toInt()
                val pluged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                // Warns only when the battery is low and not on any charger; EXTRA_PLUGGED is 0
                // when unplugged.
                if (percentage <= 25 && !pluged) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        showLowBattery()
                    }
                }
            }
        }
    }

    private val mNetworkReceiver by lazy { NetworkReceiver() }

    inner class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
                if (!hasNetwork()) {
                    // Only the loss of the network is written to the shared context; regaining it
                    // is logged and nothing else.
                    ICloudServiceContext.getInstance().networkAvailable = false
                    DMLog.i(TAG, "Network change.No connected network")
                } else {
                    DMLog.i(TAG, "Network change")
                }
            }
        }
    }

    private fun hasNetwork(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetwork is null and getNetworkCapabilities returns null,
        // so this reports false.
        return cm.getNetworkCapabilities(cm.activeNetwork) != null
    }

    private fun keepScreenUnlock() {
        binding.root.keepScreenOn = true
        setAppScreenBrightness(DIM_BRIGHTNESS)
        // The timeout makes the lock release itself after six hours even if releaseScreenUnlock
        // never runs.
        wakeLock?.acquire(SIX_HOURS)
    }

    private fun releaseScreenUnlock() {
        // Sets a window override equal to the value read at start; it does not clear the override.
        setAppScreenBrightness(defaultBrightness)
        binding.root.keepScreenOn = false
        // The isHeld check avoids releasing a lock that was never acquired or has already timed
        // out.
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
    }

    private fun setAppScreenBrightness(brightness: Int) {
        val window = window
        val layoutParams = window.attributes
        // Window brightness is a 0.0–1.0 fraction, so the 0–255 value is divided by 255.
        val brightValue = brightness / 255.0f
        layoutParams.screenBrightness = brightValue
        window.attributes = layoutParams
    }

    private fun getScreenBrightness(context: Context): Int {
        val resolver: ContentResolver = context.contentResolver
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 125)
    }

    private fun registerNetwork() {
        if (!isNetworkRegistered) {
            // The flag is set before registering, matching the guard in unRegisterNetwork.
            isNetworkRegistered = true
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(mNetworkReceiver, filter)
        }
    }

    private fun unRegisterNetwork() {
        if (isNetworkRegistered) {
            unregisterReceiver(mNetworkReceiver)
            isNetworkRegistered = false
        }
    }

    private fun registerBatteryBroadcast() {
        if (!isBatteryRegistered) {
            isBatteryRegistered = true
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(mBatteryReceiver, filter)
        }
    }
    private fun unregisterBatteryBroadcast() {
        if (isBatteryRegistered) {
            unregisterReceiver(mBatteryReceiver)
            isBatteryRegistered = false
        }
    }

    /**
     * Not cancelable, so only the button closes it; the button's dismiss triggers the dismiss
     * listener, which opens the report with the current size and a 0 argument and then ends the
     * activity.
     */
    fun showNoNetwork() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.icloud_wifi_disconnect_notice_dialog_title)
        builder.setMessage(R.string.icloud_wifi_disconnect_notice_dialog_message)
        builder.setPositiveButton(
            getString(R.string.icloud_wifi_disconnect_notice_dialog_positive_button)
        ) { di: DialogInterface?, id: Int ->
            di!!.dismiss()

        }
        builder.setOnDismissListener {
            ICloudReportActivity.startICloudReport(
                this,
                iCloudViewModel.getTransferSize(),
                0,
                iCloudViewModel.buildTransferReport()
            )
            finish()
        }
        builder.setCancelable(false)
        builder.show()
    }

    fun showLowBattery(){
        // Unregisters first so that later battery broadcasts cannot stack more dialogs; the
        // warning shows at most once per registration.
        unregisterBatteryBroadcast()
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(com.motorola.cn.migrate.universal.R.string.dialog_low_battery_title)
        builder.setMessage(com.motorola.cn.migrate.universal.R.string.dialog_low_battery_content_transfer)
        builder.setPositiveButton(
            getString(com.motorola.cn.migrate.universal.R.string.dialog_low_battery_positive_button)
        ) { di: DialogInterface?, id: Int ->
            di?.dismiss()
        }
        builder.show()
    }

    internal fun showLowStorage() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.icloud_transfer_low_storage_title)
        builder.setMessage(R.string.icloud_transfer_low_storage_message)
        builder.setPositiveButton(
            getString(R.string.icloud_transfer_low_storage_button)
        ) { _: DialogInterface?, _: Int ->
            ICloudServiceContext.getInstance().userIsCanceled = true
            if (SystemUtils.isOOBE(this)) {
                // In OOBE the flow moves to the next setup step using the bound service's intent,
                // which is null if the service has not connected yet.
                SystemUtils.gotoNextOOBE(wirelessService?.oobeIntent, this)
            } else {
                moveTaskToBack(true)
            }
            finish()
        }
        builder.setCancelable(false)
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The extra is expected to hold a JSON array of strings, parsed through a TypeToken for
        // List<String>.
        var types = ArrayList<String>()
        val intent = intent
        if (intent != null) {
            val savedData = intent.getStringExtra("ios_selected_types")
            val turnsType = object : TypeToken<List<String>>() {}.type
            types.addAll(Gson().fromJson(savedData, turnsType))
        }
        ICloudDataRestoreActivity::class.java.simpleName.let {
            bindToService(
                WirelessService::class.java,
                it
            ) {
                // The binder callback stores the service so the OOBE exits in showLowStorage and
                // onBackPressed can read its oobeIntent.
                wirelessService = it as WirelessService.ServerBinder
                if (SystemUtils.isOOBE(this)) {
                    SystemUtils.disableAutoPowerOff(application)
                }
            }
        }
        defaultBrightness = getScreenBrightness(this)
        val powerManager =
            this.getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "Mover:KEEP_S_O",
        )
        // Parsing must come before initView, because the adapter is built from the view model's
        // downloadList.
        iCloudViewModel.parseTransferList(types)
        iCloudViewModel.itemStateChange.observe(this) {
            mAdapter?.notifyItemChanged(it)
        }
        iCloudViewModel.writtenSize.observe(this) {
            iCloudWritten.value = it.toString()
        }
        // Each state is handled on the main-thread lifecycle scope; states not listed in the when
        // are ignored.
        iCloudViewModel.processState.observe(this) {
            lifecycleScope.launch {
                when (it) {
                    // transfer finished
                    ICloudTransferVM.PROCESS_STATE_SUCCESS -> {
                        // Success opens the report with the transferred size and the built report,
                        // then closes this screen.
                        ICloudReportActivity.startICloudReport(
                            this@ICloudDataRestoreActivity,
                            iCloudViewModel.getTransferSize(),
                            0,
                            iCloudViewModel.buildTransferReport()
                        )
                        finish()
                    }

                    // not enough storage
                    ICloudTransferVM.PROCESS_STATE_LOW_MEMORY -> {
                        showLowStorage()
                    }
                    // network lost
                    ICloudTransferVM.PROCESS_STATE_NETWORK_UNAVAILABLE -> {
                        showNoNetwork()
                    }
                }
            }
        }
        // Observers are in place and the view is built before process starts, so early state
        // changes reach the adapter and dialogs.
        initView()
        registerBatteryBroadcast()
        registerNetwork()
        iCloudViewModel.process()
        initBatterySavingMask()
        // Runs last, after the wake lock exists and the binding root is set.
        keepScreenUnlock()
    }

    private fun initBatterySavingMask() {
        initBatterySavingMask(com.motorola.cn.migrate.newdevice.R.string.battery_saving_transfer_import_summary)
        // When the scheduler emits true, the inherited progress fields are filled so the
        // battery-saving mask can start; false does nothing.
        iCloudViewModel.batterySavingMaskScheduler.observe(this) {
            if (it) {
                totalSize.value = 22000L
                transferStart.value = true
            }
        }
    }

    private fun initView() {
        binding.chooseList.apply {
            layoutManager = LinearLayoutManager(this@ICloudDataRestoreActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
        }

        mAdapter = ICloudTransferAdapter(iCloudViewModel.downloadList)
        (binding.chooseList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        binding.chooseList.adapter = mAdapter
    }

    override fun initFooterView(): View {
        val footer: View = LayoutInflater.from(this).inflate(
            com.motorola.cn.migrate.newdevice.R.layout.view_restore_footer,
            null,
        )

        footer.findViewById<CheckBox>(com.motorola.cn.migrate.newdevice.R.id.screen_on_checkbox)
            .run {
                // The checkbox starts from the inherited doNotShowMask value and writes every
                // toggle back through darkMaskCallback.
                setChecked(doNotShowMask)
                setOnCheckedChangeListener { _, isChecked -> darkMaskCallback(isChecked) }
            }
        return footer
    }


    override fun onDestroy() {
        super.onDestroy()
        // Restores brightness and releases the lock, then removes both receivers and clears the
        // view model; the flags make these calls harmless if nothing was registered.
        releaseScreenUnlock()
        unregisterBatteryBroadcast()
        unRegisterNetwork()
        iCloudViewModel.clear()
    }

    override fun onBackPressed() {
        // Shares the exit path of showLowStorage: mark cancelled, leave to the next OOBE step or
        // to the background, then finish.
        val hasLeftBack : (dialog: DialogInterface?, which: Int) -> kotlin.Unit = { _,_ ->
            ICloudServiceContext.getInstance().userIsCanceled = true
            if (SystemUtils.isOOBE(this)) {
                SystemUtils.gotoNextOOBE(wirelessService?.oobeIntent,this)
            }else {
                moveTaskToBack(true)
            }
            finish()
        }
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.confirm_cable_exit)
        builder.setMessage(R.string.confirm_cable_exit_msg)
        builder.setNegativeButton(
            R.string.cancel
        ) { di: DialogInterface?, id: Int ->
            di!!.dismiss()
        }
        // super.onBackPressed is never called, so back only shows this confirmation and the
        // activity closes only through the positive button.
        builder.setPositiveButton(R.string.confirm, hasLeftBack)
        builder.setCancelable(false)
        builder.show()
    }

    override fun getActivityTitle(): String {
        return getString(R.string.cable_backup_data)
    }
}
