/*
 * Drives a data-transfer progress screen over a USB cable connection by binding to CableService
 * and reacting to what it reports. Once bound, it hands the service a Messenger around
 * cableHandler, and starts the backup unless one is already running. Progress and errors arrive as
 * EventBus events, while the phase changes (extraction, apply, password prompts) arrive as Handler
 * messages. The current progress and remaining time are cached in fields so they survive
 * recreation through the saved-instance bundle. USB-detach and battery receivers, a window
 * keep-screen-on flag, dimmed brightness and a wake lock are set up in onCreate and torn down in
 * onDestroy.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.RestoreProgressLayoutBinding
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R as UniversalR
import com.motorola.cn.migrate.universal.models.CableErrEvent
import com.motorola.cn.migrate.universal.models.ProgressEvent
import com.motorola.myui.dialog.MotoAlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CableRestoreActivity : IosErrorHandlingActivity() {
    private lateinit var binding: RestoreProgressLayoutBinding
    /**
     * Filled in onCreate from the JSON list in the "ios_selected_types" extra, then passed
     * unchanged to startBackup.
     */
    private val selectedCategories = ArrayList<String>()
    private var appList: String? = null
    private var cableService: CableService.CableBinder? = null
    /**
     * Becomes true on MSG_START_EXTRACT; from then on a USB detach no longer shows the disconnect
     * dialog.
     */
    private var isDataDlComplete = false
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Overwritten in onCreate with the system brightness, so that releaseScreenUnlock can restore
     * it after dimming.
     */
    private var defaultBrightness = 125 // default value
    /**
     * Latest progress percentage and remaining seconds from ProgressEvent, written to the
     * saved-instance bundle and read back in onCreate.
     */
    private var currProgress = 0f
    private var currTimeRemaining = 0L
    /**
     * Guards both register and unregister so each runs only once; unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private var isBatteryRegistered = false
    private val mBatteryReceiver by lazy { BatteryReceiver() }

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            DMLog.d(TAG, "Receiver on action: " + action)
            if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                } else {
                    intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                }
                // Only reacts before extraction starts. Dismissing the non-cancelable dialog stops
                // the socket and closes this screen.
                if (device != null && !isDataDlComplete) {
                    MotoAlertDialog.Builder(this@CableRestoreActivity)
                        .setTitle(R.string.cable_device_disconnected_dialog_title)
                        .setMessage(R.string.cable_device_disconnected_dialog_message)
                        .setPositiveButton(R.string.confirm, null)
                        .setOnDismissListener { cableService?.stopSocket(); finish() }
                        .setCancelable(false)
                        .show()
                }
            }
        }
    }

    /**
     * Dims the window to 50/255 (about 0.2) and takes the wake lock with a six-hour timeout, so it
     * lets go by itself if never released.
     */
    private fun keepScreenUnlock() {
        // 双重机制：View KeepScreenOn + WakeLock 保底
        binding.root.keepScreenOn = true
        setAppScreenBrightness(DIM_BRIGHTNESS)
        wakeLock?.acquire(SIX_HOURS)
    }

    /**
     * Brightness goes back to the value read at creation. The isHeld check matters because
     * releasing a lock that is not held throws.
     */
    private fun releaseScreenUnlock() {
        setAppScreenBrightness(defaultBrightness)
        binding.root.keepScreenOn = false
        if (wakeLock?.isHeld == true) wakeLock?.release()
    }

    /**
     * Explicit package target, so only that package receives this broadcast.
     */
    private fun sendCloseSupportIosServiceBroadcast() {
        val targetPackage = "com.motorola.moversupport"
        val action = "com.motorola.moversupport.ACTION_CLOSE_IOSENTRYACTIVITY"
        val broadcastIntent = Intent(action).apply {
            setPackage(targetPackage)
        }
        sendBroadcast(broadcastIntent)
    }

    /**
     * Maps the 0..255 setting scale to the 0..1 window fraction; for example 125 becomes about
     * 0.49.
     */
    private fun setAppScreenBrightness(brightness: Int) {
        val window = window
        val lp = window.attributes
        val bl = brightness / 255f
        lp.screenBrightness = bl
        window.attributes = lp
    }

    private fun getScreenBrightness(context: Context): Int {
        // Falls back to 125 when the setting cannot be read.
        return Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 125)
    }

    /**
     * Delivered on the main thread, so it is safe to touch views here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(ret: ProgressEvent) {
        // ✅ 存入成员变量
        currProgress = ret.progress
        currTimeRemaining = ret.timeRemainingSec

        // ✅ 使用统一方法更新 UI
        updateUiState()

        // progressEvent, totalSize and scheduleJob come from the base activity; totalSize is set
        // only while no scheduleJob exists and some progress has been reported.
        progressEvent.value = ret
        if (scheduleJob == null && currProgress > 0) {
            totalSize.value = 22000L
        }
    }

    /**
     * Builds the display text from the cached fields. Progress is capped at 100, so 104.5 shows as
     * 100. Remaining time is floored at 65 seconds, so 10 s shows as 65 s. The progress bar step
     * is the truncated float, so 42.9 becomes step 42.
     */
    @SuppressLint("SetTextI18n")
    private fun updateUiState() {
        // 片段 1：只格式化百分比数字
        binding.progressTitle.text = CommonUtils.formatPercentage(
            currProgress.coerceAtMost(100f),
            unitSpan = TextAppearanceSpan(
                application,
                UniversalR.style.transferDataUnit
            )
        )

        // 片段 2：只格式化剩余时间
        // 注意：这里接收的是 SpannableString
        binding.timeTitle.text = CommonUtils.formatStyledTime(
            application,
            currTimeRemaining.coerceAtLeast(65),
            style = TextAppearanceSpan(
                application,
                UniversalR.style.selectDataUnit
            )
        )

        // 驱动分段进度条：将浮点类型的进度转换为 Long
        binding.totalProgress.setCurrentStep(currProgress.toLong())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrEvent(evt: CableErrEvent) {
        DMLog.d(TAG, "EventBus from: " + evt.source)

        onError(evt.errCode)
    }

    private fun registerUsbReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }

        // The three-argument registerReceiver overload requires an explicit exported or
        // not-exported flag.
        val flags = Context.RECEIVER_EXPORTED
        registerReceiver(usbReceiver, intentFilter, flags)
    }

    private fun registerBatteryBroadcast() {
        if (!isBatteryRegistered) {
            isBatteryRegistered = true
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(mBatteryReceiver, intentFilter)
        }
    }

    private fun unregisterBatteryBroadcast() {
        if (isBatteryRegistered) {
            unregisterReceiver(mBatteryReceiver)
            isBatteryRegistered = false
        }
    }

    /**
     * Percentage is level*100/scale, so level 45 with scale 50 gives 90. Any nonzero "plugged"
     * value counts as charging. At 30% or below while unplugged, the dialog is posted to the main
     * thread through the activity's lifecycle scope.
     */
    inner class BatteryReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_BATTERY_CHANGED == intent?.action) {
                val nowBatteryLevel = (intent.getIntExtra("level", 0) * 100f // 当前电量
                        / intent.getIntExtra("scale", 100) // 电池满电量
                        ).toInt()
                //获取充电状态
                val pluggedState = intent.getIntExtra("plugged", 0)
                val isCharging =
                    pluggedState != 0 // 0是电池，1是交流电，2是USB，4是无线充电，不等于0就是充电状态
                if (nowBatteryLevel <= 30 && !isCharging) {
                    this@CableRestoreActivity.lifecycleScope.launch(Dispatchers.Main) {
                        showLowBattery()
                    }
                }
            }
        }
    }

    /**
     * Shows the warning only while the window is visible. It unregisters the receiver first, and
     * registration happens only in onCreate, so at most one low-battery dialog appears per
     * activity instance; if the window is hidden, the receiver stays registered and can try again.
     */
    fun showLowBattery() {
        val decorView = window.decorView
        if (decorView.visibility == View.VISIBLE) {
            unregisterBatteryBroadcast()
            val dialog: MaterialAlertDialogBuilder =
                MaterialAlertDialogBuilder(this@CableRestoreActivity)
            dialog.setTitle(UniversalR.string.dialog_low_battery_title)
                .setMessage(UniversalR.string.dialog_low_battery_content_transfer)
                .setPositiveButton(
                    getString(UniversalR.string.dialog_low_battery_positive_button)
                ) { dialog: DialogInterface?, which: Int ->
                    dialog?.dismiss()
                }
            dialog.show()
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity (the main thread), so every
     * branch may update views; the service reaches it through the Messenger passed in
     * setRestoreClient.
     */
    private val cableHandler: Handler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CableService.MSG_EXTRACT_COMPLETE -> {
                    // Apply is started before the socket is stopped, so the next phase begins from
                    // the already extracted data.
                    cableService?.startApplyData()
                    cableService?.stopSocket()
                }

                CableService.MSG_START_EXTRACT -> {
                    isDataDlComplete = true
                    binding.headerDesc.text = getString(R.string.start_extract_desc)
                }

                CableService.MSG_BK_UP_ERR -> {
                    onError(msg.arg1)
                }

                // Notifies the helper package, opens the report screen, then stops the socket and
                // closes this screen, in that order.
                CableService.MSG_APPLY_COMPLETE -> {
                    DMLog.d(TAG, "MSG apply complete")
                    sendCloseSupportIosServiceBroadcast()
                    startActivity(Intent(this@CableRestoreActivity, CableReportActivity::class.java))
                    cableService?.stopSocket()
                    finish()
                }
                CableService.MSG_ENTER_ENCRYPTION_PWD -> {
                    showEncryptionPwdDialog(false)
                }
                CableService.MSG_RETRY_ENCRYPTION_PWD -> {
                    showEncryptionPwdDialog(true)
                }
            }
        }
    }
    /**
     * Builds the password prompt. The eye icon toggles between hidden and visible password input.
     * Confirm sends the typed text to the service, and Cancel stops the socket and finishes. When
     * isPwdRetry is true, a toast first says the previous password was wrong.
     */
    private fun showEncryptionPwdDialog(isPwdRetry: Boolean) {
        val context = this
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.layout_encryption_pwd_dialog, null)
        val mEdPwd = dialogView.findViewById<EditText>(R.id.ed_content)
        val btnPwdSwitch = dialogView.findViewById<ImageView>(R.id.pwd_visible_change_iv)
        btnPwdSwitch.setOnClickListener {
            // Only the exact hidden-password type switches to visible; any other inputType value
            // falls through to the hidden branch.
            if (mEdPwd.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT) {
                mEdPwd.inputType =
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                btnPwdSwitch.setImageResource(R.drawable.ic_password_visible)
            } else {
                mEdPwd.inputType =
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                btnPwdSwitch.setImageResource(R.drawable.ic_password_invisible)
            }
        }
        if (isPwdRetry) {
            Toast.makeText(context, R.string.backup_encryption_pwd_error, Toast.LENGTH_SHORT).show()
        }
        val dialog: MotoAlertDialog = MotoAlertDialog.Builder(this)
            .setTitle(R.string.backup_encryption_dialog_title)
            .setMessage(R.string.backup_encryption_dialog_msg)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                dialog.dismiss()
                cableService?.postEncryptionPwd(mEdPwd.text.toString())
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                cableService?.stopSocket()
                finish()
            }
            .show()
        // Confirm starts disabled right after show and is re-enabled by the watcher below once the
        // field is non-empty, so an empty password cannot be submitted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
        // 输入密码后才允许确认
        mEdPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !s.isNullOrEmpty()
            }
        })
    }

    /**
     * Shared by the footer checkbox and state restore, so doNotShowMask stays in step with the
     * checkbox.
     */
    private val screenOnCallback = { isScreenOn: Boolean ->
        doNotShowMask = isScreenOn
        DMLog.d(TAG, "doNotShowMask: " + doNotShowMask)
    }

    /**
     * The checkbox starts from the current doNotShowMask, so after recreation it shows the
     * restored value.
     */
    override fun initFooterView(): View = LayoutInflater.from(this)
        .inflate(R.layout.view_restore_footer, null).also { footerView ->
            footerView.findViewById<CheckBox>(R.id.screen_on_checkbox).apply {
                isChecked = doNotShowMask
                setOnCheckedChangeListener { _, isChecked ->
                    screenOnCallback(isChecked)
                }
            }
        }

    /**
     * Hook called by the base class to free resources; here it only closes the service socket.
     */
    override fun releaseRes() {
        cableService?.stopSocket()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RestoreProgressLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent?.apply {
            val types = getStringExtra("ios_selected_types")
            // Gson parses the extra as a list of strings, and every element is appended to
            // selectedCategories.
            selectedCategories.addAll(Gson().fromJson<List<String>>(types, object : TypeToken<List<String>>() {}.type))
            appList = getStringExtra("extra_install_app_list")
        }

        defaultBrightness = getScreenBrightness(this)

        if (savedInstanceState != null) {
            // takeIf keeps only a saved true, so a saved false leaves doNotShowMask as it already
            // was rather than clearing it.
            val isScreenOn = savedInstanceState.getBoolean(SCREEN_ON_VAL).takeIf { it }
            isScreenOn?.let {
                doNotShowMask = true
            }
            screenOnCallback(doNotShowMask)
        }

        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running; screen brightness and staying on are handled
        // by the window in keepScreenUnlock.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mover:KEEP_S_O")
        initUiState() // init ui;

        // Runs after initUiState so the restored values overwrite the zeroed display.
        if (savedInstanceState != null) {
            // 恢复成员变量数据
            currProgress = savedInstanceState.getFloat(KEY_PROGRESS, 0f)
            currTimeRemaining = savedInstanceState.getLong(KEY_TIME_REMAINING, 0L)
            updateUiState() // 刷新 UI
        }
        registerUsbReceiver()
        registerBatteryBroadcast()

        EventBus.getDefault().register(this)

        // Registers the reply Messenger before deciding to start, and skips startBackup when the
        // service reports a backup already running, so a recreated activity reattaches instead of
        // starting again.
        bindToService(CableService::class.java, CableRestoreActivity::class.java.simpleName) {
            cableService = it as CableService.CableBinder
            val msg = Message.obtain()
            msg.replyTo = Messenger(cableHandler)
            cableService?.setRestoreClient(msg)
            if (cableService?.backupRunning != true) {
                cableService?.startBackup(selectedCategories, appList)
            }
        }

        initBatterySavingMask(R.string.battery_saving_transfer_import_summary)
        keepScreenUnlock()
    }

    /**
     * Shows 0% and zero remaining time, without the clamping that updateUiState applies.
     */
    @SuppressLint("SetTextI18n")
    private fun initUiState() {
        // 第一次启动时，所有进度都是初始状态
        binding.progressTitle.text = CommonUtils.formatPercentage(
            0f,
            unitSpan = TextAppearanceSpan(
                application,
                UniversalR.style.transferDataUnit
            )
        )

        binding.timeTitle.text = CommonUtils.formatStyledTime(
            application,
            0L,
            style = TextAppearanceSpan(
                application,
                UniversalR.style.selectDataUnit
            )
        )
    }

    /**
     * Stores the mask choice and the cached progress values read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SCREEN_ON_VAL, doNotShowMask)
        // ✅ 保存进度数据
        outState.putFloat(KEY_PROGRESS, currProgress)
        outState.putLong(KEY_TIME_REMAINING, currTimeRemaining)
    }

    /**
     * Unregisters everything registered in onCreate; the battery receiver goes through its guard
     * because showLowBattery or the back dialog may already have removed it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(usbReceiver)
        unregisterBatteryBroadcast()
        releaseScreenUnlock()
    }

    /**
     * Back only exits after confirmation, which stops the socket and removes the battery receiver
     * before the normal back handling finishes the activity.
     */
    override fun onBackPressed() {
        MotoAlertDialog.Builder(this@CableRestoreActivity)
            .setTitle(R.string.confirm_cable_exit)
            .setMessage(R.string.confirm_cable_exit_msg)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.confirm) { _, _ ->
                cableService?.stopSocket()
                unregisterBatteryBroadcast()
                super.onBackPressed()  // finish Activity
            }
            .setCancelable(false)
            .show()
    }

    override fun getActivityTitle() = getString(R.string.cable_backup_data)

    companion object {
        const val DIM_BRIGHTNESS = 50
        // 6 × 3,600,000 ms = 21,600,000 ms, the wake-lock timeout.
        const val SIX_HOURS = 6 * 3_600_000L
        const val TAG = "IosRestore"
        private const val ACTION_CLOSE_IOSENTRYACTIVITY = "com.motorola.moversupport.ACTION_CLOSE_IOSENTRYACTIVITY"
        // Bundle keys shared by onSaveInstanceState and onCreate; changing one breaks restore.
        const val KEY_PROGRESS = "progress"
        const val KEY_TIME_REMAINING = "time_remaining"
        const val SCREEN_ON_VAL = "screen_on_val"
    }
}
