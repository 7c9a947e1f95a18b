/*
 * Holds the shared state of one sign-in session with a remote web service, and derives values from
 * the responses stored in it. Callers store results as the steps run: account, token and session
 * data, sign-in JSON, key-value settings and build numbers. Later code reads them back here:
 * headers, request parameters, service base URLs, the startup URL, time zone and storage sizes.
 * Most fields sit in AtomicReference or are volatile so that threads see each other's writes.
 * clearAllCookies resets nearly all of it, so a new login starts from empty values.
 */
package com.motorola.cn.migrate.newdevice.icloud

import android.util.SparseIntArray
import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudStorageInfo
import com.motorola.cn.migrate.newdevice.icloud.bean.SignAppleResult
import com.motorola.cn.migrate.newdevice.icloud.bean.SignInICloudResult
import com.motorola.cn.migrate.newdevice.icloud.bean.TrustTokenResult
import com.motorola.cn.migrate.newdevice.icloud.bean.TrustedDeviceAndPhoneNumberInfo
import com.motorola.cn.migrate.newdevice.icloud.bean.TwoFAValidateResult
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.newdevice.icloud.util.getBase64EncodeToString
import com.motorola.cn.migrate.universal.DMLog
import okhttp3.Headers
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min

/**
 * A single process-wide instance is reached through instance or getInstance; the constructor stays
 * public, so other instances are possible but do not share this state.
 */
class ICloudServiceContext {
    companion object {
        /**
         * The JvmName lets Java callers use sharedInstance() without clashing with the explicit
         * getInstance() below.
         */
        @get:JvmName("sharedInstance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ICloudServiceContext()
        }

        /**
         * get the shared ICloudServiceContext instance
         */
        fun getInstance(): ICloudServiceContext {
            return instance
        }

        const val TAG = "ICloudServiceContext"
        const val HEADER_TYPE_SESSION_ID = "X-Apple-ID-Session-Id"
        const val HEADER_TYPE_SESSION_TOKEN = "X-Apple-Session-Token"
        const val HEADER_TYPE_SCNT = "scnt"
        const val HEADER_TYPE_REPAIR_SESSION_TOKEN = "X-Apple-Repair-Session-Token"
        const val HEADER_TYPE_TWOSV_TRUST_TOKEN = "X-Apple-TwoSV-Trust-Token"
        const val HEADER_TYPE_TWOSV_TRUST_ELIGIBLE = "X-Apple-TwoSV-Trust-Eligible"
        const val HEADER_TYPE_OAUTH_GRANT_CODE = "X-Apple-OAuth-Grant-Code"
        const val HEADER_TYPE_ACCOUNT_COUNTRY = "X-Apple-ID-Account-Country"
        const val HEADER_TYPE_LOCATION = "Location"
        const val APP_WIDGET_KEY =
            "YOUR_APPLE_WIDGET_KEY"
        const val HEADER_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
        const val OPEN_SESSION_STATE_IDLE = 0
        const val OPEN_SESSION_STATE_IN_PROGRESS = 1
        const val OPEN_SESSION_STATE_FINISHED = 2


        /**
         * get the default headers for every ICloud request
         */
        fun getICloudDefaultHeader(): Headers.Builder {
            // A new builder is made on each call, so callers can add request-specific headers
            // before building without changing other requests.
            val builder = Headers.Builder()
            builder.add("X-Apple-Widget-Key", APP_WIDGET_KEY)
            builder.add("User-Agent", HEADER_USER_AGENT)
            builder.add("Host", "idmsa.apple.com")
            builder.add("Referer", "https://idmsa.apple.com/")
            builder.add("X-Requested-With", "XMLHttpRequest")
            return builder
        }

        /**
         * get the default query parameter, basically they are the default info of the user device
         */
        fun getDefaultRequestMap(account: String, dsid: String?) = hashMapOf<String, String>(
            "clientBuildNumber" to ICloudConstant.CLIENT_BUILD_NUMBER,
            "clientId" to getClientId(account),
            "clientMasteringNumber" to ICloudConstant.CLIENT_MASTERING_NUMBER,
            "dsid" to (dsid ?: "")
        )
    }


