/*
 * Runs on the sending phone once Wi-Fi is connected. It binds to ClientService and passes it the
 * server socket address plus a Messenger wrapping msgHandler, then polls until the service reports
 * the server's version-confirm response. A successful response stores the transaction and transfer
 * identifiers, saves the remote device's capabilities, and opens either breakpoint resume or data
 * selection. A failed response drives the upgrade dialogs through the UpgradeDialogHost callbacks
 * below. The handler and the polling coroutine both run on the main thread, so the handler is the
 * one place where service replies change this activity's fields.
 */
package com.motorola.cn.migrate.olddevice

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.provider.Settings
import android.text.style.TextAppearanceSpan
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.olddevice.dataselect.DataSelectActivity
import com.motorola.cn.migrate.olddevice.sendingdata.SendingDataActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UpgradeDialogHost
import com.motorola.cn.migrate.universal.UpgradeHelper
import com.motorola.cn.migrate.universal.databinding.ActivityWifiConnectedBinding
import com.motorola.cn.migrate.universal.databinding.DlProgressDialogBinding
import com.motorola.cn.migrate.universal.message.VerConfirmResponseInfo
import com.motorola.cn.migrate.universal.qrcode.ScanQrActivity
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.myui.dialog.MotoAlertDialog
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WifiConnectedActivity : BaseActivity(), UpgradeDialogHost {

    /**
     * The downloaded APK file.
     */
    private var apkFile: File? = null
    /**
     * Set only by MSG_SERVER_BOUND; the polling loop in onCreate will not leave until this is true
     * and the minimum wait has passed.
     */
    private var isServerBound: Boolean = false
    /**
     * Stays null until MSG_SERVER_BOUND arrives; if it is still null after the loop, the post-wait
     * block does nothing.
     */
    private var verResponseInfo: VerConfirmResponseInfo? = null
    /**
     * Created together with dialogBinding in showDownloadDialog; before that, the safe calls make
     * progress messages and dismiss() do nothing.
     */
    private var progressDialog: Dialog? = null
    private var dialogBinding: DlProgressDialogBinding? = null
    /**
     * Assigned in the bind callback; the later !! uses assume binding completed before the
     * server's response was handled.
     */
    private var clientService: ClientService.ClientBinder? = null
    /**
     * Copied from a successful response so the MSG_SERVER_READY branch can forward it, together
     * with clientIdentifier.
     */
    private var transID: String? = null
    private var clientIdentifier: String? = null

    private val binding: ActivityWifiConnectedBinding by lazy {
        ActivityWifiConnectedBinding.inflate(layoutInflater)
    }

    /**
     * Returns from the unknown-app-sources settings screen. The result code is ignored and the
     * permission is checked again directly, so installation goes ahead whenever the user granted
     * it, however they left the screen.
     */
    private val activityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (!packageManager.canRequestPackageInstalls()) {
                Toast.makeText(
                    this,
                    getString(R.string.install_apk_not_granted),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                installPackage()
            }
        }

    /**
     * Receives every reply the service sends through the Messenger built in onCreate; msg.what
     * selects the branch and msg.obj is cast to the type that branch expects.
     */
    private val msgHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_SERVER_BOUND -> {
                    isServerBound = true
                    verResponseInfo = msg.obj as VerConfirmResponseInfo
                }

                MSG_APK_DOWNLOADED -> {
                    apkFile = msg.obj as File
                    // The progress dialog is closed before handing off to either the settings
                    // screen or the package installer.
                    progressDialog?.dismiss()
                    if (!packageManager.canRequestPackageInstalls()) {
                        activityResultLauncher.launch(
                            Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:$packageName")
                            )
                        )
                    } else {
                        installPackage()
                    }
                }

                MSG_APK_DL_PROGRESS -> {
                    // msg.obj is a fraction, e.g. 0.456f becomes 45.6, so the bar shows 45 while
                    // the text formats 45.6. A fraction above 1 caps the bar at 100 but not the
                    // text.
                    val percentage = (msg.obj as Float) * 100
                    val progress = percentage.toInt().coerceAtMost(100)
                    val text = getString(
                        com.motorola.cn.migrate.universal.R.string.downloading_app,
                        CommonUtils.formatPercentage(
                            percentage,
                            TextAppearanceSpan(
                                this@WifiConnectedActivity,
                                com.motorola.cn.migrate.universal.R.style.transferDataUnit
                            )
                        )
                    )
                    dialogBinding?.itemProgress?.max = 100
                    dialogBinding?.itemProgress?.progress = progress
                    dialogBinding?.dlAppTxt?.text = text
                }

                MSG_APK_DL_COMPLETE -> {
                    // After the APK download completes, the flow moves to QR scanning and this
                    // screen is removed.
                    startActivity(Intent(this@WifiConnectedActivity, ScanQrActivity::class.java))
                    finish()
                }

                ClientService.MSG_SERVER_READY -> {
                    // The server is ready to receive, so the identifiers saved from the successful
                    // response are forwarded to the sending screen.
                    val intent = Intent(this@WifiConnectedActivity, SendingDataActivity::class.java)
                    intent.putExtra(EXTRA_TRANSACTION_ID, transID)
                    intent.putExtra(EXTRA_TRANSFER_IDENTIFIER, clientIdentifier)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Read as a plain Serializable; the cast to InetSocketAddress inside the bind callback
        // throws if the extra holds another type.
        val socketAddress = intent?.getSerializableExtra("socket_address")
        // Passed unchanged to connectServer as its second argument.
        val waitIntent = intent?.getStringExtra("server_cert_fp")

        if (socketAddress == null) {
            Toast.makeText(this, R.string.socket_address_invalid, Toast.LENGTH_SHORT).show()
        } else {
            CommonUtils.deleteDBFilesCache(this.application)
            // Everything inside this callback runs only after the service connects, so the connect
            // request always carries a bound binder.
            bindToService(ClientService::class.java, "WifiConnectedActivity") { binder ->
                clientService = binder as ClientService.ClientBinder
                val msg = Message.obtain()
                // replyTo is how the service gets msgHandler, and so how every MSG_* constant
                // reaches this activity.
                msg.replyTo = Messenger(msgHandler)
                msg.data = Bundle().apply {
                    putSerializable("socket_address", socketAddress as InetSocketAddress)
                }
                clientService!!.connectServer(msg, waitIntent)
            }

            // Each step waits 500 ms. For example, if the server binds at 700 ms, the loop still
            // runs until waitTime reaches 2000, so this screen stays up at least two seconds.
            // While the server stays unbound, every step from 20000 ms on calls finish() again.
            lifecycleScope.launch {
                var waitTime = 0
                // Wait at least MINIMUM_WAIT_TIME and until the server is bound; past the timeout, keep finishing
                while (!(isServerBound && waitTime >= MINIMUM_WAIT_TIME)) {
                    if (waitTime >= WAIT_FOR_SERVER_TIMEOUT) {
                        finish()
                    }
                    delay(500)
                    waitTime += 500
                }

                // Reached only after isServerBound is true; a response with success false goes to
                // the upgrade checks instead.
                verResponseInfo?.let {
                    if (it.success) {
                        clientIdentifier = it.transferIdentifier
                        transID = it.transactionId
                        // TransferListDB is invalidated before the new transaction id is given to
                        // the service and the remote state is saved.
                        TransferListDB.invalidate()
                        clientService!!.setTransactionID(it.transactionId)
                        persistRemoteState(it)
                        // The remote side reports an existing transfer database, so the user
                        // chooses between resuming and starting over; otherwise data selection
                        // opens directly.
                        if (it.isTransferDBExists) {
                            MotoAlertDialog.Builder(this@WifiConnectedActivity).apply {
                                setTitle(R.string.breakpoint_resume_dialog_title)
                                setMessage(R.string.breakpoint_resume_dialog_message)
                                setPositiveButton(
                                    R.string.breakpoint_resume_dialog_positive_button_text
                                ) { _, _ ->
                                    clientService!!.setTransferList(it.transferList)
                                    val intent = Intent(this@WifiConnectedActivity,
                                        BreakpointResumeInfoActivity::class.java)
                                    intent.putExtra(EXTRA_TRANSACTION_ID, it.transactionId)
                                    intent.putExtra(EXTRA_IS_RECEIVER_PRELOAD, it.isPreload)
                                    intent.putExtra(EXTRA_LAST_TRANSFER_TIME,
                                        it.lastTransferTime)
                                    intent.putExtra(EXTRA_TRANSFER_IDENTIFIER,
                                        clientIdentifier)
                                    intent.putExtra(EXTRA_AVAILABLE_SPACE,
                                        it.availableSpace)
                                    startActivity(intent)
                                    finish()
                                }
                                // Starting over opens the same data selection screen as the
                                // no-database branch, with the same extras.
                                setNegativeButton(
                                    R.string.breakpoint_resume_dialog_negative_button_text
                                ) { _, _ ->
                                    val intent = Intent(this@WifiConnectedActivity,
                                        DataSelectActivity::class.java)
                                    intent.putExtra(EXTRA_AVAILABLE_SPACE,
                                        it.availableSpace)
                                    intent.putExtra(EXTRA_TRANSACTION_ID, it.transactionId)
                                    intent.putExtra(EXTRA_IS_RECEIVER_PRELOAD,
                                        it.isPreload)
                                    intent.putExtra(EXTRA_TRANSFER_IDENTIFIER,
                                        clientIdentifier)
                                    startActivity(intent)
                                    finish()
                                }
                                // The dialog cannot be dismissed, so the user must pick one of the
                                // two paths.
                                setCancelable(false)
                                show()
                            }
                        } else {
                            val intent = Intent(this@WifiConnectedActivity,
                                DataSelectActivity::class.java)
                            intent.putExtra(EXTRA_AVAILABLE_SPACE,
                                it.availableSpace)
                            intent.putExtra(EXTRA_TRANSACTION_ID, it.transactionId)
                            intent.putExtra(EXTRA_IS_RECEIVER_PRELOAD,
                                it.isPreload)
                            intent.putExtra(EXTRA_TRANSFER_IDENTIFIER, clientIdentifier)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        // A blank appVersionName sends the response to handleResponseFromV1;
                        // otherwise major versions are compared.
                        if (it.appVersionName.isNullOrBlank()) {
                            handleResponseFromV1(it)
                        } else {
                            handleResponse(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the remote capabilities in shared preferences for later screens. The size and
     * device-name keys are removed before being written again, and a null deviceName is stored as
     * an empty string.
     */
    private fun persistRemoteState(it: VerConfirmResponseInfo) {
        CommonUtils.writeSp("val_is_remote_has_pkb", it.hasPKB)
        CommonUtils.writeSp("val_is_remote_support_backup", it.supportBackup)

        CommonUtils.removeSp("key_wechat_size")
        CommonUtils.writeSp("key_wechat_size", it.wechatDataSize)

        CommonUtils.removeSp("key_new_device_name")
        CommonUtils.writeSp("key_new_device_name", it.deviceName ?: "")
    }

    /**
     * The response message is only logged as the remote version; the dialog is always raised with
     * false and 504, whatever the response holds.
     */
    private fun handleResponseFromV1(response: VerConfirmResponseInfo) {
        val version = response.message
        DMLog.d(TAG, "Remote version $version")
        UpgradeHelper.notifyUpgradeRemoteDialog(this, false, 504)
    }

    /**
     * Only a remote major version above the local one shows a dialog. For example, remote 3 and
     * local 2 shows it; equal versions return without any navigation. A forced upgrade needs
     * matching Build.TYPE values and either an app-store build on the remote side or this app
     * being a system APK.
     */
    private fun handleResponse(response: VerConfirmResponseInfo) {
        val remoteMajorVersion = CommonUtils.getMajorVersion(response.appVersionName!!)
        val currentMajorVersion = CommonUtils.getCurrentMajorVersion(this)
        DMLog.d(TAG, "Remote : $remoteMajorVersion, Current : $currentMajorVersion")

        if (remoteMajorVersion <= currentMajorVersion) {
            return
        }

        DMLog.d(TAG, "BuildType, R:${response.buildType}, C:${Build.TYPE}")
        val grayUpgradeable = response.isAppStoreVersion || SystemUtils.isSystemAPK(this)
        val canForceUpgrade = response.buildType == Build.TYPE && grayUpgradeable
        UpgradeHelper.forceUpgradeDialog(this, canForceUpgrade)
    }

    /**
     * Builds a content URI through the packageName + ".FileProvider" authority and grants the
     * installer read access to it. Any exception, including a null apkFile, is only logged, and
     * the user stays on this screen.
     */
    private fun installPackage() {
        try {
            DMLog.d(TAG, "Start install " + apkFile?.absolutePath)
            // The preference is written before the installer starts, so it is set even if the
            // install is later cancelled.
            CommonUtils.writeSp("key_instant_upgrade", "val_upgrade_old_phone")
            val apkIntent = Intent(Intent.ACTION_VIEW)
            apkIntent.setDataAndType(
                FileProvider.getUriForFile(
                    this,
                    packageName + ".FileProvider",
                    apkFile!!
                ),
                "application/vnd.android.package-archive"
            )
            apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            apkIntent.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(apkIntent)
        } catch (e: Exception) {
            DMLog.e(TAG, "Install apk failed: ${e.message}")
        }
    }

    /**
     * Back never leaves directly: disconnecting tells the service the selection was cancelled,
     * then finishes; continuing only closes the dialog.
     */
    override fun onBackPressed() {
        MotoAlertDialog.Builder(this).apply {
            setTitle(R.string.dialog_disconnect_title)
            setMessage(R.string.dialog_disconnect_message)
            setPositiveButton(getString(R.string.disconnect)) { dialogInterface, _ ->
                dialogInterface?.dismiss()
                clientService?.onSelectionCanceled()
                finish()
            }
            setNegativeButton(getString(R.string.dialog_disconnect_continue_button)) { dialogInterface, _ ->
                dialogInterface?.dismiss()
            }
            show()
        }
    }

    override fun getActivityTitle() = getString(R.string.connect_success)

    // Once the user has canceled a "Force upgrade" alert, cancel the entire migration process
    override fun onUpgradeCanceled(upgradeType: Int) {
        // Other upgrade types are ignored here, so cancelling them leaves the connection and this
        // screen as they are.
        if (upgradeType == UpgradeHelper.TYPE_FORCE_UPGRADE) {
            DMLog.w(TAG, "User canceled force upgrade")
            clientService?.onSelectionCanceled()
            CommonUtils.finishAll()
        }
    }

    override fun onDownloadFromPeer() {
        // The dialog and its binding exist before downloadApk starts, so the first progress
        // message has a view to update.
        showDownloadDialog()
        clientService?.downloadApk()
    }

    private fun showDownloadDialog() {
        dialogBinding = DlProgressDialogBinding.inflate(layoutInflater)
        progressDialog = MaterialAlertDialogBuilder(this)
            .setView(dialogBinding!!.root)
            .create()
        progressDialog?.apply {
            setCancelable(false)
        }

        progressDialog?.show()
    }

    /**
     * Ends only this activity; unlike a cancelled forced upgrade, it does not notify the service.
     */
    override fun onFailed() {
        DMLog.d(TAG, "Upgrade failed")
        finish()
    }

    // On a warning upgrade, release the process network binding before finishing
    override fun onUpgradeConfirmed(upgradeType: Int) {
        // A confirmed forced upgrade closes every activity; confirming a server upgrade finishes
        // only this one.
        if (upgradeType == UpgradeHelper.TYPE_FORCE_UPGRADE) {
            DMLog.w(TAG, "User confirmed force upgrade")
            CommonUtils.finishAll()
        } else if (upgradeType == UpgradeHelper.TYPE_UPGRADE_SERVER) {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Passing null clears any network binding for this process, so later traffic uses the
            // default network again.
            connectivityManager.bindProcessToNetwork(null)
            finish()
        }
    }

    /**
     * Upgrade dialogs use this as the activity they are shown on.
     */
    override fun getHostActivity(): Activity {
        return this
    }

    companion object {
        const val TAG = "WifiConnected"
        /**
         * Both are milliseconds and step by 500 in the polling loop, so they are reached after 4
         * and 40 steps.
         */
        const val MINIMUM_WAIT_TIME = 2000
        const val WAIT_FOR_SERVER_TIMEOUT = 20_000
        /**
         * The what codes this handler expects from the service; MSG_SERVER_READY is defined on
         * ClientService instead.
         */
        const val MSG_SERVER_BOUND = 100
        const val MSG_APK_DOWNLOADED = 200
        const val MSG_APK_DL_PROGRESS = 300
        const val MSG_APK_DL_COMPLETE = 400

        /**
         * Intent extra keys attached to every screen this activity starts after a successful
         * response.
         */
        const val EXTRA_TRANSACTION_ID = "transaction_id"
        const val EXTRA_IS_RECEIVER_PRELOAD = "is_receiver_preload"
        const val EXTRA_LAST_TRANSFER_TIME = "last_transfer_time"
        const val EXTRA_TRANSFER_IDENTIFIER = "transfer_identifier"
        const val EXTRA_AVAILABLE_SPACE = "available_space"
    }
}
