/*
 * Screen on the new device while it waits for the old device's data. onCreate binds to
 * WirelessService, passes it a Messenger around msgHandler so the service can report back, and
 * starts ping-pong. Incoming messages decide how the wait ends: an access-point stop or a
 * cancelled selection releases the service and closes the screen, and a received database file
 * opens ReceivingDataActivity. The footer button and Back both lead to the same leave-or-stay
 * dialog.
 */
package com.motorola.cn.migrate.newdevice

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.view.View
import android.view.WindowManager
import com.motorola.cn.migrate.newdevice.receivingdata.ReceivingDataActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper
import com.motorola.cn.migrate.universal.checkin.EventLogger
import com.motorola.cn.migrate.universal.databinding.ActivityWaitingForDataBinding
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import com.motorola.myui.dialog.MotoAlertDialog

class WaitingForDataActivity : BaseActivity() {
    /**
     * Bound to the main looper, so finish and startActivity run on the UI thread.
     */
    private val msgHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                // Access point stopped
                200 -> {
                    val decorView = window.decorView
                    // Acts only while the window's decor view is VISIBLE; in any other state the
                    // stop message is ignored.
                    if (decorView.visibility == View.VISIBLE) {
                        wirelessService.releaseService()
                        finish()
                        DMLog.i(TAG, "Finish due to AP stop")
                    }
                }
                MSG_CANCEL_SELECTION -> {
                    // Logs TrnsRslt 2, the same result that is logged when the user picks Leave in
                    // the dialog.
                    CheckInWrapper.logInt(this@WaitingForDataActivity, "TrnsRslt", 2)
                    EventLogger.uploadLogs(this@WaitingForDataActivity)
                    wirelessService.releaseService()
                    finish()
                }
                MSG_DB_FILE_RECEIVED -> {
                    // Unlike the other two branches, this one does not release the service before
                    // finishing.
                    val intent = Intent(this@WaitingForDataActivity, ReceivingDataActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * Assigned only inside the bind callback, and everything that uses it must run after that.
     * Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var wirelessService: WirelessService.ServerBinder
    private var footBinding: ButtonFooterBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWaitingForDataBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the screen awake for as long as the wait lasts.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        bindToService(WirelessService::class.java, TAG) { binder ->
            wirelessService = binder as WirelessService.ServerBinder
            wirelessService.waitingForData(Messenger(msgHandler))
            wirelessService.startPingPong()
        }
    }

    override fun initFooterView(): View? {
        footBinding = ButtonFooterBinding.inflate(layoutInflater)
        footBinding?.run {
            footerButton?.setText(R.string.disconnect)
            footerButton?.setOnClickListener {
                cancelWaiting()
            }
        }
        return footBinding?.root
    }

    /**
     * super is not called, so Back never closes the screen directly and always goes through the
     * confirmation dialog.
     */
    override fun onBackPressed() {
        cancelWaiting()
    }

    override fun getActivityTitle(): String = getString(R.string.connect_success)

    private fun cancelWaiting() {
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.dialog_disconnect_title)
        builder.setMessage(R.string.dialog_disconnect_message)
        builder.setPositiveButton(getString(R.string.leave)) { di, _ ->
            CheckInWrapper.logInt(this@WaitingForDataActivity, "TrnsRslt", 2)
            di?.dismiss()
            // Tells the service to stop waiting before the OOBE hand-off and finish.
            wirelessService.serverCancelWaiting()
            if (SystemUtils.isOOBE(this)) {
                // During setup, the service's OOBE intent is handed to gotoNextOOBE so setup can
                // continue after this screen closes.
                SystemUtils.gotoNextOOBE(wirelessService.getOOBEIntent(), this)
            }
            finish()
        }
        builder.setNegativeButton(getString(R.string.stay)) { di, _ ->
            di?.dismiss()
        }
        // The dialog cannot be dismissed any other way, so the user must choose Leave or Stay.
        builder.setCancelable(false)
        builder.show()
    }

    companion object {
        const val TAG = "WaitingForDataActivity"
        /**
         * The service's message codes; the access-point stop arrives as the literal 200.
         */
        const val MSG_DB_FILE_RECEIVED = 10010
        const val MSG_CANCEL_SELECTION = 10030
    }
}