    /**
     * Plain vars with no volatile or atomic wrapper, unlike the flags below, so writes from other
     * threads are not guaranteed to be seen at once.
     */
    var isWebAccessAllowed: Boolean = true
    var advancedDataProtectionEnabled: Boolean = false
    var isDeviceConsentedForPCS: Boolean = false
    /**
     * Volatile so that a cancel set on one thread is seen by worker threads checking it.
     */
    @Volatile
    var userIsCanceled = false
    private val accountRef = AtomicReference<String?>(null)
    /**
     * The JvmName renames the property accessors, because Kotlin's default getAccount/setAccount
     * names would clash on the JVM with the explicit methods below.
     */
    @get:JvmName("accountValue") @set:JvmName("accountValue")
    var account: String
        get() = getAccount()
        set(value) = setAccount(value)
    private val password = AtomicReference<String?>(null)
    /**
     * Holds one of the OPEN_SESSION_STATE values: 0 idle, 1 in progress, 2 finished; it is changed
     * only through the three state methods.
     */
    val openSessionState = AtomicInteger(0)

    val buildNumber = AtomicReference<String?>(null)

    /**
     * buildInfo to record the client build number and mastering number:
     * first is the build number, second is the mastering number
     */
    val buildInfo = AtomicReference<Pair<String, String>?>(null)

    /**
     * key is the app type like pages, keynote, numbers;
     * value is a Pair recording its build number and mastering number
     */
    val iWorkInfo = AtomicReference(hashMapOf<String, Pair<String, String>>())

    val tokenInfo = AtomicReference<SignAppleResult?>(null)
    val signInICloudResult = AtomicReference<SignInICloudResult?>(null)
    val trustedDeviceAndPhoneNumberInfo = AtomicReference<TrustedDeviceAndPhoneNumberInfo?>(null)
    val twoFAValidateResult = AtomicReference<TwoFAValidateResult?>(null)
    val trustTokenResult = AtomicReference<TrustTokenResult?>(null)

    var storageInfo = ICloudStorageInfo()

    val keyValueInfo = AtomicReference<JSONObject?>(null)
    val iCloudStorageUsageInfo = AtomicReference<JSONObject?>(null)
    val userDeviceInfo = AtomicReference<JSONObject?>(null)

    private var scnt: String = ""
    private var sessionId: String = ""

    /**
     * Same JvmName reason as account: the getter is renamed so it does not clash with the explicit
     * getDsid().
     */
    @get:JvmName("dsidValue")
    var dsid: String = ""
    fun getDsid(): String = dsid
    /**
     * Filled by setSignInICloudResult with the locale minus its last underscore part.
     */
    var local: String = ""
    /**
     * Cache for parseTimeZoneFromKeyValueInfo; once set, it is returned without parsing again.
     */
    var timeZone: String = ""

    /**
     * Network connection available status.
     */
    @Volatile
    var networkAvailable: Boolean = true

    /**
     * key:ICloud response code value: web verification response code
     */
    val sparseIntArray = SparseIntArray().apply {
        append(-20101, -26)
        append(-20283, -26)
        append(-20209, -61)
        append(-22979, -62)
        append(-21666001, -62)
    }

    /**
     * Clears cookies through ICloudManager, sets the open-session state to idle, and empties every
     * stored credential, token, JSON result and session string. The cancel and network flags go
     * back to their defaults. storageInfo, the build constants in ICloudConstant and the three
     * account flags above are not reset.
     */
    fun clearAllCookies() {
        ICloudManager.getInstance().clearAllCookie()
        resetSessionState()
        accountRef.set(null)
        password.set(null)
        buildNumber.set(null)
        buildInfo.set(null)
        iWorkInfo.set(HashMap())
        tokenInfo.set(null)
        signInICloudResult.set(null)
        trustedDeviceAndPhoneNumberInfo.set(null)
        twoFAValidateResult.set(null)
        trustTokenResult.set(null)
        keyValueInfo.set(null)
        iCloudStorageUsageInfo.set(null)
        userDeviceInfo.set(null)
        scnt = ""
        sessionId = ""
        dsid = ""
        local = ""
        timeZone = ""
        userIsCanceled = false
        networkAvailable = true
    }

    fun resetSessionState() {
        openSessionState.set(OPEN_SESSION_STATE_IDLE)
    }

