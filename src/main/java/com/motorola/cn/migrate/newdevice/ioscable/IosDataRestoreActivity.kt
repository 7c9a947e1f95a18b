/*
 * Shows progress while data from an iOS source is restored onto this device, either by running the
 * iCloud view model (source type 2) or by binding to CableService and handling its messages
 * (source type 1). onCreate reads the selection from the intent, records the system brightness and
 * creates a partial wake lock, then starts one of the two paths. Cable replies arrive on a handler
 * that updates the percentage, remaining time and step bar, opens the report, or shows blocking
 * dialogs. The footer toggle dims the window and holds the wake lock; releaseScreenOn undoes this,
 * and onDestroy calls it and stops the socket.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.provider.Settings
import android.text.style.TextAppearanceSpan
import android.view.View
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.RestoreProgressLayoutBinding
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudReportActivity
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.ICloudTransferVM
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R as UniversalR
import com.motorola.myui.dialog.MotoAlertDialog
import kotlinx.coroutines.launch

class IosDataRestoreActivity:BaseActivity() {

    companion object{
        const val TAG = "IosRestore"
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms, passed as the acquire timeout so the wake lock
         * lapses on its own after six hours.
         */
        const val SIX_HOURS = 1000L * 60L * 60L * 6

        /**
         * On the 0–255 scale used by setAppScreenBrightness, so 50 becomes about 0.196 of full
         * window brightness.
         */
        const val DIM_BRIGHTNESS = 50
    }

    private lateinit var binding: RestoreProgressLayoutBinding
    private  var _keepScreenOn:Boolean = false
    /**
     * Fallback only; onCreate replaces it with the system setting, and releaseScreenOn restores
     * this value.
     */
    private var defaultBrightness=125
    private var wakeLock: PowerManager.WakeLock? = null
    private var cableService: CableService.CableBinder? = null
    private val selectedCategories=ArrayList<String>()
    private var appList:String? = null
    private var sourceType:Int = 1
    private val iCloudViewModel by viewModels<ICloudTransferVM>()
    /**
     * Called by the footer: true sets the keep-screen-on flag, dims the window and takes the wake
     * lock with the six-hour timeout; false undoes all three through releaseScreenOn.
     */
    private val screenOnCallback = { keepOn:Boolean ->
        _keepScreenOn = keepOn
        DMLog.e(TAG, "keepScreenOn:${_keepScreenOn}")
        if(_keepScreenOn) {
            binding.root.keepScreenOn = true
            setAppScreenBrightness(DIM_BRIGHTNESS)
            wakeLock?.acquire(SIX_HOURS)
        }else {
            releaseScreenOn()
        }
    }

    override fun getActivityTitle(): String {
        return getString(R.string.cable_backup_data)
    }

    override fun initFooterView(): View? {
        return ComposeView(this).apply {
            setContent {
                RestoreDataFooter(_keepScreenOn , screenOnCallback)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RestoreProgressLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        intent?.apply {
            // A missing extra defaults to 1, which selects the cable path below.
            sourceType = getIntExtra("ios_source_type", 1)
            val types = getStringExtra("ios_selected_types")
            val typesTypeToken = object : TypeToken<List<String>>() {}.type
            // The types extra is expected to hold a JSON array of category names, which Gson turns
            // into the list added to selectedCategories.
            val typeList = Gson().fromJson<List<String>>(types, typesTypeToken)
            selectedCategories.addAll(typeList)
            appList = getStringExtra("extra_install_app_list")
        }
        // Read before anything dims the window, so the value restored later is the user's real
        // brightness.
        defaultBrightness = getScreenBrightness(this)
       wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).
            newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mover:KEEP_S_O")
        initUiState()
        // Any other source type starts no transfer.
        when(sourceType){
            2 -> {
                iCloudViewModel.parseTransferList(selectedCategories)
                // A state of 1 opens the iCloud report with the transfer size and built report,
                // then closes this screen; other states are ignored.
                iCloudViewModel.processState.observe(this){ state ->
                    lifecycleScope.launch {
                        if (state != null && state == 1) {
                            ICloudReportActivity.startICloudReport(this@IosDataRestoreActivity, iCloudViewModel.transferSize, 0, iCloudViewModel.buildTransferReport())
                            finish()
                        }
                    }
                }
                // Runs after the list is parsed and the observer is attached.
                iCloudViewModel.process()
            }
            1 -> {
                // Once bound, the handler is registered first through a message whose replyTo
                // wraps cableHandler, so the progress replies started by startBackup reach it.
                bindToService(CableService::class.java, "IosDataSelectActivity"){ service ->
                    cableService = service as CableService.CableBinder
                    val msg = Message.obtain()
                    msg.replyTo = Messenger(cableHandler)
                    cableService?.setRestoreClient(msg)
                    cableService?.startBackup(selectedCategories, appList)
                }
            }
        }
    }

    private fun initUiState(){
        binding.progressTitle.text = CommonUtils.formatPercentage(0f, TextAppearanceSpan(application,
            UniversalR.style.transferDataUnit))
        binding.timeTitle.text = CommonUtils.formatStyledTime(application,0L, TextAppearanceSpan(application,
            UniversalR.style.selectDataUnit))
    }

    /**
     * Dispatches cable replies by what: 200 progress, 300 finished, 120 error chosen by arg1, 110
     * extraction started, 100 data received.
     */
    private val cableHandler = object :Handler(Looper.myLooper()!!){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                200 -> {
                    val percentage = msg.arg1
                    // obj must be a Long; the shown time never drops below 65, so a reported 30
                    // still displays 65.
                    val remainingTime = (msg.obj as Long).coerceAtLeast(65L)
                    // The text is capped at 98 percent, e.g. arg1 = 100 shows 98, while the step
                    // bar below still receives the raw 100.
                    binding.progressTitle.text =
                        CommonUtils.formatPercentage(
                            percentage.toFloat().coerceAtMost(98f),
                            TextAppearanceSpan(application, UniversalR.style.transferDataUnit)
                        )
                    binding.timeTitle.text =
                        CommonUtils.formatStyledTime(
                            application,
                            remainingTime,
                            TextAppearanceSpan(application, UniversalR.style.selectDataUnit)
                        )
                    binding.totalProgress.setCurrentStep(percentage)
                }

                300 -> {
                    DMLog.d(TAG, "MSG apply complete")
                    // Completion hands over to the cable report and removes this screen from the
                    // back stack.
                    startActivity(Intent(this@IosDataRestoreActivity, CableReportActivity::class.java))
                    finish()
                }

                120 -> {
                    // arg1 105 means low space and 100 a locked screen; other codes are ignored.
                    when (msg.arg1) {
                        105 -> {
                            lowSpace()
                        }
                        100 ->{
                            screenLocked()
                        }

                    }
                }
                110 ->{
                    binding.headerDesc.text = getString(R.string.start_extract_desc)
                }
                100 ->{
                    // Start applying the received data and close the socket
                    cableService?.startApplyData()
                    cableService?.stopSocket()
                }
            }
        }
    }

    /**
     * Release is guarded by isHeld because releasing a wake lock that is not held throws.
     */
    private fun releaseScreenOn() {
        setAppScreenBrightness(defaultBrightness)
        binding.root.keepScreenOn = false
        if(wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
    }
    /**
     * The dialog cannot be cancelled, so dismissing it through the confirm button is the only way
     * out, and that always stops the socket and finishes.
     */
    private fun lowSpace() {
        MotoAlertDialog.Builder(this)
            .setTitle(R.string.low_space)
            .setMessage(R.string.low_space_message)
            .setPositiveButton(R.string.confirm, null)
            .setOnDismissListener {
                cableService?.stopSocket()
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Same blocking pattern as lowSpace: confirming stops the socket and ends the transfer screen.
     */
    private fun screenLocked(){
        MotoAlertDialog.Builder(this)
            .setTitle(R.string.screen_locked)
            .setMessage(R.string.screen_locked_message)
            .setPositiveButton(R.string.confirm,null)
            .setOnDismissListener {
                cableService?.stopSocket()
                finish()
            }
            .setCancelable(false)
            .show()
    }
    // Overrides the screen brightness for this window only
    private fun setAppScreenBrightness(brightness: Int)
    {
        val window = this.window
        val attrs = window.attributes
        // Window brightness is a 0–1 fraction, e.g. 125 / 255 ≈ 0.49.
        val brightnessFloat = brightness.toFloat() / 255.0f
        attrs.screenBrightness = brightnessFloat
        window.attributes = attrs
    }

    private fun getScreenBrightness(context: Context): Int {
        // Returns 125 when the setting cannot be read.
        return Settings.System.getInt(context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS, 125)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every exit, so the dimmed brightness and the wake lock never outlive the screen.
        releaseScreenOn()
        cableService?.stopSocket()
    }

    /**
     * Leaving mid-transfer needs confirmation; cancel only closes the dialog, while confirm stops
     * the socket before the default back handling closes the activity.
     */
    override fun onBackPressed() {
        MotoAlertDialog.Builder(this)
            .setTitle(R.string.confirm_cable_exit)
            .setMessage(R.string.confirm_cable_exit_msg)
            .setNegativeButton(R.string.cancel){dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.confirm){ _, _ ->
                cableService?.stopSocket()
                super.onBackPressed()
            }
            .setCancelable(false)
            .show()
    }
}
