/*
 * Base for iCloud login screens: it keeps one non-cancelable, indeterminate progress dialog, built
 * lazily and reused, and offers three modal error-dialog overloads. The dialog's visibility flag
 * is written to the instance state. On restore the dialog is shown again, so a recreation during
 * login keeps the progress on screen. onDestroy hides it so the dialog does not outlive its
 * window.
 */
package com.motorola.cn.migrate.newdevice.icloud.activity

import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.DialogProgressBinding
import com.motorola.cn.migrate.newdevice.icloud.result.LoginResult
import com.motorola.cn.migrate.universal.BaseActivity

abstract class ICloudBaseActivity : BaseActivity(), LoginResult {
    
    /**
     * Built on the first showProgressDialog call and reused after that, so its message text is set
     * only at creation.
     */
    private var mProgressDialog: AlertDialog? = null
    /**
     * Records whether the dialog should be on screen; this is the value saved and restored across
     * recreation.
     */
    private var isProgressDialogVisible = false
    
    override fun onDestroy() {
        super.onDestroy()
        // Also resets the flag, but onSaveInstanceState has normally run before this, so the saved
        // value is unaffected.
        hideProgressDialog()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isProgressDialogVisible", isProgressDialogVisible)
    }
    
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        isProgressDialogVisible = savedInstanceState.getBoolean("isProgressDialogVisible", false)
        // The restored dialog always shows the login-progress text, whatever message was passed
        // before recreation.
        if (isProgressDialogVisible) {
            showProgressDialog(getString(R.string.icloud_login_progress_message))
        }
    }
    
    protected fun showProgressDialog(message: String) {
        // A later call with a different message reuses the existing dialog and keeps the old text.
        if (mProgressDialog == null) {
            val progressBinding = DialogProgressBinding.inflate(layoutInflater)
            progressBinding.progress.isIndeterminate = true
            progressBinding.message.text = message
            
            mProgressDialog = MaterialAlertDialogBuilder(this)
                .setView(progressBinding.root)
                .setCancelable(false)
                .create()
        }
        mProgressDialog!!.show()
        isProgressDialogVisible = true
    }
    
    protected fun hideProgressDialog() {
        // Dismiss only when showing; the flag is cleared either way, so calling this twice is
        // harmless.
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
        isProgressDialogVisible = false
    }


    /**
     * Both buttons only dismiss the dialog, and setCancelable(false) blocks back-press and outside
     * taps, so a button is the only way out.
     */
    protected fun showErrorDialog(
        titleRes: Int,
        messageRes: Int,
        positiveButtonRes: Int,
        negativeButtonRes: Int?
    ) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(titleRes)
        builder.setMessage(messageRes)
        builder.setPositiveButton(getString(positiveButtonRes)) { dialog, _ -> dialog?.dismiss() }
        // A null negativeButtonRes gives a one-button dialog.
        negativeButtonRes?.let { builder.setNegativeButton(getString(it)) { dialog, _ -> dialog?.dismiss() } }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Same as the resource overload, but the message is literal text.
     */
    protected fun showErrorDialog(
        titleRes: Int,
        messageRes: String,
        positiveButtonRes: Int,
        negativeButtonRes: Int?
    ) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(titleRes)
        builder.setMessage(messageRes)
        builder.setPositiveButton(getString(positiveButtonRes)) { dialog, _ -> dialog?.dismiss() }
        negativeButtonRes?.let { builder.setNegativeButton(getString(it)) { dialog, _ -> dialog?.dismiss() } }
        builder.setCancelable(false)
        builder.show()
    }
    /**
     * Variant for styled text whose spans may contain links.
     */
    protected fun showErrorDialog(
        titleRes: Int,
        messageRes: SpannableString,
        positiveButtonRes: Int,
        negativeButtonRes: Int?
    ) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(titleRes)
        builder.setMessage(messageRes)
        builder.setPositiveButton(getString(positiveButtonRes)) { dialog, _ -> dialog?.dismiss() }
        negativeButtonRes?.let { builder.setNegativeButton(getString(it)) { dialog, _ -> dialog?.dismiss() } }
        builder.setCancelable(false)
        val dialog = builder.show()
        // Make links inside the message text clickable
        val  messageView  = dialog.window?.decorView?.findViewById<TextView>(android.R.id.message)
        // The message view only exists after show(), which is why this lookup follows
        // builder.show(); without a movement method, clickable spans ignore taps.
        messageView?.movementMethod = LinkMovementMethod.getInstance()
        messageView?.text = messageRes
    }
}