    fun openSessionFinished() {
        openSessionState.set(OPEN_SESSION_STATE_FINISHED)
    }

    fun openSessionInProgress() {
        openSessionState.set(OPEN_SESSION_STATE_IN_PROGRESS)
    }

    fun isFinishOpenSession(): Boolean {
        // Uses >= rather than == so the check still holds if a higher state value is ever added
        // after FINISHED.
        return openSessionState.get() >= OPEN_SESSION_STATE_FINISHED
    }

    fun getAccount(): String {
        // Returns an empty string, not null, before any account is set or after clearAllCookies.
        return accountRef.get() ?: ""
    }

    fun setAccount(account: String) {
        this.accountRef.set(account)
    }

    fun setPassword(password: String) {
        this.password.set(password)
    }
    fun setBuildInfo(buildInfo: Pair<String, String>?) {
        // The pair is stored even when null, but the shared ICloudConstant values change only for
        // non-empty parts; with ("", "M1") only the mastering number is replaced.
        this.buildInfo.set(buildInfo)
        buildInfo ?: return
        val clBuildNumber = buildInfo.first
        val clMasteringNumber = buildInfo.second
        if (clBuildNumber.isNotEmpty()) ICloudConstant.CLIENT_BUILD_NUMBER = clBuildNumber
        if (clMasteringNumber.isNotEmpty()) ICloudConstant.CLIENT_MASTERING_NUMBER =
            clMasteringNumber
    }

    fun addIWorkInfo(type: String, info: Pair<String, String>?) {
        // A null info is ignored entirely; the same type key given twice keeps the later pair.
        info?.let {
            iWorkInfo.get()[type] = info
            setCWPrivateBuildInfo(type, info.first, info.second)
        }
    }

    private fun setCWPrivateBuildInfo(appType: String, buildNumber: String?, masteringNumber: String?) {
        // Only the numbers, keynote and pages types update ICloudConstant; any other type is
        // recorded in iWorkInfo only. Empty values leave the constant as it was.
        if (!buildNumber.isNullOrEmpty()) {
            when (appType) {
                "numbers" -> ICloudConstant.NUMBERS_CW_PRIVATE_BUILD_NUMBER = buildNumber
                "keynote" -> ICloudConstant.KEYNOTE_CW_PRIVATE_BUILD_NUMBER = buildNumber
                "pages" -> ICloudConstant.PAGES_CW_PRIVATE_BUILD_NUMBER = buildNumber
            }
        }

        if (!masteringNumber.isNullOrEmpty()) {
            when (appType) {
                "numbers" -> ICloudConstant.NUMBERS_CW_PRIVATE_MASTERING_NUMBER = masteringNumber
                "keynote" -> ICloudConstant.KEYNOTE_CW_PRIVATE_MASTERING_NUMBER = masteringNumber
                "pages" -> ICloudConstant.PAGES_CW_PRIVATE_MASTERING_NUMBER = masteringNumber
            }
        }
    }

    fun setSignInICloudResult(signInICloudResult: SignInICloudResult?) {
        // The result is stored first, so if the response has no dsInfo object, dsid and local keep
        // their earlier values.
        this.signInICloudResult.set(signInICloudResult)
        val dsInfoJson = JsonUtil.getJSONObject("dsInfo", getJsonFromSignInCloudResult()) ?: return
        dsid = JsonUtil.getString("dsid", dsInfoJson) ?: ""
        local = JsonUtil.getString("locale", dsInfoJson) ?: ""
        // Keeps the text before the last underscore: "en_US" becomes "en", and "zh_Hans_CN"
        // becomes "zh_Hans"; a locale with no underscore is kept whole.
        if (local.contains("_")) {
            local = local.substring(0, local.lastIndexOf("_"))
        }
    }

    fun getJsonFromSignInCloudResult(): JSONObject? {
        return signInICloudResult.get()?.iCloudResponse
    }

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    fun setScnt(scnt: String) {
        this.scnt = scnt
    }

    fun getSessionId(): String? {
        // A session id set through setSessionId wins; only while it is empty does the value from
        // tokenInfo apply. The result is null if both are missing.
        return if (sessionId.isNotEmpty()) {
            sessionId
        } else {
            tokenInfo.get()?.sessionId
        }
    }

