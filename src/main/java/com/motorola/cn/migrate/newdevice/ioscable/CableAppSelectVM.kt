/*
 * Builds the list of iPhone apps, read over the cable, that can be offered for install on this
 * Android device, and serializes the user's picks. initAppList starts one IO coroutine. It first
 * fills pkgMap, which maps iOS bundle IDs to Android packages. It then asks InstallationServices
 * for the device's bundle IDs and looks each one up on iTunes, and in PRC builds also in the
 * store. Matching items go into appList, which is the very list held by appsLiveData and posted
 * when the loop ends. stopAppQuerying cuts the loop short, and getDownloadList turns the checked
 * items into JSON.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.motorola.cn.appcable.protocol.LockDown
import com.motorola.cn.appcable.servers.InstallationServices
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.NetUtil
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class CableAppSelectVM(private val app: Application) : AndroidViewModel(app) {
    companion object {
        /**
         * getPkgMap picks one of these two URLs with SystemUtils.isMotoPRC and reads each body as
         * a JSON array of objects with "ios" and "android" keys.
         */
        const val IOS_ANDROID_PRC_URL =
            "https://files.vendor.example/migrate/ios_android_prc.json"
        const val IOS_ANDROID_ROW_URL =
            "https://files.vendor.example/migrate/ios_android_row.json"
        /**
         * getAppInItunes joins these two parts. For bundle ID "com.example.app" and locale country
         * "US" the URL is "...lookup?bundleId=com.example.app&country=US".
         */
        const val ITUNES_LOOKUP_URL = "https://itunes.apple.com/lookup?bundleId="
        const val PARAM_COUNTRY = "&country="
        /**
         * The mapped Android package name is appended after "pn=".
         */
        const val LE_STORE_APP_INFO_URL =
            "https://store.vendor.example/ams/api/appinfo4thirdparty?pn="

        const val TAG = "CableAppSelectVM"
    }

    /**
     * The flag is read only between bundle IDs, so a request already running still finishes.
     * Nothing sets it back to true.
     */
    private var isAppQueryAllowed = true
    /**
     * initAppList keeps its first job here and returns that job on every later call.
     */
    private var appQuery: Job? = null
    private val appList = ArrayList<IosAppItem>()
    /**
     * The LiveData starts with the appList instance itself, and postValue posts that same
     * instance, so observers hold the list the coroutine adds to.
     */
    val appsLiveData: MutableLiveData<ArrayList<IosAppItem>> = MutableLiveData(appList)
    /**
     * Maps an iOS bundle ID to an Android package. Each lookup falls back to the bundle ID when
     * the map has no entry for it.
     */
    private val pkgMap = HashMap<String, String>()
    /**
     * The client reuses the interceptors of NetUtil.newHttpClient(), logs full bodies and attaches
     * a fixed cookie jar.
     */
    private val httpClient = OkHttpClient.Builder()
        .apply { NetUtil.newHttpClient().interceptors.forEach { addInterceptor(it) } }
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        .cookieJar(object : CookieJar {
            // The same single channelid cookie is returned for every URL this client calls, not
            // only store requests.
            override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
                val cookieList = mutableListOf<Cookie>()
                cookieList.add(
                    Cookie.Builder().name("channelid")
                        .value("CHANNEL_ID_PLACEHOLDER")
                        .domain("store.vendor.example")
                        .build()
                )
                return cookieList
            }

            // Cookies sent by servers are dropped, so nothing carries over between calls.
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            }
        })
        .build()

    /**
     * The items gathered so far are still posted after the loop breaks.
     */
    fun stopAppQuerying() {
        isAppQueryAllowed = false
    }

    /** The query runs once for the view model; a recreated screen gets its list again. */
    fun initAppList() = appQuery ?: viewModelScope.launch(Dispatchers.IO) {
        // getPkgMap runs before the lookups so pkgMap is ready for them. Any exception in this
        // block leaves apps null, which skips the loop but still posts the list.
        val apps = runCatching {
            getPkgMap()
            val lockDown = LockDown(app)
            val service = InstallationServices(lockDown)
            return@runCatching service.startService()
        }.onFailure { DMLog.e(TAG, "get pkg map err: ${it.message}") }.getOrNull()
        apps?.let {
            DMLog.d(TAG, "get app list from ios success.")
            // Each bundle ID takes one or two blocking HTTP calls in turn on the IO dispatcher.
            for (packageName in it) {
                if (!isAppQueryAllowed) {
                    DMLog.d(TAG, "Query apk from app store canceled.")
                    break
                }
                // Query app info from store.
                if (SystemUtils.isMotoPRC()) {
                    prcFillAppList(packageName)
                } else {
                    rowFillAppList(packageName)
                }
            }
        }
        if (appList.size == 0) {
            // Both the empty and the filled list are posted, but the empty one only after 1000 ms.
            delay(1000)
        }
        appsLiveData.postValue(appList)
    }.also { appQuery = it }

    // region: prc
    private fun prcFillAppList(packageName: String) {
        // The pair holds (name, icon URL) and is ("", "") when the lookup fails. In that case the
        // store's name is used instead.
        getAppInItunes(packageName).let { pair ->
            val appIcon = pair.second
            requestAppDetailFromLeStore(packageName, pair.first, appIcon)
        }
    }

    private fun requestAppDetailFromLeStore(packageName: String, appName: String, icon: String) {
        val androidPackageName = pkgMap[packageName] ?: packageName
        val url = "$LE_STORE_APP_INFO_URL$androidPackageName"
        val request = Request.Builder().url(url).get().build()
        // A thrown call is logged and the app is skipped.
        val response = runCatching {
            return@runCatching httpClient.newCall(request).execute()
        }.onFailure {
            DMLog.e(TAG, "Request bundle failure: ${it.message}")
        }.getOrNull()
        response?.let {
            if (!it.isSuccessful) {
                DMLog.e(TAG, "B:$packageName - P:$androidPackageName, failed reason: ${it.message}")
                return
            }
            DMLog.d(TAG, "B:$packageName - P:$androidPackageName, succeeded")
            // A non-2xx status, an unreadable body, success false, or a null or missing data or
            // appInfo each drop the app without adding it.
            val responseJson = JsonUtil.getResponseJSONObject(it.body) ?: return
            val success = JsonUtil.optBoolean("success", responseJson)
            if (!success) {
                return
            }
            if (responseJson.isNull("data")) {
                return
            }
            val dataObj = JsonUtil.getJSONObject("data", responseJson) ?: return
            val appInfo = JsonUtil.getJSONObject("appInfo", dataObj) ?: return
            // The iTunes name wins. The store "name" is used only when iTunes gave none, and the
            // item is skipped if both are empty.
            val name: String = if (appName.isEmpty()) {
                JsonUtil.optString("name", "", appInfo)
            } else {
                appName
            }
            // A missing apkSize becomes 0 and a missing version becomes "".
            val apkSize: Long = JsonUtil.getLong("apkSize", appInfo) ?: 0
            val versionCode: String = JsonUtil.getString("version", appInfo) ?: ""
            if (name.isNotEmpty()) {
                appList.add(
                    IosAppItem(
                        name, R.drawable.ic_icon_display, FileCategory.APKS, false, icon,
                        apkSize, versionCode, androidPackageName
                    )
                )
            }
        }
    }
    // endregion

    // region: row
    private fun rowFillAppList(packageName: String) {
        // Outside PRC the store is never queried, so each item's size is 0 and versionCode keeps
        // the IosAppItem default.
        getAppInItunes(packageName).let { pair ->
            val icon = pair.second
            val appName = pair.first
            val androidPackageName = pkgMap[packageName] ?: packageName
            if (appName.isNotEmpty()) {
                appList.add(
                    IosAppItem(
                        appName, R.drawable.ic_icon_display,
                        FileCategory.APKS, false, icon, 0, packageName = androidPackageName
                    )
                )
            }
        }
    }
    // endregion

    // region common
    private fun getPkgMap() {
        // After one successful fill the map is not fetched again. A failed or empty response
        // leaves it empty.
        if (pkgMap.isNotEmpty()) {
            return
        }
        val url = if (SystemUtils.isMotoPRC()) IOS_ANDROID_PRC_URL else IOS_ANDROID_ROW_URL
        val request = Request.Builder().url(url).get().build()
        val response = runCatching {
            return@runCatching httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()
        response?.let { resp ->
            if (!resp.isSuccessful) {
                return
            }
            val responseJsonArray = JsonUtil.getResponseJsonArray(resp.body) ?: return
            if (responseJsonArray.length() <= 0) {
                return
            }
            // When a bundle ID appears twice, the later entry overwrites the earlier one.
            for (i in 0 until responseJsonArray.length()) {
                val obj = JsonUtil.getJSONObject(responseJsonArray, i)
                val iosPackageName = JsonUtil.optString("ios", "", obj)
                val androidPackageName = JsonUtil.optString("android", "", obj)
                pkgMap[iosPackageName] = androidPackageName
            }
        }
    }

    private fun getAppInItunes(bundleId: String): Pair<String, String> {
        val url = "$ITUNES_LOOKUP_URL$bundleId$PARAM_COUNTRY${Locale.getDefault().country}"
        val request = Request.Builder().url(url).get().build()
        val response = runCatching {
            return@runCatching httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()
        response?.let { resp ->
            if (!resp.isSuccessful) {
                return Pair("", "")
            }
            val json = JsonUtil.getResponseJSONObject(resp.body) ?: return Pair("", "")
            val results = JsonUtil.getJSONArray("results", json) ?: return Pair("", "")
            // Only the first search result is used.
            val itemObj: JSONObject = JsonUtil.getJSONObject(results, 0) ?: return Pair("", "")
            // The largest icon wins: artworkUrl512, then 100, then 60. isNull treats a missing key
            // and a JSON null the same way.
            val iconUrl = when {
                !itemObj.isNull("artworkUrl512") -> JsonUtil.optString("artworkUrl512", "", itemObj)
                !itemObj.isNull("artworkUrl100") -> JsonUtil.optString("artworkUrl100", "", itemObj)
                else -> JsonUtil.optString("artworkUrl60", "", itemObj)
            }
            val name = JsonUtil.optString("trackName", "", itemObj)
            return Pair(name, iconUrl)
        }
        // Reached only when the request threw.
        return Pair("", "")
    }
    // endregion

    fun getDownloadList(appItems: List<IosAppItem>): String {
        val downloadAppItemList = ArrayList<DownloadAppItem>()
        appItems.filter { it.isChecked }.forEach {
            downloadAppItemList.add(
                DownloadAppItem(it.title, it.packageName, it.versionCode, it.size)
            )
        }
        return Gson().toJson(downloadAppItemList)
    }
}
