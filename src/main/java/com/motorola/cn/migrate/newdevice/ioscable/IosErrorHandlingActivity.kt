/*
 * Base activity that turns numeric transfer error codes into user feedback. Some codes close the
 * activity at once, others show a dialog that closes it on confirm or dismiss, and the low-battery
 * code only informs. Subclasses supply releaseRes, which runs before every finish here. Two fields
 * keep the last pairing-denied and screen-locked dialogs so that a repeated code does not stack a
 * second copy.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.myui.dialog.MotoAlertDialog

abstract class IosErrorHandlingActivity : BaseActivity() {
    private var screenLockedDialog: MotoAlertDialog? = null
    private var dialog: MotoAlertDialog? = null

    abstract fun releaseRes()

    fun onError(code: Int) {
        // While the decor view is not VISIBLE, codes are only logged; a visible window with an
        // unlisted code does nothing.
        if (window.decorView.visibility == View.VISIBLE) {
            when (code) {
                10030 -> onConnClose()
                10010 -> lowBatteryNotice()
                10020 -> onPairingErr()
                208 -> pwdLocked()
                105 -> showLowStorage()
                100208 -> screenLocked()
                100300 -> userDeniedPairing()
            }
        } else {
            DMLog.w("BaseActivity", "Error code: $code, window not visible.")
        }
    }

    private fun onConnClose() {
        DMLog.e("BaseActivity", "Connection closed, finish activity.")
        // Resources are released before finish so the subclass cleans up while the activity is
        // still alive.
        releaseRes()
        Toast.makeText(this, R.string.conn_closed, Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun onPairingErr() {
        DMLog.e("BaseActivity", "onPairingErr, finish activity.")
        releaseRes()
     finish()
    }

    private fun lowBatteryNotice() {
        // This notice neither releases nor finishes, and stays cancelable, so the activity keeps
        // running after it.
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.dialog_notice_low_battery_title)
        builder.setMessage(R.string.ios_low_battery_dialog_msg)
        builder.setPositiveButton(
            getString(com.motorola.cn.migrate.universal.R.string.dialog_notice_low_battery_button)
        ) { dialog, _ -> dialog?.dismiss() }
        builder.show()
    }

    private fun showLowStorage() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.cable_transfer_no_space_title))
        builder.setMessage(getString(R.string.cable_transfer_no_space_message))
        // Only this button releases and finishes; making the dialog non-cancelable stops back or
        // outside taps from skipping that path.
        builder.setPositiveButton(getString(R.string.got_it)) { _, _ ->
            releaseRes()
            finish()
        }
        builder.setCancelable(false)
        builder.show()
    }

    private fun userDeniedPairing() {
        // A pairing-denied dialog still on screen makes a repeated code a no-op.
        if (dialog?.isShowing == true) {
            return
        }
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.user_denied_pairing)
        builder.setMessage(R.string.user_denied_pairing_msg)
        builder.setPositiveButton(R.string.confirm, null)
        // The dismiss listener runs however the dialog closes, so the confirm button with its null
        // listener still leads to release and finish.
        builder.setOnDismissListener {
            releaseRes()
            finish()
        }
        builder.setCancelable(false)
        dialog = builder.create()
        dialog?.show()
    }

    private fun pwdLocked() {
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.pwd_locked)
        builder.setMessage(R.string.pwd_locked_msg)
        builder.setPositiveButton(R.string.confirm, null)
        builder.setOnDismissListener {
            releaseRes()
            finish()
        }
        builder.setCancelable(false)
        builder.show()
    }

    private fun screenLocked() {
        // Same guard as userDeniedPairing, using its own field so both dialogs can be tracked at
        // once.
        if (screenLockedDialog?.isShowing == true) {
            return
        }

        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.screen_locked)
        builder.setMessage(R.string.screen_locked_message)
        builder.setPositiveButton(R.string.confirm, null)
        builder.setOnDismissListener {
            releaseRes()
            finish()
        }
        screenLockedDialog = builder.create()
        // Cancelable is set on the created dialog rather than the builder, with the same result:
        // only confirm can close it.
        screenLockedDialog?.setCancelable(false)
        screenLockedDialog?.show()
    }
}
