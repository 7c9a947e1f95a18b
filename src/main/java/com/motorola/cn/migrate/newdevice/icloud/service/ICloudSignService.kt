/*
 * Signs a user in to iCloud over HTTP with OkHttp and records each outcome in the shared
 * ICloudServiceContext. openSessionInternal runs the sequence. It fetches web build numbers and
 * iWork build info, then asks the sign-in page whether SRP is enabled. It then runs either the SRP
 * init/complete exchange or the plain password sign-in, and posts the resulting session token to
 * the iCloud account login endpoint, first without a dsid and then with one. Each method that
 * sends a request returns an ICloudResult, whose error is a negative local code, an HTTP status,
 * or a server error code mapped through a SparseIntArray. Build info, tokens, scnt, session id,
 * dsid and account flags are written to the context as steps finish, and handleSignError resets
 * session state when a step fails.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import android.util.SparseIntArray

import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.ICloudManager
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.bean.InitSignAppleResponse
import com.motorola.cn.migrate.newdevice.icloud.bean.SignAppleResult
import com.motorola.cn.migrate.newdevice.icloud.bean.createSignAppleResult
import com.motorola.cn.migrate.newdevice.icloud.bean.SignInICloudResult
import com.motorola.cn.migrate.newdevice.icloud.bean.parseSignInICloudResponse
import com.motorola.cn.migrate.newdevice.icloud.bean.TrustedDeviceAndPhoneNumberInfo
import com.motorola.cn.migrate.newdevice.icloud.encyrption.Encryption
import com.motorola.cn.migrate.newdevice.icloud.encyrption.UserAccountEncryption
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.util.getBase64Decoded
import com.motorola.cn.migrate.newdevice.icloud.util.getBase64EncodeToString
import com.motorola.cn.migrate.newdevice.icloud.util.getBodyParams
import com.motorola.cn.migrate.newdevice.icloud.util.getHtmlList
import com.motorola.cn.migrate.newdevice.icloud.util.getAttributeFromHtml
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.universal.DMLog

import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Instance methods send their requests through the injected httpClient. The companion's
 * signInICloudCom cannot reach this field and uses ICloudManager's client instead.
 */
class ICloudSignService( private val httpClient: OkHttpClient) {

    /**
     * Lazily fetches ICloudServiceContext.getInstance() on first use. Every read and write of
     * session state in this class goes through this one reference.
     */
    private val icloudContext by lazy {
        ICloudServiceContext.getInstance()
    }

    /**
     * Returns ICloudError.createNoError() only when both sign-in and the second iCloud login
     * succeed. Otherwise it returns the first error it hits, after handleSignError has run. Build
     * number, build info and iWork info failures are ignored and never stop the sign-in.
     */
    fun openSessionInternal(account: String, password: String): IError {
        DMLog.i(TAG, "openSessionInternal begin")
        // The build number is fetched only while the context holds none. A failed fetch leaves it
        // null, so the next call tries again.
        if (icloudContext.buildNumber.get() == null) {
            val buildNumberResult = getICloudVersion()
            if (!buildNumberResult.hasError()) {
                icloudContext.buildNumber.set(buildNumberResult.result)
            }
        }
        if (icloudContext.buildInfo.get() == null) {
            val buildInfoResult = getICloudComBuildInfo()
            if (!buildInfoResult.hasError()) {
                icloudContext.setBuildInfo(buildInfoResult.result)
            }
        }
        // Unlike the two cached values above, iWork build info is requested again on every call.
        getAllIWorkBuildInfo()
        val enableSRP = checkEnableSRPAuthRequest()
        // When the SRP check fails, its result is null and the elvis picks the SRP path. Only an
        // explicit "false" in the page selects the plain password request.
        var signResult = if (enableSRP.result ?: true) {
            signInAppleComSRP6Request(account, password, null, icloudContext.sparseIntArray)
        } else {
            signInAppleComRequest(account, password, null, icloudContext.sparseIntArray)
        }

        // Stored even when signResult has an error, because both sign-in methods build the result
        // from response headers before deciding the error. For example, a 2FA response can carry a
        // session token together with error -29.
        icloudContext.tokenInfo.set(signResult.result)
        val sessionToken = signResult.result?.sessionToken ?: ""
        val accountCountry = signResult.result?.accountCountry ?: ""
        // The first iCloud login runs without a dsid, and only when the sign-in headers gave both
        // a non-empty token and a non-empty country.
        if (sessionToken.isNotEmpty() && accountCountry.isNotEmpty()) {
            val iCloudResult = signInICloudCom(account, sessionToken, accountCountry)
            if (iCloudResult.hasError()) {
                val error = iCloudResult.error!!
                // For -29 the dsid comes from the error's "dsid" property. The cast to String
                // assumes the property is present.
                if (error.code == -29) {
                    icloudContext.dsid = error.getProp("dsid") as String
                }
                handleSignError(error, account, password)
                DMLog.i(TAG, "openSessionInternal end")
                return error
            }
            // Falls back to an empty dsid when the login result has none. The second login below
            // then behaves like the first one.
            icloudContext.dsid = iCloudResult.result?.dsid ?: ""
        }
        // The sign-in error is checked only after the first iCloud login. So for a 2FA account the
        // dsid may already be stored in the context when -29 is returned here.
        if (signResult.hasError()) {
            val error = signResult.error!!
            handleSignError(error, account, password)
            DMLog.i(TAG, "openSessionInternal end")
            return error
        }
        // scnt and session id are copied into the context only when sign-in returned no error.
        signResult.result?.let {
            icloudContext.setScnt(it.scnt)
            icloudContext.setSessionId(it.sessionId)
        }
        // Passing the dsid makes signInICloudCom keep "dsid" in the query and send extended_login
        // "true". An empty dsid drops both, exactly as in the first call.
        val open2Result = signInICloudCom(account, sessionToken, accountCountry, dsId = icloudContext.dsid)
        // Writes the web access, PCS and data protection flags to the context. It returns without
        // changes when open2Result has an error or no result.
        checkSignICloudResult(open2Result)
        if (open2Result.hasError()) {
            val error = open2Result.error!!
            handleSignError(error, account, password)
            DMLog.i(TAG, "openSessionInternal end")
            return error
        }
        icloudContext.setSignInICloudResult(open2Result.result)

        // Account, password and openSessionFinished are recorded only here, after both iCloud
        // logins passed.
        icloudContext.account = account
        icloudContext.setPassword(password)
        icloudContext.openSessionFinished()

        return ICloudError.createNoError()
    }

