/*
 * Drives the new-device side of the cable link to an iOS phone. Once the cable service binds, it
 * shows a non-cancellable progress dialog, deletes the app's external cache, then asks the service
 * to pair. Pairing errors arrive two ways, as Messenger messages to pairHandler and as
 * CableErrEvent posts on EventBus, and both go to the inherited onError. On success it dismisses
 * the dialog, drops the reply messenger and opens IosDataSelectActivity with the cable source type
 * and the iOS version. A USB detach broadcast stops the socket and closes the screen, and the
 * receiver and EventBus registrations made in onCreate are undone in onDestroy.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.appcable.util.FileUtil
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.CableConnectingDialogBinding
import com.motorola.cn.migrate.newdevice.databinding.IosCableConnectedActivityBinding
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.CableErrEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CableConnectedActivity: IosErrorHandlingActivity() {
    private lateinit var binding: IosCableConnectedActivityBinding
    /**
     * Set only inside the bindToService callback, so code that can run before binding must check
     * isInitialized, as usbReceiver does.
     */
    lateinit var cableService: CableService.CableBinder
    /**
     * Holds the dialog from the latest showConnectingProgress call; it is dismissed on pairing
     * success, on USB detach and in releaseRes.
     */
    var connectingDialog: Dialog? = null

    companion object {
        const val TAG = "CableConnectedActivity"
    }

    /**
     * Stops the service socket and closes the dialog; it reads cableService directly, so it
     * expects binding to have completed.
     */
    override fun releaseRes() {
        cableService.stopSocket()
        connectingDialog?.dismiss()
        DMLog.d(TAG, "Release...")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IosCableConnectedActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        register()
        bindToService(CableService::class.java, TAG) {
            cableService = it as CableService.CableBinder
            lifecycleScope.launch {
                delay(500)
                showConnectingProgress()
                // Awaited before pairing starts, because this suspend call returns only after the
                // IO deletion finishes.
                emptyCableCache()
                val msg = Message.obtain()
                // Registers pairHandler with the service so it can send pairing error codes back
                // to this activity.
                msg.replyTo = Messenger(pairHandler)
                cableService.setPairClient(msg)
                cableService.startPairing {
                    DMLog.d(TAG, "Paring success")
                    // Moves the dialog, messenger and navigation work onto the main thread,
                    // whichever thread invokes the success callback.
                    runOnUiThread {
                        connectingDialog?.dismiss()
                        cableService.setPairClient(null)
                        val intent = Intent(this@CableConnectedActivity, IosDataSelectActivity::class.java)
                        intent.putExtra(IosDataSelectActivity.EXTRA_SOURCE_TYPE, IosDataSelectActivity.SRC_TYPE_CABLE)
                        intent.putExtra("ios_version", cableService.getIosVersion())
                        startActivity(intent)
                    }
                }
            }
        }

    }
    // Pairing errors reported by the service carry the error code in arg1
    private val pairHandler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            onError(msg.arg1)
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrEvent(evt: CableErrEvent) {
        DMLog.d(TAG, "EventBus from: ${evt.source}")
        onError(evt.errCode)
    }
    fun showConnectingProgress() {
        val dialogBuilder = MaterialAlertDialogBuilder(this)
        dialogBuilder.setView(CableConnectingDialogBinding.inflate(layoutInflater).root)
        connectingDialog = dialogBuilder.create()
        // Back presses and outside taps cannot close it, so it stays until code dismisses it.
        connectingDialog?.setCancelable(false)
        connectingDialog?.show()
    }

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            // On detach, the socket is stopped only when cableService has been initialised.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                DMLog.d(TAG, "Action: $action")
                if (this@CableConnectedActivity::cableService.isInitialized) {
                    cableService.stopSocket()
                }
                connectingDialog?.dismiss()
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(usbReceiver)
        EventBus.getDefault().unregister(this)
    }

    private fun register() {
        val usbFilter = IntentFilter()
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // Exported so the system's detach broadcast reaches this runtime-registered receiver.
        registerReceiver(usbReceiver, usbFilter, Context.RECEIVER_EXPORTED)
        EventBus.getDefault().register(this)
    }

    override fun getActivityTitle() = getString(R.string.connect_phones)
    suspend fun emptyCableCache() {
        withContext(Dispatchers.IO) {
            externalCacheDir?.let {
                DMLog.w(TAG, "Empty Cable Cache...")
                FileUtil.deleteDir(it)
            }

        }
    }

}
