/*
 * Runs the two-factor verification step of signing in. verifyPassCode launches an IO coroutine
 * that checks the entered code, upgrades the session to trusted, signs in, and then reports the
 * resulting IError to a LoginResult listener on the main thread. Session state lives in the shared
 * ICloudServiceContext. Each request reads the scnt and session id from it, and each successful
 * step writes back the values the server returned, so the steps must run in order. A failed step
 * resets that session state.
 */
package com.motorola.cn.migrate.newdevice.icloud.viewmodel

import android.util.Log

import androidx.lifecycle.viewModelScope

import com.motorola.cn.migrate.newdevice.icloud.bean.TrustTokenResult
import com.motorola.cn.migrate.newdevice.icloud.bean.TwoFAValidateResult
import com.motorola.cn.migrate.newdevice.icloud.bean.createTrustTokenResult
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.result.LoginResult
import com.motorola.cn.migrate.newdevice.icloud.service.ICloudLoadContentService
import com.motorola.cn.migrate.newdevice.icloud.service.ICloudSignService
import com.motorola.cn.migrate.newdevice.icloud.service.getErrorMessage
import com.motorola.cn.migrate.newdevice.icloud.service.getServerError
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.universal.DMLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class ICloudVerificationVM : BaseICloudViewModel() {
    companion object {
        const val TAG = "ICloudVerificationVM"
    }

    /**
     * Stays until it is replaced; if it is never set, results are computed but not delivered.
     */
    private var loginResultListener: LoginResult? = null

    fun setLoginResultListener(listener: LoginResult) {
        loginResultListener = listener
    }

    /**
     * A deviceId selects the phone-number path instead of the trusted-device path; the returned
     * Job lets the caller cancel or await the attempt.
     */
    fun verifyPassCode(
        securityCode: String,
        deviceId: String? = null,
        pushMode: String? = null
    ): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val error = openSession2FA(mICloudContext.account, securityCode, deviceId, pushMode)
            if (!error.isError()) {
                // Preflight content loading starts only after a successful sign-in, still on the
                // IO dispatcher.
                ICloudLoadContentService(httpClient).startPreFlight()
            }
            // The listener is called on Main even on failure, with whatever IError openSession2FA
            // produced.
            withContext(Dispatchers.Main) { loginResultListener?.onLoginResult(error) }
        }
    }

    /**
     * open cloud backup session with 2fa code
     */
    private fun openSession2FA(
        userId: String?,
        securityCode: String?,
        deviceId: String?,
        pushMode: String?
    ): IError {
        DMLog.i(TAG, "openSession2FA begin")
        // A null or empty userId skips this block and falls through to the -26 "userId is empty"
        // error below.
        userId?.also {
            if (it.isNotEmpty()) {
                val error = openSession2FAInternal(it, securityCode, deviceId, pushMode)
                return if (error.isError()) {
                    // Every internal failure reaches the caller with code -26, so the in-progress
                    // -51 and transport -1 codes are replaced; only the code field is changed.
                    error.code = -26
                    DMLog.i(TAG, "openSession2FA end")
                    error
                } else {
                    mICloudContext.openSessionFinished()
                    // Trusted-device verification returns the no-error value unchanged.
                    if (deviceId.isNullOrEmpty()) {
                        DMLog.i(TAG, "openSession2FA end")
                        error
                    } else {
                        // The session was already marked finished above, yet a phone-number
                        // verification reaches the caller as this -30 error.
                        ICloudError.create(
                            -30,
                            "we cannot sign in backup service using phone number based 2FA security code."
                        ).also {
                            DMLog.w(TAG, "openSession2FA end.[Exception:${it.toSimpleString()}]")
                        }
                    }
                }

            }
        }
        Log.w(TAG, "openSession2FA userId is empty")
        return ICloudError.create(
            -26, "openSession2FA userId is empty"
        )
    }

    /**
     * open cloud backup session with 2fa code
     */
    private fun openSession2FAInternal(
        userId: String,
        securityCode: String?,
        deviceId: String?,
        pushMode: String?
    ): IError {
        DMLog.i(TAG, "openSession2FAInternal begin")
        // 1 means an open-session request is already running
        if (mICloudContext.openSessionState.get() == 1) {
            return ICloudError.create(
                -51,
                "[openSession2FAInternal] open session in progress."
            )
        } else if (mICloudContext.isFinishOpenSession()) {
            DMLog.w(TAG, "[openSession2FAInternal] session already opened.")
            return ICloudError.createNoError()
        }

        val validateResult = validate2faCode(securityCode, deviceId, pushMode)
        // The value is stored before the error check, so a failed attempt also replaces the
        // previous one.
        mICloudContext.twoFAValidateResult.set(validateResult.result)
        if (validateResult.hasError()) {
            // 出错后清除状态
            mICloudContext.resetSessionState()
            return validateResult.error.also {
                DMLog.i(TAG, "openSession2FAInternal end.[Exception:{${it.toSimpleString()}}]")
            }
        }
        // The scnt and session id from validation must be in the context before trustSession,
        // which sends them as headers.
        validateResult.result?.apply {
            mICloudContext.setScnt(scnt)
            mICloudContext.setSessionId(sessionId)
        }

        val trustTokenResponse = trustSession()
        val trustTokenResult = trustTokenResponse.result
        mICloudContext.trustTokenResult.set(trustTokenResult)
        // trustSession records an error only when the call itself throws; a response with any HTTP
        // status yields a result built from its headers.
        if (trustTokenResponse.hasError()) {
            mICloudContext.resetSessionState()
            return trustTokenResponse.error.also {
                DMLog.i(TAG, "openSession2FAInternal end.[Exception:{${it.toSimpleString()}}]")
            }
        }

        // Covers a missing trust result that has no recorded error.
        if (trustTokenResult == null) {
            return ICloudError.create(
                -26, "trustTokenResponse is null."
            ).also {
                // 出错后清除有效信息
                mICloudContext.resetSessionState()
                DMLog.i(TAG, "openSession2FAInternal end.[Exception:{${it.toSimpleString()}}]")
            }
        }


        // The trust response values replace the validation values for later requests.
        mICloudContext.apply {
            setScnt(trustTokenResult.scnt)
            setSessionId(trustTokenResult.sessionId)
        }

        // Signs in with the session token, account country and trust token from the trust step,
        // plus the dsid already held in the context.
        val signInICloudResult = ICloudSignService.signInICloudCom(
            userId,
            trustTokenResult.sessionToken,
            trustTokenResult.accountCountry,
            trustTokenResult.trustToken,
            mICloudContext.dsid
        )
        // Runs before the result is stored and before hasError is read.
        ICloudSignService.checkSignICloudResult(signInICloudResult)
        mICloudContext.setSignInICloudResult(signInICloudResult.result)
        return if (signInICloudResult.hasError()) {
            mICloudContext.resetSessionState()
            signInICloudResult.error
        } else {
            // 成功后，更新用户ID及Session状态
            mICloudContext.openSessionFinished().also {
                // The account is updated only on success, so a failure keeps the previous one.
                mICloudContext.account = userId
            }
            ICloudError.createNoError()
        }.also {
            DMLog.i(TAG, "openSession2FAInternal end")
        }

    }


    /**
     * Validate 2-step verification code.
     */
    private fun validate2faCode(
        securityCode: String?,
        deviceId: String?,
        pushMode: String?
    ): ICloudResult<TwoFAValidateResult> {
        // run returns the builder from the last add, so headers is the Headers.Builder that is
        // built below; a null scnt or session id is sent as an empty header.
        val headers = ICloudServiceContext.getICloudDefaultHeader().run {
            add("Accept", "application/json")
            add("Content-Type", "application/json")
            add("Origin", "https://idmsa.apple.com")
            add("scnt", mICloudContext.getScnt() ?: "")
            add("X-Apple-ID-Session-Id", mICloudContext.getSessionId() ?: "")
        }
        // For example, code "123456", deviceId "2" and pushMode "p" give
        // {"securityCode":{"code":"123456"},"phoneNumber":{"id":2},"mode":"p"}; without a deviceId
        // only the securityCode part is sent.
        val jsonObject = JSONObject().apply {
            JsonUtil.putString("code", securityCode, this)
        }
        val jsonObject2 = JSONObject().apply {
            JsonUtil.putJSONObject("securityCode", jsonObject, this)
        }
        val url: String
        if (!deviceId.isNullOrEmpty()) {

            DMLog.i(TAG, "2fa verify phone code")

            val jsonObject3 = JSONObject().also {
                // A deviceId that is not an integer throws NumberFormatException here, before any
                // request is made and outside runCatching.
                JsonUtil.putInt("id", deviceId.toInt(), it)
            }

            jsonObject2.run {
                JsonUtil.putJSONObject("phoneNumber", jsonObject3, this)
                JsonUtil.putString("mode", pushMode ?: "", this)
            }
            url = "https://idmsa.apple.com/appleauth/auth/verify/phone/securitycode"
        } else {

            DMLog.i(TAG, "2fa verify device code")

            url = "https://idmsa.apple.com/appleauth/auth/verify/trusteddevice/securitycode"
        }

        val request = Request.Builder()
            .headers(headers.build())
            .post(
                jsonObject2.toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
            ).url(url).build()

        val resultWrapper: ICloudResult<TwoFAValidateResult> = ICloudResult()
        // A transport exception becomes error -1 with the exception message; a completed response
        // of any HTTP status goes to onSuccess.
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            resultWrapper.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            DMLog.i(TAG, "securityRequestResponse:${it.code}")
            val originalJSONObject = JsonUtil.getResponseJSONObject(it.body)
            // Failure is decided from the JSON body, not from the HTTP status code, which is only
            // logged.
            val error = getServerError(originalJSONObject)
            if (error != null) {
                val errorMessage = getErrorMessage(originalJSONObject)
                DMLog.w(TAG, errorMessage)
                resultWrapper.error = ICloudError.create(
                    -26,
                    errorMessage
                )
                // onSuccess is inline, so this return leaves validate2faCode directly.
                return resultWrapper
            }
            // Missing headers become empty strings rather than null.
            val sessionId = it.headers["X-Apple-ID-Session-Id"] ?: ""
            val scnt = it.headers["scnt"] ?: ""
            resultWrapper.result = TwoFAValidateResult(
                sessionId,
                scnt
            )
        }

        return resultWrapper
    }


    /**
     * Requests the trust token for the verified session.
     */
    private fun trustSession(): ICloudResult<TrustTokenResult> {
        DMLog.i(TAG, "trustSession begin")
        // Sends the scnt and session id stored after validation; null values become empty headers.
        val headers = ICloudServiceContext.getICloudDefaultHeader().apply {
            add("Content-Type", "application/json")
            add("scnt", mICloudContext.getScnt() ?: "")
            add("X-Apple-ID-Session-Id", mICloudContext.getSessionId() ?: "")
        }

        val request = Request.Builder()
            .headers(headers.build())
            .get()
            .url("https://idmsa.apple.com/appleauth/auth/2sv/trust")
            .build()

        val resultWrapper: ICloudResult<TrustTokenResult> = ICloudResult()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            resultWrapper.error = ICloudError.create(-1, it.message)
        }.onSuccess { response ->
            DMLog.i(TAG, "trustSession response code:${response.code}")
            // The result is built only from the response headers, and the body is not read.
            resultWrapper.result = createTrustTokenResult(response.headers)
        }
        DMLog.i(TAG, "trustSession end")
        return resultWrapper
    }
}