    fun getScnt(): String? {
        // Same priority rule as getSessionId: an explicit scnt first, then the one in tokenInfo.
        return if (scnt.isNotEmpty()) {
            scnt
        } else {
            tokenInfo.get()?.scnt
        }
    }
    fun getICloudResponse(): JSONObject? {
        return signInICloudResult.get()?.iCloudResponse
    }

    fun getWebServiceObject(): JSONObject? {
        val signInResult = getICloudResponse()
        // Returns the webservices object of the stored sign-in response. A missing key is logged
        // but still returns null, the same as having no sign-in result.
        signInResult?.let {
            val webServicesResult = JsonUtil.getJSONObject("webservices", signInResult)
            if (webServicesResult == null) {
                DMLog.w(TAG, "webServiceJson is null")
            }
            return webServicesResult
        }
        return null
    }

    /**
     * get baseUrl of webService,such as
     * contacts：https://p64-contacts.icloud.com:443
     * mail：https://p64-mail.icloud.com:443
     * @param key service name
     * @return webServiceUrl
     */
    fun getWebServiceBaseUrl(key: String): String {
        // Each missing step (empty key, no webservices, no entry for the key, empty url) is logged
        // and returns an empty string, so callers must test for "" rather than null.
        if (key.isEmpty()) {
            DMLog.w(TAG, "webServiceName argument is null or empty")
            return ""
        }
        val webServicesJsonObject = getWebServiceObject()
        if (webServicesJsonObject == null) {
            DMLog.w(TAG, "webServicesJsonObject is null")
            return ""
        }

        val webService = JsonUtil.getJSONObject(key, webServicesJsonObject)
        if (webService == null) {
            DMLog.w(TAG, "webService is null")
            return ""
        }

        val webServiceUrl: String? = JsonUtil.getString("url", webService)
        if (webServiceUrl.isNullOrEmpty()) {
            DMLog.w(TAG, "webServiceBaseUrl is null or empty.")
            return ""
        }

        var trimUrl = if (webServiceUrl.endsWith(":443")) {
            webServiceUrl.substring(0, webServiceUrl.lastIndexOf(":"))
        } else {
            webServiceUrl
        }
        DMLog.i(TAG, "getWebServiceBaseUrl,[webServiceName=$key][url=$trimUrl]")
        return trimUrl
    }

    /**
     * Get the backup starting url
     * for example: https://p64-contacts.icloud.com:443/...
     */
    fun getWebServiceStartupUrl(): String {
        // The contacts entry of the startupUrls data is itself a JSON string, so it is parsed a
        // second time before its url field is read.
        getStartupUrlsJsonObject()?.let {
            val startUpUrlJsonString: String? = JsonUtil.getString("contacts", it)
            if (startUpUrlJsonString.isNullOrEmpty()) {
                DMLog.w(TAG, "startUpUrlJsonString is null")
                return ""
            }

            val startUpUrlJsonObject = JsonUtil.readJsonObject(startUpUrlJsonString)
            if (startUpUrlJsonObject == null) {
                DMLog.w(TAG, "startUpUrlJson is null")
                return ""
            }

            val originalUrl: String = JsonUtil.optString("url", "", startUpUrlJsonObject)
            val trimUrl: String = originalUrl.trim()
            DMLog.i(TAG, "getWebServiceStartupUrl [ServiceName = contact][url = $trimUrl]")
            // After trimming, a url that does not start with "http" gives "", the same result as a
            // missing url.
            return if (trimUrl.startsWith("http")) trimUrl else ""
        }
        DMLog.w(TAG, "startupUrlJson is null")
        return ""
    }