    /**
     * For codes -28 and -29, whose sign-in messages say 2SV or 2FA authentication is required, it
     * stores account and password in the context before the reset. Every other code only resets
     * session state.
     */
    private fun handleSignError(error: IError, account: String, password: String) {
        val code = error.code
        if (code == -29 || code == -28) {
            icloudContext.account = account
            icloudContext.setPassword(password)
        }
        icloudContext.resetSessionState()
    }

    /**
     * Reads "buildNumber" from the JSON at BUILD_VERSION_URL. Error -1 means the call threw, a
     * non-2xx response gives its HTTP status, and -43 means no JSON object or no buildNumber key.
     */
    private fun getICloudVersion(): ICloudResult<String> {
        val headers = Headers.Builder().apply {
            add("Host", ICloudConstant.DEFAULT_HOST)
            add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
            add("Accept", "*/*")
        }.build()

        val request = Request.Builder()
            .headers(headers)
            .url(ICloudConstant.BUILD_VERSION_URL)
            .get()
            .build()
        val result = ICloudResult<String>()
        // runCatching wraps only execute(), so onFailure sees network exceptions alone. onSuccess
        // is inline, so each `return result` inside it leaves getICloudVersion directly.
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            // setResult attaches the raw response to the error so callers can inspect it.
            if (!it.isSuccessful) {
                result.error = ICloudError.create(it.code, it.message)
                    .setResult(it)
                return result
            }
            val jsonObject = JsonUtil.getResponseJSONObject(it.body)
            if (jsonObject == null) {
                result.error = ICloudError.create(
                    -43,
                    "[parseHttpResponseInfo]failed to get the json object response."
                )
                    .setResult(it)
                return result
            }

            // isNull is true both for a missing key and for an explicit JSON null. Either case
            // fails with -43 before optString runs.
            if (jsonObject.isNull("buildNumber")) {
                result.error = ICloudError.create(
                    -43,
                    "[parseHttpResponseInfo]buildNumber does not exist in the json"
                ).setResult(it)
                return result
            }

            val buildNUmber = jsonObject.optString("buildNumber")
            DMLog.i(TAG, "getICloudVersion,buildNUmber:${buildNUmber}")
            result.result = buildNUmber
        }

