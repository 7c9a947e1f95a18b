/*
 * Collects an iCloud account and password, passes them to LoginICloudVM for sign-in, and acts on
 * the result. The login button lives in the footer view returned from initFooterView, and it is
 * enabled only while the view model's inputState equals 1. A click shows a progress dialog,
 * disables the button and starts the login. onLoginResult receives the outcome because onCreate
 * registers the activity as the listener; it hides the dialog, re-enables the button, and then
 * either starts the transfer or maps the error code to a dialog. Code -29 opens
 * ICloudVerifyActivity, and an OK result from it also starts the transfer.
 */
package com.motorola.cn.migrate.newdevice.icloud.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.ActivityIcloudLoginBinding
import com.motorola.cn.migrate.newdevice.databinding.IcloudTransferNoticeBinding
import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.LoginICloudVM
import com.motorola.cn.migrate.newdevice.ioscable.IosDataSelectActivity
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper

class ICloudActivity: ICloudBaseActivity() {
    companion object {
        const val TAG = "ICloudActivity"
    }

    private val viewModel: LoginICloudVM by viewModels()
    private val binding: ActivityIcloudLoginBinding by lazy {
        ActivityIcloudLoginBinding.inflate(layoutInflater)
    }
    /**
     * Lazy, so initView and initFooterView get the same instance, and button state changes reach
     * the view that is actually shown.
     */
    private val footerBinding: IcloudTransferNoticeBinding by lazy {
        IcloudTransferNoticeBinding.inflate(layoutInflater)
    }
    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity is started. It is launched only for error code -29.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                startTransferProcess()
            } else {
                DMLog.w(TAG, "User cancelled!")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Registered before initView, so any login started from the UI already has a receiver for
        // onLoginResult.
        viewModel.setLoginResultListener(this)
        initView()
    }

    private fun initView() {
        //用于“隐藏”密码输入框内的内容
        binding.icloudPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        viewModel.setInputEditListener(binding.icloudAccount, binding.icloudPassword)
        // Input state 1 means both account and password are filled in
        viewModel.inputState.observe(this, Observer<Int> { state ->
            DMLog.i(TAG, "user info changed.input state:$state")
            footerBinding.icloudLogin.isEnabled = (state == 1)
        })
        // LiveData delivers to the observer only once the activity is started, so this sets the
        // initial state right away. A null value leaves the button disabled.
        footerBinding.icloudLogin.isEnabled = (viewModel.inputState.value == 1)
        footerBinding.icloudLogin.setOnClickListener { v: View? ->
            var account = ""
            // A null field sends an empty string instead of failing.
            if (binding.icloudAccount.text != null) {
                account = binding.icloudAccount.text.toString()
            }
            var password = ""
            if (binding.icloudPassword.text != null) {
                password = binding.icloudPassword.text.toString()
            }
            showProgressDialog(getString(R.string.icloud_login_progress_message))
            // Blocks a second login while one is pending. onLoginResult re-enables the button.
            footerBinding.icloudLogin.isEnabled = false
            viewModel.login(this, account, password)
            // Records the connection type value 2 through the check-in logger for this login path.
            CheckInWrapper.logInt(this, "ConnType", 2)
        }
        binding.forgetPassword.setOnClickListener { v: View? ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://iforgot.apple.com"))
            startActivity(intent)
        }
        // INVISIBLE rather than GONE, so the link still takes up its layout space during OOBE.
        binding.forgetPassword.visibility = if (SystemUtils.isOOBE(this)) View.INVISIBLE else View.VISIBLE
    }

    override fun onLoginResult(iError: IError) {
        hideProgressDialog()
        // Re-enabled for every result, including success, just before the activity finishes.
        footerBinding.icloudLogin.isEnabled = true
        if (!iError.isError()) {
            startTransferProcess()
            return
        }
        DMLog.e(TAG, "onICloudLoginFail " + iError.toSimpleString())
        // Codes -22 and -34, and any code without a branch, only log or do nothing. The user stays
        // on the form with the button enabled.
        when (iError.code) {
            // security keys on the account block sign-in
            -105 -> {
                showErrorDialog(R.string.icloud_login_cant_sign_in,
                    R.string.icloud_login_remove_all_security_keys, R.string.icloud_login_error_dialog_button_got_it,null)
            }

            -75 -> {
                //需要点击链接后同意条款，然后重新登录
                val text = getString(R.string.icloud_login_need_agree_terms_message, ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
                // The domain is both embedded in the message and passed as the span target,
                // together with an intent that views that same address.
                val content = viewModel.getClickableSpan(this, text, ICloudConstant.DEFAULT_ICLOUD_DOMAIN,
                    Intent(Intent.ACTION_VIEW, Uri.parse(ICloudConstant.DEFAULT_ICLOUD_DOMAIN)))
                showErrorDialog(R.string.icloud_login_need_agree_terms_title, content,
                    R.string.icloud_login_error_dialog_button_got_it, null)
            }

            // account region not supported on this phone
            -72 -> {
                showErrorDialog(R.string.icloud_login_cant_sign_in,
                    R.string.icloud_login_account_or_region_isnt_compatible_with_this_phone_country_or_region,
                    R.string.icloud_login_error_dialog_button_got_it, null)
            }

            // nothing to show for this code
            -22 -> {}

            -62 -> {
                DMLog.w(TAG, "onHandleTooManyVerificationCodeSent.")
                showErrorDialog(R.string.icloud_login_too_many_passcode,
                    R.string.icloud_login_too_many_passcode_message, R.string.icloud_login_error_dialog_button_got_it, null)
            }

            -61 -> {
                DMLog.w(TAG, "onHandleIdLocked.")
                showErrorDialog(R.string.icloud_login_cant_sign_in,
                    R.string.icloud_login_cant_sign_in_message, R.string.icloud_login_error_dialog_button_got_it, null)
            }

            // verification code required
            -29 -> {
                val intent = Intent(this, ICloudVerifyActivity::class.java)
                // The result comes back in activityResultLauncher. RESULT_OK continues to
                // startTransferProcess; anything else only logs, and the user stays here.
                activityResultLauncher.launch(intent)
            }

            -28 -> {
                showErrorDialog(R.string.icloud_login_cant_sign_in,
                    R.string.icloud_login_failed_two_step_disable_message, R.string.icloud_login_error_dialog_button_got_it, null)
            }

            -27 -> {
                showErrorDialog(R.string.icloud_login_auth_fail_title,
                    R.string.icloud_login_auth_fail_no_network, R.string.icloud_login_error_dialog_button_got_it, null)
            }

            -26 -> {
                showErrorDialog(R.string.icloud_login_auth_fail_title,
                    R.string.icloud_login_auth_fail_message, R.string.icloud_login_error_dialog_button_got_it, null)
            }

            -31 -> {
                DMLog.w(TAG, "BS/WS both are not valid")
                // The same string resource is used for both the title and the message.
                showErrorDialog(R.string.icloud_login_cannot_download_title,
                    R.string.icloud_login_cannot_download_title, R.string.icloud_login_error_dialog_button_got_it, null)
            }

            -34 -> DMLog.w(TAG, "onHandleSslHandshakeError")
            else -> {
                DMLog.e(TAG, "unknown error code.")
            }
        }
    }

    override fun getActivityTitle(): String {
        return getString(R.string.get_data_from_icloud)
    }

    override fun initFooterView(): View {
        return footerBinding.root
    }

    private fun startTransferProcess() {
        // For example, brand "motorola" and model "XT2201" give "motorola(XT2201)", which is
        // logged as "motorola(XT2201):Apple(iCloud)".
        val deviceInfo: String = Build.BRAND + "(" + Build.MODEL + ")"
        CheckInWrapper.logStr(this, "Brand", deviceInfo + ":Apple(iCloud)")
        val intent = Intent(this, IosDataSelectActivity::class.java)
        intent.putExtra(IosDataSelectActivity.EXTRA_SOURCE_TYPE, IosDataSelectActivity.SRC_TYPE_ICLOUD)
        startActivity(intent)
        // Finishing removes the login screen from the back stack, so pressing back on the data
        // selection screen does not return here.
        finish()
    }
}