    /**
     * Get the jsonObject of the startUpUrl
     * @return The value belonging to the data key
     */
    private fun getStartupUrlsJsonObject(): JSONObject? {
        // Reads keyValueInfo, which callers must have stored before; with nothing stored there is
        // no startup URL.
        keyValueInfo.get() ?: run {
            DMLog.e(TAG, "key value object is null")
            return null
        }

        val appsJsonArray = JsonUtil.getJSONArray("apps", keyValueInfo.get())
        if (appsJsonArray == null || appsJsonArray.length() <= 0) {
            DMLog.w(TAG, "app is null or apps length is 0,getStartupUrlsJsonObject failed")
            return null
        }

        var accountAppJson: JSONObject? = null
        // Stops at the first app whose app-id is "account"; entries with no app-id are skipped,
        // and later matches are ignored.
        for (index in 0 until appsJsonArray.length()) {
            val itemJson = JsonUtil.getJSONObject(appsJsonArray, index)
            val appId = JsonUtil.getString("app-id", itemJson)
            if (appId.isNullOrEmpty()) continue
            if ("account" == appId) {
                accountAppJson = itemJson
                break
            }
        }

        if (accountAppJson == null) {
            DMLog.w(TAG, "can't find the account app")
            return null
        }

        val keysJsonArray = JsonUtil.getJSONArray("keys", accountAppJson)
        if (keysJsonArray == null || keysJsonArray.length() <= 0) {
            DMLog.w(TAG, "keys is null or keys length is 0,getStartupUrlsJsonObject failed")
            return null
        }

        // Takes the first key whose name equals "startupUrls" ignoring case and returns its data
        // object. If there is no such key, or it has no data, the result is null.
        return keysJsonArray.run {
            (0 until length()).asSequence()
                .map { JsonUtil.getJSONObject(this, it) }
                .filter { "startupUrls".equals(JsonUtil.getString("name", it), ignoreCase = true) }
                .firstOrNull()
                ?.let { JsonUtil.getJSONObject("data", it) }
        }
    }

