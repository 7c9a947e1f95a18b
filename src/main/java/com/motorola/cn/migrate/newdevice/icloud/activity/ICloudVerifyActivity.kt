/*
 * Screen that takes a passcode, passes it to ICloudVerificationVM, and closes with RESULT_OK once
 * a successful result comes back. Its button lives in the footer view handed to the base activity
 * through initFooterView. A click disables the button and shows a progress dialog. onLoginResult,
 * reached after onCreate registers the activity as the view model's listener, re-enables the
 * button and hides the dialog, then either finishes or shows an error.
 */
package com.motorola.cn.migrate.newdevice.icloud.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.ActivityIcloudVerifyBinding
import com.motorola.cn.migrate.newdevice.databinding.IcloudTransferNoticeBinding
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.ICloudVerificationVM

class ICloudVerifyActivity : ICloudBaseActivity() {

    private val mViewModel: ICloudVerificationVM by viewModels()
    private val binding: ActivityIcloudVerifyBinding by lazy {
        ActivityIcloudVerifyBinding.inflate(layoutInflater)
    }
    private val footerBinding: IcloudTransferNoticeBinding by lazy {
        IcloudTransferNoticeBinding.inflate(layoutInflater)
    }

    override fun initFooterView(): View {
        return footerBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        mViewModel.setLoginResultListener(this)
        footerBinding.icloudLogin.text = getString(R.string.icloud_verify_button)
        footerBinding.icloudLogin.setOnClickListener {
            // The button stays disabled until onLoginResult, so further taps cannot start a second
            // verification while one is running.
            footerBinding.icloudLogin.isEnabled = false
            val message = getString(R.string.icloud_verify_in_progress)
            showProgressDialog(message)
            mViewModel.verifyPassCode(binding.icloudPasscode.text.toString())
        }
    }

    override fun getActivityTitle(): String {
        return getString(R.string.icloud_verify_title)
    }

    override fun onLoginResult(iError: IError) {
        footerBinding.icloudLogin.isEnabled = true
        hideProgressDialog()
        if (!iError.isError()) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // A null error message is shown as an empty body instead of failing.
            showErrorDialog(
                R.string.icloud_login_cant_sign_in,
                iError.message ?: "",
                R.string.icloud_login_error_dialog_button_got_it,
                null
            )
        }
    }
}
