/*
 * Drives an iCloud sign-in screen: it tracks whether both credential fields hold text, builds a
 * tappable colored link inside a text, and runs the login off the main thread. login clears old
 * cookies, calls openSession on the IO dispatcher, and passes the resulting IError to the
 * registered LoginResult on the main thread. openSession refuses to start without network or while
 * the shared open-session state is non-zero, then marks that state in progress and rewrites some
 * failure codes and messages. For two-step accounts it also fetches trusted devices and phone
 * numbers and stores them, with scnt and session id, in the shared context.
 */
package com.motorola.cn.migrate.newdevice.icloud.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext.Companion.OPEN_SESSION_STATE_IN_PROGRESS
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.result.LoginResult
import com.motorola.cn.migrate.newdevice.icloud.service.ICloudSignService
import com.motorola.cn.migrate.newdevice.icloud.util.hasNetwork
import com.motorola.cn.migrate.universal.DMLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginICloudVM : BaseICloudViewModel() {
    private val signService: ICloudSignService = ICloudSignService(httpClient)
    private var loginResultListener: LoginResult? = null
    /**
     * Count of fields that went from empty to non-empty, shared by both watchers; reaching
     * INPUT_EDIT_COUNT means every watched field holds text.
     */
    private var inputCount: Int = 0
    val inputState: MutableLiveData<Int> = MutableLiveData(INPUT_STATE_EMPTY)
    /**
     * Each field gets its own watcher, but both change the same inputCount, so calling this again
     * on the same fields adds watchers that count each edit more than once.
     */
    fun setInputEditListener(account: EditText, password: EditText) {
        account.addTextChangedListener(UserInfoTextWatcher())
        password.addTextChangedListener(UserInfoTextWatcher())
    }

    /**
     * Only one listener is kept; if none is set, login results are dropped by the safe call in
     * login.
     */
    fun setLoginResultListener(listener: LoginResult) {
        loginResultListener = listener
    }

    fun getClickableSpan(
        activity: Activity,
        text: String,
        clickText: String,
        intent: Intent,
    ): SpannableString {
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                // Turning the underline off leaves the link marked only by the color span added
                // below.
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                activity.startActivity(intent)
            }
        }
        // The last occurrence is used, so for text "terms and terms" with clickText "terms" the
        // span starts at 10.
        val start: Int = text.lastIndexOf(clickText)
        val spannableString = SpannableString(text)
        spannableString.setSpan(
            clickableSpan, start, start + clickText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val colorPrimaryValue = TypedValue()
        // Passing true resolves references, so data holds the final color value that the second
        // span applies over the same range.
        activity.theme.resolveAttribute(
            android.R.attr.colorPrimary,
            colorPrimaryValue, true
        )
        spannableString.setSpan(
            ForegroundColorSpan(colorPrimaryValue.data), start,
            start + clickText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    fun login(context: Context, account: String, password: String): Job =
        viewModelScope.launch(Dispatchers.IO) {
            // Cookies from any earlier session are cleared before the new attempt, but not those
            // of an attempt still running, which openSession then turns this call away from.
            if (getMICloudContext().openSessionState.get() != OPEN_SESSION_STATE_IN_PROGRESS) {
                getMICloudContext().clearAllCookies()
            }
            val openSessionErr = openSession(context, account, password)
            // The result is posted to the main thread so the listener can update views directly.
            withContext(Dispatchers.Main) {
                loginResultListener?.onLoginResult(openSessionErr)
            }
        }

    private fun openSession(context: Context, phoneId: String, password: String): IError {
        DMLog.i(TAG, "openSession begin")
        if (!hasNetwork(context)) {
            return ICloudError.create(-27, "[open session] device is not have network.")
        }
        // 确定没有正在登录中
        if (getMICloudContext().openSessionState.get() != 0) {
            // Returns without touching the state, so the attempt already running is left
            // undisturbed.
            return ICloudError.create(-51, "open session in progress.")
        }

        // 登陆进行中
        getMICloudContext().openSessionInProgress()
        val error = signService.openSessionInternal(phoneId, password)
        // Errors are only remapped while the context has not finished opening the session;
        // otherwise the error goes back unchanged.
        if (error.isError() && !getMICloudContext().isFinishOpenSession()) {
            // -72, -75, -61 and -62 are only logged; -26 and -34 get a default message if theirs
            // is empty; any unlisted code becomes -26 with its message kept, so -40 is reported as
            // -26.
            when (error.code) {
                -72 -> {
                    Log.w(TAG, "need to change domain")
                }

                -75 -> {
                    Log.w(TAG, "need to update iCloud Teams and condition.")
                }

                -26 -> {
                    if (error.message.isNullOrEmpty()) {
                        error.setMessage("Wrong id or password.")
                    }
                }

                -61 -> {
                    Log.w(TAG, "ID has benn locked")
                }

                -62 -> {
                    Log.w(TAG, "Too many verification code sent.")
                }

                -34 -> {
                    // https 异常
                    if (error.message.isNullOrEmpty()) {
                        error.setMessage("ssl handshake exception.")
                    }
                }

                // 对二次认证用户进行区分
                -29, -28 -> {
                    // Only a -105 from the device request replaces the original error; any other
                    // outcome, success included, still returns the original -29 or -28.
                    val reqError = getTrustedDevicesAndPhoneNumberRequest()
                    if (reqError.code == -105) {
                        DMLog.w(TAG, "security keys required.")
                        error.code = -105
                        error.setMessage("security keys required.")
                        DMLog.i(TAG, "openSession end")
                        return error
                    } else if (reqError.code == -62) {
                        DMLog.w(TAG, "too many verification code sent.")
                    }
                }

                else -> {
                    error.code = -26
                }
            }
            return error
        } else {
            Log.i(TAG, "openSession succeeded")
        }
        return error
    }

    /**
     * On failure the error carried by the result is returned and the context is left unchanged; on
     * success the result, possibly null, is stored, and scnt and session id are set only when it
     * is non-null.
     */
    private fun getTrustedDevicesAndPhoneNumberRequest(): IError {
        DMLog.i(TAG, "getTrustedDevicesAndPhoneNumberRequest begin")
        val deviceAndPhoneNumberResult = signService.getTrustedDevicesAndPhoneNumbers()
        if (deviceAndPhoneNumberResult.hasError()) {
            DMLog.i(TAG, "getTrustedDevicesAndPhoneNumberRequest has error. [End]")
            return deviceAndPhoneNumberResult.error!!
        }
        val result = deviceAndPhoneNumberResult.result
        getMICloudContext().trustedDeviceAndPhoneNumberInfo.set(result)
        result?.let {
            getMICloudContext().setScnt(it.scnt)
            getMICloudContext().setSessionId(it.sessionId)
        }
        DMLog.i(TAG, "getTrustedDevicesAndPhoneNumberRequest end")
        return ICloudError.createNoError()
    }

    inner class UserInfoTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // The text before the edit is empty, so this edit fills a field that was empty and the
            // count rises.
            if (s.isNullOrEmpty()) {
                inputCount += 1
                if (inputCount == INPUT_EDIT_COUNT) {
                    inputState.value = INPUT_STATE_AVAILABLE
                }
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The text after the edit is empty, so a field was just cleared: with both fields
            // filled (count 2), clearing one drops the count to 1 and the state to empty.
            if (s.isNullOrEmpty()) {
                inputCount -= 1
                inputState.value = INPUT_STATE_EMPTY
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    companion object {
        const val TAG = "LoginICloudVM"

        const val INPUT_STATE_EMPTY = 0

        const val INPUT_STATE_AVAILABLE = 1

        /**
         * Equals the two fields that setInputEditListener watches.
         */
        const val INPUT_EDIT_COUNT = 2
    }
}