    /**
     * Parse storage information
     *
     * @param iCloudStorageUsageInfo
     * @param driveQuota driveQuota
     */
    fun parseStorageInfo(iCloudStorageUsageInfo: JSONObject?, driveQuota: Long) {
        // The log tag here differs from TAG, unlike the rest of this class.
        if (iCloudStorageUsageInfo == null) {
            DMLog.w("ICloudLoadContentService", "storageUsageInfo is null in the parseStorageInfo method.")
            return
        }

        // Any JSON error, such as a missing storageUsageInfo or quotaStatus object, is caught and
        // printed. storageInfo is written only at the end, so a failure leaves its old values in
        // place.
        try {
            if (iCloudStorageUsageInfo.isNull("storageUsageByMedia")) {
                return
            }
            val storageUsageByMedia = iCloudStorageUsageInfo.getJSONArray("storageUsageByMedia")

            if (storageUsageByMedia.length() <= 0) {
                return
            }

            //parse backupSize/photoSize/docSize
            val attachment = storageUsageByMedia.length()
            var backupSize = 0L
            var photoSize = 0L
            var docSize = 0L
            // If a mediaKey appears more than once, the later entry wins; other keys are ignored,
            // and a missing usageInBytes reads as 0.
            for (i in 0 until attachment) {
                val jsonObject = storageUsageByMedia.getJSONObject(i) ?: continue
                val mediaKey = jsonObject.optString("mediaKey")
                if (mediaKey.isNullOrEmpty()) {
                    continue
                }
                when (mediaKey) {
                    "backup" -> backupSize = jsonObject.optLong("usageInBytes")
                    "photos" -> photoSize = jsonObject.optLong("usageInBytes")
                    "docs" -> docSize = jsonObject.optLong("usageInBytes")
                }
            }
            DMLog.i(
                TAG,
                "parseStorageInfo[backupSize=$backupSize][photoSize=$photoSize][docSize=$docSize]")

            //parse used size
            val storageUsageInfo = iCloudStorageUsageInfo.getJSONObject("storageUsageInfo")
            val totalStorageSize = storageUsageInfo.optLong("totalStorageInBytes")
            val usedStorageSize = storageUsageInfo.optLong("usedStorageInBytes")
            val commerceStorageSize =
                storageUsageInfo.optLong("commerceStorageInBytes")

            //parse paid quota
            val quotaStatus = iCloudStorageUsageInfo.getJSONObject("quotaStatus")
            // paidQuota is read for the log only and is not stored.
            val paidQuota = quotaStatus.optBoolean("paidQuota")

            DMLog.i(
                TAG,
                "[usedStorageSize=$usedStorageSize][totalStorageSize=$totalStorageSize][commerceStorageSize=$commerceStorageSize][paidQuota=$paidQuota]")

            //计算可恢复空间
            val usedSizeWithoutBackup = usedStorageSize - backupSize
            val photoDocSize = photoSize + docSize
            val photoDriveSize = photoSize + driveQuota
            var restorableSize = min(usedSizeWithoutBackup, min(photoDriveSize, photoDocSize))
            if (restorableSize < 0) {
                restorableSize = 0
            }
            DMLog.i(
                TAG,
                "[restorableSize=$restorableSize][driveQuota=$driveQuota][usedSizeWithoutBackup=$usedSizeWithoutBackup][photoDocSize=$photoDocSize][photoDriveSize=$photoDriveSize]")
            storageInfo.usedStorageSize = usedStorageSize
            storageInfo.restorableSize = restorableSize
            storageInfo.backupSize = backupSize
            storageInfo.commerceStorageSize = commerceStorageSize
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 从保存了keyValue内容的对象中解析出用户账号的时区
     *
     * @return 时区信息
     */
    fun parseTimeZoneFromKeyValueInfo(): String {
        // A time zone found once is reused, so later changes to keyValueInfo do not affect it
        // until clearAllCookies empties it.
        if (timeZone.isNotEmpty()) {
            return timeZone
        }

        DMLog.i(TAG, "parseTimeZoneFromKeyValueInfo begin")
        val keyValueJsonObject = keyValueInfo.get()
        val timezoneKey = "timeZone"
        // When keyValueInfo is missing or has no apps, "" is returned and nothing is cached; only
        // the branch below falls back to the device zone.
        if (keyValueJsonObject == null) {
            DMLog.w(TAG, "parseTimeZoneFromKeyValueInfo key value object is null")
        } else if (JsonUtil.isNull("apps", keyValueJsonObject)) {
            DMLog.w(
                TAG,
                "parseTimeZoneFromKeyValueInfo key value object don't have key[apps]")
        } else {
            val appsJsonArray = JsonUtil.getJSONArray("apps", keyValueJsonObject)
            val appLen = appsJsonArray?.length() ?: 0
            // Searches the keys of every app, not only the account app, and stops at the first key
            // named timeZone, ignoring case, that has both name and data.
            for (i in 0 until appLen) {
                if (timeZone.isNotEmpty()) {
                    break
                }
                val appJsonObject = JsonUtil.getJSONObject(appsJsonArray, i)
                if (JsonUtil.isNull("keys", appJsonObject)) {
                    continue
                }
                val keysJsonArray = JsonUtil.getJSONArray(
                    "keys",
                    appJsonObject
                )
                val keyLen = keysJsonArray?.length() ?: 0
                for (j in 0 until keyLen) {
                    val keyJsonObject = JsonUtil.getJSONObject(keysJsonArray, j)
                    if (JsonUtil.isNull(
                            "name",
                            keyJsonObject
                        ) || JsonUtil.isNull(
                            "data",
                            keyJsonObject
                        )
                    ) {
                        continue
                    }

                    if (timezoneKey.equals(
                            JsonUtil.getString(
                                "name",
                                keyJsonObject
                            ), true
                        )) {
                        // A data value that reads as null becomes "", which then triggers the
                        // device-zone fallback below.
                        timeZone = JsonUtil.getString("data", keyJsonObject)?:""
                        break
                    }
                }
            }
            if (timeZone.isEmpty()) {
                // Falls back to the default zone id of the device, such as "Asia/Shanghai", and
                // caches it like a parsed value.
                timeZone = Calendar.getInstance().timeZone.id
                DMLog.w(
                    TAG,
                    "parseTimeZoneFromKeyValueInfo timezone cannot find, use system default timezone."
                )
            }
            DMLog.i(TAG, "parseTimeZoneFromKeyValueInfo end[timeZone=$timeZone]")
        }
        return timeZone
    }

    fun getAuthorizationString(): String {
        // Joins the account and the password reference with a colon; AtomicReference's toString
        // gives String.valueOf of its value. The bytes use the platform default charset before
        // Base64 encoding.
        val authoziArray = "${getAccount()}:$password".toByteArray()
        return getBase64EncodeToString(authoziArray)
    }
}
