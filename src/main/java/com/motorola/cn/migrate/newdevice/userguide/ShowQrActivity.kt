/*
 * Runs the new phone's side of pairing. It binds to WirelessService, hands the service a Messenger
 * for msgHandler and asks it to enable the hotspot for the old phone's type. The service reports
 * back through message codes. Access point details fill the name label, a server start passes the
 * port and certificate fingerprint to the view model, and version confirmation moves on to the
 * next screen. Upgrade, Wi-Fi and APK download messages drive dialogs, and a Compose help sheet
 * and the received-APK install sit on the same activity.
 */
package com.motorola.cn.migrate.newdevice.userguide

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.motorola.cn.migrate.newdevice.WaitingForDataActivity
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.UpgradeDialogHost
import com.motorola.cn.migrate.universal.UpgradeHelper
import com.motorola.cn.migrate.universal.databinding.DlProgressDialogBinding
import com.motorola.cn.migrate.universal.databinding.FragmentUserGuideBinding
import com.motorola.myui.dialog.MotoAlertDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The new phone's connect screen: brings up the Wi-Fi Direct group (or the hotspot for an iPhone)
 * through WirelessService and shows the QR code the old phone scans. It moves on to
 * WaitingForDataActivity once the old phone's version is accepted.
 */
class ShowQrActivity : BaseActivity(), UpgradeDialogHost {
    private lateinit var binding: FragmentUserGuideBinding
    private val viewModel: UserGuideViewModel by viewModels()
    /**
     * Null until bindToService delivers the binder; every use goes through ?., so calls made
     * before then are skipped.
     */
    private var wirelessService: WirelessService.ServerBinder? = null

    // 100 = Moto Android, 200 = other Android, 300 = iOS
    private var oldDeviceType = 100
    /**
     * Compose state: setting it to true from either help view recomposes the ComposeView and shows
     * the sheet, and the sheet's dismiss callback sets it back to false.
     */
    private var showHelp by mutableStateOf(false)
    /**
     * Both are created in onDownloadFromPeer; until then, the progress updates below find null and
     * do nothing.
     */
    private var progressDialog: MotoAlertDialog? = null
    private var dialogBinding: DlProgressDialogBinding? = null
    /**
     * Set when the APK arrives, and read by installPackage, including after a return from the
     * permission screen.
     */
    private var apkFile: File? = null