        return result
    }

    /**
     * Loads the iCloud web page and reads two data attributes from the first element returned by
     * getHtmlList. The result is a pair of build number and mastering number.
     */
    private fun getICloudComBuildInfo(): ICloudResult<Pair<String, String>> {
        val headers = Headers.Builder().apply {
            add("Host", ICloudConstant.DEFAULT_HOST)
            add("Accept", "*/*")
        }.build()

        val request = Request.Builder()
            .headers(headers)
            .url(ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
            .get()
            .build()
        val result = ICloudResult<Pair<String, String>>()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            if (!it.isSuccessful) {
                result.error = ICloudError.create(it.code, it.message)
                return result
            }
            // An absent or empty body fails with -42 before any HTML parsing.
            val data = it.body?.string()
            if (data.isNullOrEmpty()) {
                result.error = ICloudError(
                    -42,
                    "getICloudComBuildInfo,http response is null or empty data"
                )
                    .setResult(it)
                return result
            }
            val htmlList = getHtmlList(data)
            if (htmlList.isEmpty()) {
                result.error = ICloudError(
                    -11,
                    "getICloudComBuildInfo,failed to parse html begin tag"
                )
                    .setResult(it)
                return result
            }
            // Both attributes come from the first parsed element only. If the build number is
            // present but the mastering number is empty, the method fails with -11.
            val buildNumber = getAttributeFromHtml(htmlList[0], "data-cw-private-build-number")
            val masteringNumber = getAttributeFromHtml(htmlList[0], "data-cw-private-mastering-number")
            val buildInfo = buildNumber to masteringNumber
            if (!(buildInfo.first.isNotEmpty() && buildInfo.second.isNotEmpty())) {
                result.error = ICloudError(
                    -11,
                    "getICloudComBuildInfo,failed to get build number and mastering number"
                )
                    .setResult(it)
                return result
            }
            DMLog.i(
                TAG,
                "getICloudComBuildInfo,buildNumber:${buildInfo.first},masteringNumber:${buildInfo.second}"
            )
            result.result = buildInfo
        }

        return result
    }

    private fun getAllIWorkBuildInfo() {
        // Queries keynote, numbers and pages in turn. A failed type is skipped silently, so the
        // context may end up holding fewer than three entries.
        arrayListOf("keynote", "numbers", "pages").forEach {
            val buildInfoResult = getIWorkBuildInfo(it)
            if (!buildInfoResult.hasError()) {
                icloudContext.addIWorkInfo(it, buildInfoResult.result)
            }
        }
    }

    /**
     * Same parsing as getICloudComBuildInfo, but against a per-app page. For type "pages" the URL
     * is DEFAULT_ICLOUD_DOMAIN/applications/pages/current/<LANGUAGE lowercased>/index.html.
     */
    private fun getIWorkBuildInfo(type: String): ICloudResult<Pair<String, String>> {
        val headers = Headers.Builder().apply {
            add("Host", ICloudConstant.DEFAULT_HOST)
            add("Accept", "*/*")
        }.build()

        val request = Request.Builder()
            .headers(headers)
            .url("${ICloudConstant.DEFAULT_ICLOUD_DOMAIN}/applications/${type}/current/${ICloudConstant.LANGUAGE.lowercase()}/index.html")
            .get()
            .build()
        val result = ICloudResult<Pair<String, String>>()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            if (!it.isSuccessful) {
                result.error = ICloudError.create(it.code, it.message)
                return result
            }
            val data = it.body?.string()
            if (data.isNullOrEmpty()) {
                result.error = ICloudError(
                    -42,
                    "getIWorkBuildInfo,http response is null or empty data"
                )
                    .setResult(it)
                return result
            }
            val htmlList = getHtmlList(data)
            if (htmlList.isEmpty()) {
                result.error = ICloudError(
                    -11,
                    "getIWorkBuildInfo,failed to parse html begin tag"
                )
                    .setResult(it)
                return result
            }
            val buildNumber = getAttributeFromHtml(htmlList[0], "data-cw-private-build-number")
            val masteringNumber = getAttributeFromHtml(htmlList[0], "data-cw-private-mastering-number")
            val buildInfo = buildNumber to masteringNumber
            if (!(buildInfo.first.isNotEmpty() && buildInfo.second.isNotEmpty())) {
                result.error = ICloudError(
                    -11,
                    "getIWorkBuildInfo,failed to get build number and mastering number"
                )
                    .setResult(it)
                return result
            }
            DMLog.i(
                TAG,
                "getIWorkBuildInfo,type:${type},buildNumber:${buildInfo.first},masteringNumber:${buildInfo.second}"
            )
            result.result = buildInfo
        }

        return result
    }

    /**
     * 验证是否采用SRP协议进行登录
     */
    private fun checkEnableSRPAuthRequest(): ICloudResult<Boolean> {
        // Requests the sign-in page as a GET with the parameters in the query string, then
        // searches the HTML for the enableSRPAuth flag. Errors: -1 when the call throws, the HTTP
        // status when it is not 2xx, -13 when the flag is not found.
        val headers = ICloudServiceContext.getICloudDefaultHeader().apply {
            add("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
            add("Content-Type", "application/json")
            add("Origin", "https://idmsa.apple.com")
            add("Referer", "${ICloudConstant.DEFAULT_ICLOUD_DOMAIN}/")
        }.build()
        val param = HashMap<String, String>()
        // A 36-character UUID string loses its last 2 characters. With the "auth-" prefix this
        // gives a 39-character id, lowercased with Locale.US.
        val frameId = "auth-${UUID.randomUUID().toString().let { it.substring(0, it.length - 2) }}".lowercase(
            Locale.US)
        // frame_id, iframeId and state all carry the same frameId, and language is fixed to zh_CN.
        param["frame_id"] = frameId
        param["language"] = "zh_CN"
        param["skVersion"] = "7"
        param["iframeId"] = frameId
        param["client_id"] = "YOUR_CLIENT_ID"
        param["redirect_uri"] = "https://idmsa.apple.com"
        param["response_type"] = "code"
        param["response_mode"] = "web_message"
        param["state"] = frameId
        param["authVersion"] = "latest"

        // getBodyParams serialises the map into the query appended to the signin URL below.
        val bodyParams = getBodyParams(param)

        val request = Request.Builder()
            .headers(headers)
            .get()
            .url("https://idmsa.apple.com/appleauth/auth/signin$bodyParams")
            .build()
        val result = ICloudResult<Boolean>()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            if (!it.isSuccessful) {
                result.error = ICloudError.create(it.code, it.message)
                return result
            }
            val responseHtml = it.body?.string() ?: ""
            // Accepts single or double quotes around the key, optional spaces around the colon,
            // true or false, then a required comma. For example `"enableSRPAuth" : false,` yields
            // group "false". A value followed directly by `}` does not match and ends in -13.
            val pattern = Pattern.compile("[\"']enableSRPAuth[\"'][\\s]*[:][\\s]*(true|false)[\\s]*[,]")
            val matcher = pattern.matcher(responseHtml)
            var srpAuthInfo = ""
            if (matcher.find()) {
                srpAuthInfo = matcher.group(1) ?: ""
            }
            if (srpAuthInfo.isEmpty()) {
                val msg = "[parseHttpResponseInfo]No enableSRPAuth entry.]"
                DMLog.e(TAG, msg)
                result.error = ICloudError(-13, msg)
                return result
            }
            // The captured group can only be "true" or "false", so toBoolean maps it directly.
            result.result = srpAuthInfo.toBoolean()
        }

        return result
    }

    /**
     * Runs the two-step SRP sign-in. The init request sends the client value and receives salt,
     * iteration, B and c. The complete request sends the derived m1 and m2 with c. The init step's
     * errors are returned as they are, and a missing init result becomes -42.
     */
    private fun signInAppleComSRP6Request(
        account: String,
        password: String,
        twosvtk: String?,
        sparseIntArray: SparseIntArray
    ): ICloudResult<SignAppleResult> {
        val res = ICloudResult<SignAppleResult>()
        // One Encryption object holds the client keys across both requests. generateClientKeys
        // must run before safePrime is read, and encodePassword must run before m1 and m2 are
        // read.
        val encryption = Encryption(account)
        encryption.generateClientKeys()
        val preSignInResult = signInInitAppleComRequest(
            account, UserAccountEncryption.bigIntegerToByteArray(encryption.safePrime)
                .getBase64EncodeToString()
        )

        if (preSignInResult.hasError()) {
            DMLog.e(TAG, preSignInResult.error?.message ?: "signInInitAppleComRequest error")
            res.error = preSignInResult.error!!
            return res
        }
        var initRes = preSignInResult.result
        if (initRes == null) {
            res.error =
                ICloudError.create(-42, "[request]initRes is null")
            return res
        }

        // Fields not already filled on the response are taken from its raw JSON. The salt string
        // is Base64-decoded into saltByteArray only when no bytes are set yet.
        if (initRes.saltByteArray == null) {
            if (initRes.salt.isNullOrEmpty()) {
                initRes.salt = JsonUtil.getString("salt", initRes.jsonResult)
            }
            initRes.saltByteArray = getBase64Decoded(initRes.salt)
        }
        val iteration = JsonUtil.getInt("iteration", initRes.jsonResult)
        // The init request presets iteration to -1, so the JSON value replaces it. If the JSON
        // lacks "iteration", -1 is what encodePassword receives.
        if (initRes.iteration < 0 && iteration != null) {
            initRes.iteration = iteration
        }
        if (initRes.protocol.isNullOrEmpty()) {
            initRes.protocol = JsonUtil.getString("protocol", initRes.jsonResult)
        }
        if (initRes.c.isNullOrEmpty()) {
            initRes.c = JsonUtil.getString("c", initRes.jsonResult)
        }

        // Salt, iteration and the server's B must all be in place first, because encodePassword
        // derives m1 and m2 from them.
        encryption.encodePassword(
            password,
            initRes.saltByteArray,
            initRes.iteration,
            initRes.getBigInegerB()
        )
        val completeResult = signInCompleteAppleComRequest(
            account,
            UserAccountEncryption.bigIntegerToByteArray(encryption.m1).getBase64EncodeToString(),
            UserAccountEncryption.bigIntegerToByteArray(encryption.m2).getBase64EncodeToString(),
            initRes.c ?: ""
            , twosvtk, sparseIntArray
        )
        // Result and error are copied independently. A complete response with error -29 therefore
        // still carries its header-derived result to openSessionInternal.
        completeResult.result?.let {
            res.result = it
        }
        if (completeResult.hasError()) {
            res.error = completeResult.error
        }

        return res
    }

    //初始化
    private fun signInInitAppleComRequest(
        account: String,
        valueA: String
    ): ICloudResult<InitSignAppleResponse> {
        // The init body lists both protocols, for example {"accountName":…, "a":…,
        // "protocols":["s2k","s2k_fo"]}.
        val protocols = mutableListOf("s2k", "s2k_fo")
        val headers = ICloudServiceContext.getICloudDefaultHeader().apply {
            add("Accept", "application/json, text/javascript, */*; q=0.01")
            add("Content-Type", "application/json")
            add("Origin", "https://idmsa.apple.com")
        }.build()

        val body = JSONObject().apply {
            JsonUtil.putString("accountName", account, this)
            JsonUtil.putString("a", valueA, this)
            JsonUtil.putJSONArray("protocols", JSONArray().apply {
                protocols.forEach {
                    put(it)
                }
            }, this)
        }

        val request = Request.Builder()
            .headers(headers)
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .url("https://idmsa.apple.com/appleauth/auth/signin/init")
            .build()
        val result = ICloudResult<InitSignAppleResponse>()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            if (!it.isSuccessful) {
                result.error = ICloudError.create(it.code, it.message)
                return result
            }
            // The JSON object may be null. Iteration is set to the -1 sentinel that
            // signInAppleComSRP6Request checks, and scnt is "" when the header is missing.
            val jsonObject = JsonUtil.getResponseJSONObject(it.body)
            val scnt = it.header("scnt", "")
            val initResponse = InitSignAppleResponse().also { response ->
                response.jsonResult = jsonObject
                response.iteration = -1
                response.scnt = scnt
            }
            result.result = initResponse
        }
        return result
    }

    //进一步验证
    private fun signInCompleteAppleComRequest(
        account: String,
        m1: String,
        m2: String,
        c: String,
        trustTokens: String?,
        sparseIntArray: SparseIntArray
    ): ICloudResult<SignAppleResult> {
        // Posts m1, m2 and c to the complete endpoint with rememberMe true. The outcome is decided
        // by the server error list first, then by authType and HTTP status. Non-2xx responses are
        // not rejected up front, because a 409 with authType hsa2 must still yield its headers and
        // error -29.
        val headers = ICloudServiceContext.getICloudDefaultHeader().apply {
            add("Accept", "application/json, text/javascript, */*; q=0.01")
            add("Content-Type", "application/json")
            add("Origin", "https://idmsa.apple.com")
        }.build()

        val body = JSONObject().apply {
            JsonUtil.putString("accountName", account, this)
            JsonUtil.putString("m1", m1, this)
            JsonUtil.putString("m2", m2, this)
            JsonUtil.putString("c", c, this)
            JsonUtil.putBoolean("rememberMe", true, this)
            // A trust token is added only when non-empty, as a one-element "trustTokens" array.
            if (!trustTokens.isNullOrEmpty()) {
                JsonUtil.putJSONArray("trustTokens", JSONArray().put(trustTokens), this)
            }
        }

        val request = Request.Builder()
            .headers(headers)
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .url("https://idmsa.apple.com/appleauth/auth/signin/complete?isRememberMeEnabled=true")
            .build()
        val result = ICloudResult<SignAppleResult>()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            val jsonObject = JsonUtil.getResponseJSONObject(it.body)
            val error = getServerError(jsonObject)
            if (error != null) {
                // The server error code is looked up in the map, and unmapped codes become -26. If
                // the map holds an entry for the server's code, that value is returned instead.
                val errorCode = sparseIntArray[error.getErrorCode(), -26]

                val msg =
                    "[signInAppleComRequest]Failed sign in apple, service_errors=${error}"
                DMLog.e(TAG, msg)
                result.error = ICloudError.create(errorCode, msg)
                return result
            }
            // Only logs which sign-in headers came back. It neither changes the result nor fails
            // it.
            checkSignHeaders(it.headers)
            val authType =
                if (JsonUtil.isNullObject("authType", jsonObject)) null else
                    JsonUtil.getString("authType", jsonObject)
            DMLog.d(TAG, "[signInAppleComRequest] authType:$authType")
            // The result is built from headers before the authType switch, so it is kept even when
            // one of the branches below sets an error.
            result.result = createSignAppleResult(it.headers)
            when (authType) {
                "sa" -> {
                    // Each known authType fails only for a status of 400 or more other than 412.
                    // For example, hsa2 with 409 gives -29, hsa2 with 412 or 200 only logs a
                    // warning, and sa with 401 gives -26.
                    if (it.code != 412 && it.code >= 400) {
                        DMLog.e(
                            TAG,
                            "[signInAppleComRequest] normal account but http status code >= 400."
                        )
                        result.error = ICloudError.create(
                            -26,
                            "[signInAppleComRequest] normal account but http status code >= 400."
                        )
                    }

                }

                "hsa" -> {
                    if (it.code != 412 && it.code >= 400) {
                        DMLog.e(TAG, "[signInAppleComRequest] 2sv authentication required.")
                        result.error = ICloudError.create(
                            -28,
                            "[signInAppleComRequest] 2sv authentication required."
                        )
                    } else {
                        DMLog.w(
                            TAG,
                            "[signInAppleComRequest] 2sv account but no 2sv authentication required."
                        )
                    }
                }

                "hsa2" -> {
                    if (it.code != 412 && it.code >= 400) {
                        DMLog.e(TAG, "[signInAppleComRequest] 2fa authentication required.")
                        result.error = ICloudError.create(
                            -29,
                            "[signInAppleComRequest] 2fa authentication required."
                        )
                    } else {
                        DMLog.w(
                            TAG,
                            "[signInAppleComRequest] 2fa account but no 2fa authentication required."
                        )
                    }
                }

                else -> {
                    // Also covers a missing or JSON-null authType, which arrives here as null and
                    // yields -26 even for a 200 response.
                    val msg = "[signInAppleComRequest] unknown authType:${authType}"
                    DMLog.e(TAG, msg)
                    result.error = ICloudError.create(
                        -26
                        , msg
                    )
                }
            }
        }
        return result
    }

    private fun signInAppleComRequest(
        account: String,
        password: String,
        twosvtk: String?,
        sparseIntArray: SparseIntArray
    ): ICloudResult<SignAppleResult> {
        // The plain password sign-in posts accountName, password and rememberMe to
        // /appleauth/auth/signin. It then applies the same server error mapping, header logging
        // and authType/status rules as the SRP complete request.
        val headers = ICloudServiceContext.getICloudDefaultHeader().apply {
            add("Accept", "application/json, text/javascript, */*; q=0.01")
            add("Content-Type", "application/json")
            add("Origin", "https://idmsa.apple.com")
        }.build()

        val body = JSONObject().apply {
            JsonUtil.putString("accountName", account, this)
            JsonUtil.putString("password", password, this)
            JsonUtil.putBoolean("rememberMe", true, this)
            // A non-empty twosvtk is sent as a one-element "trustTokens" array, as in the SRP
            // path.
            if (!twosvtk.isNullOrEmpty()) {
                JsonUtil.putJSONArray("trustTokens", JSONArray().put(twosvtk), this)
            }
        }

        val request = Request.Builder()
            .headers(headers)
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .url("https://idmsa.apple.com/appleauth/auth/signin")
            .build()
        val result = ICloudResult<SignAppleResult>()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            val jsonObject = JsonUtil.getResponseJSONObject(it.body)
            val error = getServerError(jsonObject)
            if (error != null) {
                val errorCode = sparseIntArray[error.getErrorCode(), -26]

                val msg =
                    "[signInAppleComRequest]Failed sign in apple, service_errors=${error}"
                DMLog.e(TAG, msg)
                result.error = ICloudError.create(errorCode, msg)
                return result
            }
            checkSignHeaders(it.headers)
            val authType =
                if (JsonUtil.isNullObject("authType", jsonObject)) null else
                    JsonUtil.getString("authType", jsonObject)
            DMLog.d(TAG, "[signInAppleComRequest] authType:$authType")
            result.result = createSignAppleResult(it.headers)
            when (authType) {
                "sa" -> {
                    if (it.code != 412 && it.code >= 400) {
                        DMLog.e(
                            TAG,
                            "[signInAppleComRequest] normal account but http status code >= 400."
                        )
                        result.error = ICloudError.create(
                            -26,
                            "[signInAppleComRequest] normal account but http status code >= 400."
                        )
                    }

                }

                "hsa" -> {
                    if (it.code != 412 && it.code >= 400) {
                        DMLog.e(TAG, "[signInAppleComRequest] 2sv authentication required.")
                        result.error = ICloudError.create(
                            -28,
                            "[signInAppleComRequest] 2sv authentication required."
                        )
                    } else {
                        DMLog.w(
                            TAG,
                            "[signInAppleComRequest] 2sv account but no 2sv authentication required."
                        )
                    }
                }

                "hsa2" -> {
                    if (it.code != 412 && it.code >= 400) {
                        DMLog.e(TAG, "[signInAppleComRequest] 2fa authentication required.")
                        result.error = ICloudError.create(
                            -29,
                            "[signInAppleComRequest] 2fa authentication required."
                        )
                    } else {
                        DMLog.w(
                            TAG,
                            "[signInAppleComRequest] 2fa account but no 2fa authentication required."
                        )
                    }
                }

                else -> {
                    val msg = "[signInAppleComRequest] unknown authType:${authType}"
                    DMLog.e(TAG, msg)
                    result.error = ICloudError.create(
                        -26
                        , msg
                    )
                }
            }
        }
        return result
    }

    /**
     * Logs the presence of each sign-in header. Session tokens, session id, scnt and grant code
     * are masked as ***, while country, trust eligibility and Location are printed in full.
     */
    private fun checkSignHeaders(headers: Headers) {
        headers.get("X-Apple-Session-Token").let {
            if (it == null) {
                DMLog.w(
                    TAG,
                    "[checkSignHeaders] [X_APPLE_SESSION_TOKEN=null]"
                )
            } else {
                DMLog.d(
                    TAG,
                    "[checkSignHeaders] [X_APPLE_SESSION_TOKEN=***]"
                )
            }
        }
        headers.get("X-Apple-Repair-Session-Token").let {
            if (it == null) {
                DMLog.w(
                    TAG,
                    "[checkSignHeaders] [X-Apple-Repair-Session-Token=null]"
                )
            } else {
                DMLog.d(
                    TAG,
                    "[checkSignHeaders] [X-Apple-Repair-Session-Token=***]"
                )
            }
        }
        headers.get("X-Apple-ID-Session-Id").let {
            if (it == null) {
                DMLog.w(
                    TAG,
                    "[checkSignHeaders] [X-Apple-ID-Session-Id=null]"
                )
            } else {
                DMLog.d(
                    TAG,
                    "[checkSignHeaders] [X-Apple-ID-Session-Id=***]"
                )
            }
        }
        headers.get("scnt").let {
            if (it == null) {
                DMLog.w(
                    TAG,
                    "[checkSignHeaders] [scnt=null]"
                )
            } else {
                DMLog.d(
                    TAG,
                    "[checkSignHeaders] [scnt=***]"
                )
            }
        }
        headers.get("X-Apple-ID-Account-Country").let {
            if (it == null) {
                DMLog.w(
                    TAG,
                    "[checkSignHeaders] [X-Apple-ID-Account-Country=null]"
                )
            } else {
                DMLog.d(
                    TAG,
                    "[checkSignHeaders] [X-Apple-ID-Account-Country=$it]"
                )
            }
        }
        headers.get("X-Apple-OAuth-Grant-Code").let {
            if (it == null) {
                DMLog.w(TAG, "[checkSignHeaders] [X-Apple-OAuth-Grant-Code=null]")
            } else {
                DMLog.d(
                    TAG,
                    "[checkSignHeaders] [X-Apple-OAuth-Grant-Code=***]"
                )
            }
        }
        headers.get("X-Apple-TwoSV-Trust-Eligible").let {
            if (it == null) {
                DMLog.w(
                    TAG,
                    "[checkSignHeaders] [X-Apple-TwoSV-Trust-Eligible=null]"
                )
            } else {
                DMLog.d(
                    TAG,
                    "[checkSignHeaders] [X-Apple-TwoSV-Trust-Eligible=$it]"
                )
            }
        }
        headers.get("Location").let {
            if (it == null) {
                DMLog.w(
                    TAG,
                    "[checkSignHeaders] [X_APPLE_SESSION_TOKEN=null]"
                )
            } else {
                DMLog.d(
                    TAG,
                    "[checkSignHeaders] [X_APPLE_SESSION_TOKEN=$it]"
                )
                // A Location containing "/auth?ro=w" only adds a weak password warning, and
                // sign-in goes on unchanged.
                if (it.isNotEmpty() && it.contains("/auth?ro=w")) {
                    DMLog.w(TAG, "[checkSignHeaders] weak password")
                }
            }
        }
    }

    /**
     * Fetches the auth page with the scnt and session id the context holds, sending "" for either
     * when unset. It extracts the boot_args JSON and reports trusted devices or trusted phone
     * numbers. Errors: -42 for an empty body, -43 when no "direct" object can be found, -105 when
     * security keys are required, and the mapped server code from phone verification.
     */
    fun getTrustedDevicesAndPhoneNumbers(): ICloudResult<TrustedDeviceAndPhoneNumberInfo> {
        val headers = ICloudServiceContext.getICloudDefaultHeader().apply {
            add(
                "scnt",
                icloudContext.getScnt() ?: ""
            )
            add(
                "X-Apple-ID-Session-Id",
                icloudContext.getSessionId() ?: ""
            )
        }.build()
        val request = Request.Builder()
            .headers(headers)
            .get()
            .url("https://idmsa.apple.com/appleauth/auth")
            .build()
        val result = ICloudResult<TrustedDeviceAndPhoneNumberInfo>()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess {
            val responseHtml = it.body?.string() ?: ""
            if (responseHtml.isEmpty()) {
                result.error =
                    ICloudError.create(-42, "responseHtml is empty")
                return result
            }
            // For `<script class="boot_args">{"direct":{…}}</script>`, the text between the tag
            // end and the next `</script>` is stripped of newlines and trimmed. It is then parsed,
            // and its "direct" object becomes devicesAndNumbersInfo.
            val devicesAndNumbersInfo = if (responseHtml.contains("class=\"boot_args\">") &&
                responseHtml.contains("</script>")
            ) {
                val devicesAndNumbersStartIndex =
                    responseHtml.indexOf("class=\"boot_args\">", 0)
                val devicesAndNumbersContentStartIndex =
                    devicesAndNumbersStartIndex + "class=\"boot_args\">".length
                val devicesAndNumbersContentEndIndex =
                    responseHtml.indexOf("</script>", devicesAndNumbersContentStartIndex)
                if (devicesAndNumbersStartIndex != -1 && devicesAndNumbersContentEndIndex != -1) {
                    JsonUtil.getJSONObject(
                        "direct",
                        JSONObject(
                            responseHtml.substring(
                                devicesAndNumbersContentStartIndex,
                                devicesAndNumbersContentEndIndex
                            ).replace("\n", "").trim()
                        )
                    )
                } else null
            } else null

            if (devicesAndNumbersInfo == null) {
                result.error = ICloudError.create(
                    -43,
                    "parseTrustedDevicesAndPhoneNumbers return null"
                )
                return result
            }
            val trustedDeviceAndPhoneNumberInfo = TrustedDeviceAndPhoneNumberInfo()
            // Branches are tried in order: fsaVerification, then trustedDevices, then
            // phoneNumberVerification. Only the first non-null one runs. A missing twoSV leaves
            // every list unset and still returns a result.
            val twoSV = JsonUtil.getJSONObject("twoSV", devicesAndNumbersInfo)
            if (twoSV != null) {
                if (!twoSV.isNull("fsaVerification")) {
                    JsonUtil.getJSONObject("fsaVerification", twoSV)?.let { keys ->
                        val keyNameList = JsonUtil.getJSONArray("keyNames", keys)
                        // Security key accounts stop here with -105, so no session id or scnt from
                        // this response is returned.
                        trustedDeviceAndPhoneNumberInfo.isfsaVerification = true
                        DMLog.w(
                            TAG,
                            "security keys for apple id[${trustedDeviceAndPhoneNumberInfo.isfsaVerification}][${keyNameList?.length() ?: 0}]"
                        )
                        result.error = ICloudError.create(
                            -105,
                            "security keys required."
                        )
                        return result
                    }
                } else if (
                    !twoSV.isNull("trustedDevices")
                ) {
                    val devices = JsonUtil.getJSONArray("trustedDevices", twoSV)
                    DMLog.i(TAG, "trustedDevices size:${devices?.length() ?: 0}")
                    // Finding the trustedDevices key marks noTrustedDevices false even when the
                    // array is empty.
                    trustedDeviceAndPhoneNumberInfo.trustedDevices = devices
                    trustedDeviceAndPhoneNumberInfo.noTrustedDevices = false
                } else if (!twoSV.isNull("phoneNumberVerification")) {
                    JsonUtil.getJSONObject("phoneNumberVerification", twoSV)?.let { numbers ->
                        DMLog.d(TAG, "phoneNumberVerification:${numbers}")
                        if (!numbers.isNull("trustedPhoneNumbers")) {
                            val phones = JsonUtil.getJSONArray("trustedPhoneNumbers", numbers)
                            DMLog.i(
                                TAG,
                                "trustedPhoneNumbers size:${phones?.length() ?: 0}"
                            )
                            trustedDeviceAndPhoneNumberInfo.trustedPhoneNumbers = phones
                        }
                        // hasTrustedDevices is read from the "direct" object, not from twoSV.
                        val hasTrustedDevices = if (!devicesAndNumbersInfo.isNull("hasTrustedDevices")) {
                            JsonUtil.getBoolean("hasTrustedDevices", devicesAndNumbersInfo)
                        } else null

                        // True only for an explicit false. A missing, null or true
                        // hasTrustedDevices leaves noTrustedDevices false.
                        val noTrustedDevice = hasTrustedDevices != null && hasTrustedDevices == false
                        DMLog.i(TAG, "noTrustedDevice[$noTrustedDevice]")
                        trustedDeviceAndPhoneNumberInfo.noTrustedDevices = noTrustedDevice
                        // Service errors inside phoneNumberVerification are mapped through the
                        // context's SparseIntArray with default -26, as in sign-in, and end the
                        // call.
                        getServerError(numbers)?.let { serviceError->
                            val errorCode = icloudContext.sparseIntArray[serviceError.getErrorCode(), -26]
                            val msg = "service_errors:[${serviceError}]"
                            DMLog.w(TAG, msg)
                            result.error = ICloudError.create(errorCode, msg)
                            return result
                        }

                    }
                }
            }
            // The session id and scnt from this response are returned in the result, with "" for a
            // missing header. They are not written back to the context here.
            trustedDeviceAndPhoneNumberInfo.sessionId =
                it.headers["X-Apple-ID-Session-Id"] ?: ""
            trustedDeviceAndPhoneNumberInfo.scnt =
                it.headers["scnt"] ?: ""

            result.result = trustedDeviceAndPhoneNumberInfo
        }

        return result
    }

    companion object {
        /**
         * Log tag shared by the instance and companion methods.
         */
        const val TAG = "ICloudSignService"

        /**
         * 使用apple帐号验证信息来进行登录操作
         * @param account 帐号
         * @param sessionToken sessionToken
         * @param accountCountryCode 帐号地区码
         * @param trustToken trustToken可以为null
         * @param dsId 双重因子验证成功后获取的dsid，在本类方法中需要根据是否两次调用而传入不同的值
         * @return 登录结果状态码，登录结果对象
         */
        fun signInICloudCom(
            account: String,
            sessionToken: String,
            accountCountryCode: String,
            trustToken: String? = null,
            dsId: String? = null
        ): ICloudResult<SignInICloudResult> {
            DMLog.i(TAG, "signInICloudCom begin")
            // The default query map is built from account and dsId. Its "dsid" entry is removed
            // when dsId is null or empty, so the first login sends no dsid.
            val requestMap =
                ICloudServiceContext.getDefaultRequestMap(
                    account,
                    dsId
                )
            if (dsId.isNullOrEmpty()) {
                requestMap.remove("dsid")
            }

            val headers = Headers.Builder().apply {
                add("Host", ICloudConstant.SETUP_ICLOUD_HOST)
                add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
                add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
                add("Content-Type", "text/plain")
            }.build()

            // The body always carries the session token as dsWebAuthToken and the country code. A
            // trust token is added only when non-empty.
            val requestBody = JSONObject().apply {
                JsonUtil.putString("dsWebAuthToken", sessionToken, this)
                JsonUtil.putString("accountCountryCode", accountCountryCode, this)
                if (!trustToken.isNullOrEmpty()) {
                    JsonUtil.putString("trustToken", trustToken, this)
                }
                // extended_login is sent as the string "true" when a dsid is given, otherwise
                // "false". So the first and second calls in openSessionInternal differ only in
                // dsid and this flag.
                JsonUtil.putString("extended_login", (!dsId.isNullOrEmpty()).toString(), this)
            }
            val request = Request.Builder()
                .headers(headers)
                .post(requestBody.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                .url(ICloudConstant.SETUP_ICLOUD_ACCOUNT_LOGIN + getBodyParams(requestMap))
                .build()
            val result = ICloudResult<SignInICloudResult>()
            runCatching {
                // Uses ICloudManager's shared client, because a companion function cannot reach
                // the instance's httpClient.
                ICloudManager.getInstance().httpClient.newCall(request).execute()
            }.onFailure {
                it.printStackTrace()
                result.error = ICloudError.create(-1, it.message)
            }.onSuccess {
                val jsonObject = JsonUtil.getResponseJSONObject(it.body)
                val pcsServiceIdentitiesIncluded =
                    JsonUtil.optBoolean("pcsServiceIdentitiesIncluded", jsonObject)
                // A second call without pcsServiceIdentitiesIncluded is only logged. The result is
                // still parsed and returned normally.
                if (!dsId.isNullOrEmpty() && !pcsServiceIdentitiesIncluded) {
                    DMLog.w(TAG, "pcsServiceIdentitiesIncluded is false, need to retry.")
                }
                // parseSignInICloudResponse fills both result and error of the ICloudResult from
                // the JSON. No HTTP status is checked here before it runs.
                parseSignInICloudResponse(result, jsonObject)
            }

            DMLog.i(TAG, "signInICloudCom end")
            return result
        }

        /**
         * Reads dsInfo from the login response and stores web access, data protection and PCS
         * consent flags in the context. When the result has an error or is null, it returns early
         * and the previous flags stay.
         */
        fun checkSignICloudResult(result: ICloudResult<SignInICloudResult>) {
            if (result.hasError() || result.result == null) return
            val dsInfo =
                JsonUtil.getJSONObject("dsInfo", result.result!!.iCloudResponse)
            val webAccessAllowed = if (dsInfo != null) {
                JsonUtil.getBoolean("isWebAccessAllowed", dsInfo)
            } else null
            // Web access counts as allowed unless dsInfo says false explicitly. For example, null
            // or true gives true, and false gives false.
            val webAccessAllowedValue = !(webAccessAllowed != null && !webAccessAllowed)
            val icdrsDisabled = if (dsInfo != null) {
                JsonUtil.getBoolean("isICDRSDisabled", dsInfo)
            } else null
            val icdrsDisabledValue = icdrsDisabled != null && icdrsDisabled
            val deviceConsentedForPCS = if (dsInfo != null) {
                JsonUtil.getBoolean("isDeviceConsentedForPCS", dsInfo)
            } else null
            val deviceConsentedForPCSValue = deviceConsentedForPCS != null && deviceConsentedForPCS
            // A missing dsInfo or expiry gives -1, which keeps advancedDataProtectionEnabled
            // false.
            val deviceConsentForPCSExpiry = JsonUtil.getLong("deviceConsentForPCSExpiry", dsInfo)
            val deviceConsentForPCSExpiryValue = deviceConsentForPCSExpiry ?: -1L

            // For example, isICDRSDisabled true with an expiry of 0 gives true, while
            // isICDRSDisabled true with no expiry (-1) gives false.
            val advancedDataProtectionEnabled =
                icdrsDisabledValue && deviceConsentForPCSExpiryValue >= 0
            DMLog.i(
                TAG,
                "[webAccessAllowed=$webAccessAllowedValue]" +
                        "[advancedDataProtectionEnabled=$advancedDataProtectionEnabled]" +
                        "[isICDRSDisabled=$icdrsDisabledValue]" +
                        "[isDeviceConsentedForPCS=$deviceConsentedForPCSValue]" +
                        "[deviceConsentForPCSExpiry=$deviceConsentForPCSExpiryValue]"
            )

            // The three flags are written even when dsInfo is missing, and then default to true,
            // false and false.
            ICloudServiceContext.getInstance().isWebAccessAllowed = webAccessAllowedValue
            ICloudServiceContext.getInstance().advancedDataProtectionEnabled =
                advancedDataProtectionEnabled
            ICloudServiceContext.getInstance().isDeviceConsentedForPCS = deviceConsentedForPCSValue
        }

    }


}
