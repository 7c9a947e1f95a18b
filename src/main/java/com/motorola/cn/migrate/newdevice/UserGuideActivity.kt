/*
 * Runs the new-device screen that starts hosting a transfer. It binds to ServerService, hands the
 * service a Messenger wrapping a main-looper handler, then asks it to enable the hotspot. Messages
 * arriving on that Messenger drive the screen: sharing hotspot info, showing Wi-Fi or upgrade
 * dialogs, or moving to the waiting or receiving screen and finishing. A LiveData flag in the view
 * model switches the one fragment container between a guide and an old-device help page; the
 * footer button appears only with help. Back and upgrade callbacks release the service before
 * leaving.
 */
package com.motorola.cn.migrate.newdevice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UpgradeDialogHost
import com.motorola.cn.migrate.universal.UpgradeHelper
import com.motorola.cn.migrate.universal.databinding.ActivityUserGuideBinding
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserGuideActivity : BaseActivity(), UpgradeDialogHost {
    private lateinit var binding: ActivityUserGuideBinding
    private var footBinding: ButtonFooterBinding? = null
    /**
     * Null until the bind callback runs, so every use is null-safe and a release before binding
     * does nothing.
     */
    private var serverService: ServerService.ServerBinder? = null

    private val viewModel: UserGuideViewModel by viewModels()

    /**
     * Bound to the main looper, so dialogs, navigation and LiveData writes run on the UI thread
     * whatever thread sent the message.
     */
    private val msgHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // AP created, now share info.
                MSG_SERVER_STARTED -> {
                    // The sender must put the port as an Int in obj, or this cast throws.
                    val msgPort = msg.obj as Int
                    // Runs on the IO dispatcher inside lifecycleScope, so the sharing work is
                    // cancelled if the activity is destroyed.
                    lifecycleScope.launch(Dispatchers.IO) {
                        viewModel.shareHotspotInfo(this@UserGuideActivity, msgPort)
                    }
                }
                // The dialog id UPGRADE_CLIENT comes back through onUpgradeNegative and
                // onUpgradePositive, which ignore it, so answering this dialog changes nothing
                // here.
                MSG_NOTIFY_UPGRADE_CLIENT -> UpgradeHelper.notifyUpgradeRemoteDialog(
                    this@UserGuideActivity,
                    true,
                    UPGRADE_CLIENT
                )
                MSG_FORCE_UPGRADE_CURRENT -> UpgradeHelper.forceUpgradeCurrentDialog(
                    this@UserGuideActivity,
                    FORCE_UPGRADE_CURRENT
                )
                // Data sharing complete, switch to waiting for data.
                MSG_WAITING_FOR_DATA -> startActivity(
                    Intent(this@UserGuideActivity, WaitingForDataActivity::class.java)
                ).also { finish() }
                MSG_WIFI_NOT_ENABLED -> {
                    showWifiNotEnabledDialog()
                }
                MSG_WIFI_OCCUPIED -> {
                    showWifiOccupiedDialog()
                }
                MSG_RECONNECT_CONFIRMED -> {
                    serverService?.startPingPong()  // Start PingPong since we are ready for receiving data
                    startActivity(Intent(this@UserGuideActivity, ReceivingDataActivity::class.java))
                    finish()
                }
                MSG_CLIENT_NOT_RECONNECT -> {
                    Toast.makeText(this@UserGuideActivity,
                        getString(R.string.old_phone_is_not_reconnect),
                        Toast.LENGTH_SHORT).show()
                }
                // AP turned off
                200 -> {
                    // Acts only after AP info has arrived and while the window is visible, so an
                    // AP stop before STATE_AP_AVAILABLE or while hidden is ignored.
                    if (viewModel.serverApInfo.value != null && window.decorView.visibility == View.VISIBLE) {
                        serverService?.releaseService()
                        finish()
                        DMLog.i(TAG, "Finish due to AP stop")
                    }
                }
                STATE_AP_AVAILABLE -> {
                    // Setting this value is what arms the AP-stop branch above.
                    viewModel.serverApInfo.value = msg.obj as ServerApInfo
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Fires for the current value and each change: false shows the guide with the footer
        // hidden, true ensures a footer and shows help with it visible.
        viewModel.isOldDeviceHelp().observe(this) { isOldDeviceHelp ->
            if (!isOldDeviceHelp) {
                replaceFragment(UserGuideFragment(), R.string.connect_old_phone, View.GONE)
            } else {
                // The footer is inflated and added only once, so switching back and forth does not
                // stack footers.
                if (footBinding == null) {
                    addFooterView(initFooterView())
                }
                replaceFragment(OldDeviceHelpFragment(), R.string.old_device_help_title, View.VISIBLE)
            }
        }

        // A missing intent or extra counts as a fresh, non-reconnect session.
        val isReconnect = intent?.getBooleanExtra("extra_reconnect", false) ?: false
        // The reconnect flag and reply handler are set before enableHotspot, so the service
        // already has both when the hotspot starts.
        bindToService(ServerService::class.java, TAG) { binder ->
            serverService = binder as ServerService.ServerBinder
            serverService?.setIsReconnect(isReconnect)
            // The handler travels to the service as the replyTo Messenger of an otherwise empty
            // Message.
            binder.setUserGuideHandler(Message.obtain().apply {
                replyTo = Messenger(msgHandler)
            })
            binder.enableHotspot()
        }
    }

    private fun showWifiNotEnabledDialog() {
        // Skips the dialog once the activity is destroyed, since a dialog needs a live window.
        if (isDestroyed) return
        val wifiDialog = MaterialAlertDialogBuilder(this)
        wifiDialog.setTitle(R.string.wifi_not_enabled_title)
        wifiDialog.setMessage(R.string.wifi_not_enabled_msg)
        // Opens Wi-Fi settings and finishes this screen, so the user must start the flow again
        // after enabling Wi-Fi.
        wifiDialog.setPositiveButton(getString(R.string.go_enable)) { dialog, _ ->
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            dialog?.dismiss()
            finish()
        }
        wifiDialog.show()
    }

    private fun showWifiOccupiedDialog() {
        if (isDestroyed) return
        val wifiDialog = MaterialAlertDialogBuilder(this)
        wifiDialog.setTitle(R.string.p2p_occupied)
        wifiDialog.setMessage(R.string.p2p_occupied_msg)
        // Only dismisses; the activity stays and waits for further messages.
        wifiDialog.setPositiveButton(getString(R.string.got_it)) { dialog, _ ->
            dialog?.dismiss()
        }
        wifiDialog.show()
    }

    override fun onBackPressed() {
        // From the help page, back returns to the guide; only from the guide does back leave and
        // release the service.
        if (viewModel.isOldDeviceHelp().value == true) {
            viewModel.isOldDeviceHelp().value = false
            return
        }
        super.onBackPressed()
        serverService?.releaseService()
    }

    private fun initFooterView(): View? {
        footBinding = ButtonFooterBinding.inflate(layoutInflater)
        footBinding?.footerButton?.setText(R.string.old_device_help_installed)
        footBinding?.footerButton?.setOnClickListener {
            viewModel.isOldDeviceHelp().value = false
        }
        return footBinding?.root
    }

    private fun replaceFragment(fragment: Fragment, title: Int, visibility: Int) {
        // If it already has Fragment, then replace it. Otherwise, just add a new one.
        if (supportFragmentManager.fragments.size > 0) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment).commit()
        } else {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment).commit()
        }
        updateTitle(title)
        // footBinding is null until help is first shown, so showing the guide first skips this.
        footBinding?.footerContainer?.visibility = visibility
    }

    override fun getActivityTitle(): String = getString(R.string.connect_old_phone)

    /**
     * Both answers to the forced-upgrade dialog release the service, record the transfer as
     * complete and finish; other ids are ignored.
     */
    override fun onUpgradeNegative(who: Int) {
        if (who == FORCE_UPGRADE_CURRENT) {
            serverService?.releaseService()
            CommonUtils.writeSp("key_transfer_complete", true)
            finish()
        }
    }

    override fun onUpgradePositive(who: Int) {
        when (who) {
            FORCE_UPGRADE_CURRENT -> {
                serverService?.releaseService()
                CommonUtils.writeSp("key_transfer_complete", true)
                finish()
            }
        }
    }

    override fun getHostActivity(): Activity = this

    companion object {
        const val TAG = "UserGuideActivity"
        /**
         * Message codes matched against msg.what in msgHandler.
         */
        const val MSG_SERVER_STARTED: Int = 1001
        const val MSG_WAITING_FOR_DATA: Int = 1002
        const val MSG_FORCE_UPGRADE_CURRENT: Int = 1003
        const val MSG_NOTIFY_UPGRADE_CLIENT: Int = 1004
        const val MSG_WIFI_NOT_ENABLED: Int = 1005
        const val MSG_WIFI_OCCUPIED: Int = 1006
        const val STATE_AP_AVAILABLE: Int = 1007
        const val MSG_CLIENT_NOT_RECONNECT: Int = 1008
        const val MSG_RECONNECT_CONFIRMED: Int = 1009

        /**
         * Dialog ids passed to UpgradeHelper and returned in the upgrade callbacks.
         */
        const val FORCE_UPGRADE_CURRENT: Int = 2000
        const val UPGRADE_CLIENT: Int = 2001
    }
}