    // Back from the "install unknown apps" setting: install the received APK if now allowed.
    private val installPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // If the user still declined, nothing happens and the APK stays in Downloads.
            if (packageManager.canRequestPackageInstalls()) installPackage()
        }

    /**
     * Bound to the main looper, so every case below runs on the UI thread, where views and dialogs
     * may be touched.
     */
    private val msgHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Setting the LiveData triggers the observer in onCreate that shows the device
                // name.
                STATE_AP_AVAILABLE -> viewModel.serverApInfo.value = msg.obj as ServerApInfo
                // The server listens: arg1 is its port, obj the certificate fingerprint.
                MSG_SERVER_STARTED -> {
                    val port = msg.arg1
                    val certFp = msg.obj as String
                    // Runs on the IO dispatcher in the activity's lifecycle scope, so it is
                    // cancelled when the activity is destroyed.
                    lifecycleScope.launch(Dispatchers.IO) {
                        viewModel.shareHotspotInfo(this@ShowQrActivity, port, certFp, oldDeviceType)
                    }
                }
                MSG_VERSION_CONFIRMED -> {
                    // The activity finishes so that going back from the next screen does not
                    // return to the QR code.
                    startActivity(Intent(this@ShowQrActivity, WaitingForDataActivity::class.java))
                    finish()
                }
                MSG_FORCE_UPGRADE_CURRENT -> UpgradeHelper.forceUpgradeDialog(this@ShowQrActivity, msg.obj as Boolean)
                MSG_NOTIFY_UPGRADE_CLIENT -> UpgradeHelper.notifyUpgradeRemoteDialog(
                    this@ShowQrActivity, true, UpgradeHelper.TYPE_UPGRADE_CLIENT
                )
                // Only the Wi-Fi-off case offers a button to the Wi-Fi settings; the P2P cases
                // only explain the problem.
                MSG_WIFI_NOT_ENABLED -> showWifiDialog(R.string.wifi_not_enabled_title, R.string.wifi_not_enabled_msg, true)
                MSG_P2P_OCCUPIED -> showWifiDialog(R.string.p2p_occupied, R.string.p2p_occupied_msg, false)
                MSG_P2P_ERROR -> showWifiDialog(R.string.p2p_error, R.string.p2p_error_msg, false)
                // Access point stopped
                200 -> {
                    // Releases the service before finishing, so the connection is not left open
                    // without this screen.
                    wirelessService?.releaseService()
                    finish()
                    DMLog.i(TAG, "Finish due to AP stop")
                }
                MSG_MOVER_APK_RECEIVED -> {
                    // The download dialog closes first, and the file name in obj is resolved
                    // against the public Downloads folder.
                    progressDialog?.dismiss()
                    apkFile = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        msg.obj as String
                    )
                    // Installs at once when allowed; otherwise it opens this app's unknown-sources
                    // setting, and the launcher above installs on return.
                    if (packageManager.canRequestPackageInstalls()) {
                        installPackage()
                    } else {
                        installPermissionLauncher.launch(
                            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
                        )
                    }
                }
                MSG_APK_DL_PROGRESS -> {
                    val total = wirelessService?.getApkContentLen() ?: 0L
                    // Multiplies before dividing so that integer math keeps the percentage: 512 of
                    // 2048 bytes gives 512*100/2048 = 25. An unknown or zero length shows 0, and a
                    // count past the total is capped at 100.
                    val progress = if (total > 0) ((msg.obj as Long) * 100 / total).toInt().coerceAtMost(100) else 0
                    dialogBinding?.itemProgress?.max = 100
                    dialogBinding?.itemProgress?.progress = progress
                    dialogBinding?.dlAppTxt?.text = getString(R.string.downloading_app, "$progress%")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentUserGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra defaults to 100, the same as the field's starting value.
        oldDeviceType = intent.getIntExtra("old_device_type", 100)

        // The iCloud tips show only for type 300, and the installed-app note only for type 100.
        binding.icloudTipsGroup.visibility = if (oldDeviceType == 300) View.VISIBLE else View.GONE
        binding.motoMoverInstalled.visibility = if (oldDeviceType == 100) View.VISIBLE else View.GONE
        binding.helpIcon.setOnClickListener { showHelp = true }
        binding.helpText.setOnClickListener { showHelp = true }
        // Hosts the help sheet for the old phone's type; the sheet is a popup of its own.
        binding.root.addView(ComposeView(this).apply {
            setContent {
                if (showHelp) {
                    // Any type other than 300 or 200, including the default 100, gets the third
                    // sheet.
                    when (oldDeviceType) {
                        300 -> IosHelp { showHelp = false }
                        200 -> OtherAndroidHelp { showHelp = false }
                        else -> MotoDeviceHelp { showHelp = false }
                    }
                }
            }
        })

        viewModel.serverApInfo.observe(this) {
            binding.deviceName.text = getString(R.string.new_device_name, it.deviceName)
        }
        viewModel.qrBmp.observe(this) {
            binding.qrBitmap.setImageBitmap(it)
            // In test mode, the scan hint replaces the device name; a later serverApInfo update
            // would overwrite it again.
            if (viewModel.isTestUrl) {
                binding.deviceName.text = getString(R.string.please_scan_with_browser)
            }
        }

        bindToService(WirelessService::class.java, TAG) { binder ->
            wirelessService = binder as WirelessService.ServerBinder
            // The handler is registered before the hotspot starts, so its messages have a target.
            binder.setUserGuideHandler(Message.obtain().apply {
                replyTo = Messenger(msgHandler)
            })
            binder.enableHotspot(oldDeviceType)
        }
    }

    private fun showWifiDialog(title: Int, message: Int, openSettings: Boolean) {
        // A message can arrive after the activity is destroyed, and a dialog cannot be shown then.
        if (isDestroyed) return
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        if (openSettings) {
            // Going to settings also finishes this screen, so the user starts pairing again
            // afterwards.
            builder.setPositiveButton(getString(R.string.go_enable)) { dialog, _ ->
                dialog?.dismiss()
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                finish()
            }
        } else {
            builder.setPositiveButton(getString(R.string.got_it)) { dialog, _ ->
                dialog?.dismiss()
            }
        }
        builder.show()
    }

    private fun installPackage() {
        try {
            // A null apkFile makes the !! below throw; like any install failure, it is caught and
            // only logged.
            DMLog.d(TAG, "Start install " + apkFile?.absolutePath)
            // Tells the upgraded app to go straight back to the new-phone path.
            CommonUtils.writeSp("key_instant_upgrade", "val_upgrade_new_phone")
            val apkIntent = Intent(Intent.ACTION_VIEW)
            // The file is shared as a content URI; getUriForFile throws unless a FileProvider with
            // this authority covers the Downloads path.
            apkIntent.setDataAndType(
                FileProvider.getUriForFile(this, "$packageName.FileProvider", apkFile!!),
                "application/vnd.android.package-archive"
            )
            // NEW_TASK starts the installer as its own task, and the grant flag lets it read the
            // content URI.
            apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(apkIntent)
        } catch (e: Exception) {
            DMLog.e(TAG, "Install apk failed: ${e.message}")
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        wirelessService?.releaseService()
    }

    override fun getActivityTitle(): String = getString(R.string.connect_old_phone)

    override fun getHostActivity(): Activity = this

    // This phone goes to the store for the upgrade, so the connection is given up.
    override fun onUpgradeConfirmed(upgradeType: Int) {
        // Only a forced upgrade ends pairing here; other upgrade types leave the connection as it
        // is.
        if (upgradeType == UpgradeHelper.TYPE_FORCE_UPGRADE) {
            wirelessService?.releaseService()
            finish()
        }
    }

    override fun onUpgradeCanceled(upgradeType: Int) {
        DMLog.d(TAG, "Upgrade canceled: $upgradeType")
    }

    // The old phone sends its newer APK over the open connection.
    override fun onDownloadFromPeer() {
        dialogBinding = DlProgressDialogBinding.inflate(layoutInflater)
        // The dialog cannot be cancelled, so it stays up until MSG_MOVER_APK_RECEIVED dismisses
        // it.
        progressDialog = MotoAlertDialog.Builder(this).setView(dialogBinding!!.root).create()
        progressDialog?.setCancelable(false)
        progressDialog?.show()
        // Progress then arrives as MSG_APK_DL_PROGRESS, with the received byte count in obj.
        wirelessService?.notifyClientToUpload()
    }

    companion object {
        const val TAG = "ShowQrActivity"
        // Message codes from WirelessService, in msg.what
        const val MSG_SERVER_STARTED = 1001
        const val MSG_VERSION_CONFIRMED = 1002
        const val MSG_FORCE_UPGRADE_CURRENT = 1003
        const val MSG_NOTIFY_UPGRADE_CLIENT = 1004
        const val MSG_WIFI_NOT_ENABLED = 1005
        const val MSG_P2P_OCCUPIED = 1006
        const val STATE_AP_AVAILABLE = 1007
        const val MSG_P2P_ERROR = 1008
        /**
         * The codes in the 2000 range belong to the APK transfer from the old phone.
         */
        const val MSG_MOVER_APK_RECEIVED = 2006
        const val MSG_APK_DL_PROGRESS = 2007
    }
}
