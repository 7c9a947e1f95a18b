/*
 * Fetches iCloud account metadata over HTTP and caches it in the shared ICloudServiceContext
 * singleton. The metadata covers the key-value app registry, storage usage with the iCloud Drive
 * root quota, and the device list. startPreFlight checks that a session is open, then runs the
 * three loaders in a fixed order and stops at the first failure. Each loader skips the network
 * when its context slot is already filled; otherwise it makes one blocking OkHttp call through a
 * get/sync helper and stores that helper's result. Helpers report -1 when building or executing
 * the request throws, -42 for a bad response, and -52 when the account needs refreshing.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.newdevice.icloud.util.getBodyParams
import com.motorola.cn.migrate.universal.DMLog
import java.net.URL
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class ICloudLoadContentService(private val httpClient: OkHttpClient) {

  /**
   * Resolved on first use; the cached values live in this singleton, so they persist across
   * instances of this service.
   */
  private val icloudContext: ICloudServiceContext by lazy {
    ICloudServiceContext.getInstance()
  }

  /**
   * prepare for the icloud service.
   */
  fun startPreFlight(): IError {
    DMLog.i(TAG, "startPreFlight begin")
    // A session must be opened before preflight; otherwise it returns -50 without making any
    // request.
    if (!icloudContext.isFinishOpenSession()) {
      val errorMessage = "startPreFlight exception.[session is not opened]"
      DMLog.e(TAG, errorMessage)
      return ICloudError.create(-50, errorMessage)
    }
    // Only -52 passes through unchanged, so the caller can tell "refresh account" apart from other
    // failures; for example, -1 or -42 both become -36.
    val keyValueInfoResult = loadKeyValueInfo()
    if (keyValueInfoResult.isError()) {
      return ICloudError.create(
        if (keyValueInfoResult.code == -52) -52 else -36,
        "webservice failed to load KeyValueInfo"
      )
    }
    // Any storage-usage error, whatever its code, becomes -36, and the device-info step is not
    // attempted.
    val statusStorageUsagInfo = loadICloudStorageUsageInfo()
    if (statusStorageUsagInfo.isError()) {
      return ICloudError.create(
        -36,
        "webservice failed to load icloud storage usage info"
      )
    }
    val statusUserDeviceInfo = loadUserDeviceInfo()
    if (statusUserDeviceInfo.isError()) {
      return ICloudError.create(
        -36,
        "webservice failed to load user device info"
      )
    }
    return ICloudError.createNoError()
  }

  private fun loadKeyValueInfo(): IError {
    DMLog.i(TAG, "loadKeyValue begin")
    // Acts as a cache: once a non-null object is stored, later preflights skip this request. A
    // failed call stores null, so the next preflight retries.
    if (icloudContext.keyValueInfo.get() != null) {
      DMLog.i(TAG, "loadKeyValueInfo end")
      return ICloudError.createNoError()
    }
    val keyValueObjResult = syncKeyValueService()
    // Stored before the error is checked; on failure the result holds no object, so the slot stays
    // empty.
    icloudContext.keyValueInfo.set(keyValueObjResult.result)
    DMLog.i(TAG, "loadKeyValue end")
    return keyValueObjResult.error
  }

  private fun loadICloudStorageUsageInfo(): IError {
    DMLog.i(TAG, "loadICloudStorageUsageInfo begin")
    if (icloudContext.iCloudStorageUsageInfo.get() != null) {
      DMLog.i(TAG, "loadICloudStorageUsageInfo end")
      return ICloudError.createNoError()
    }
    // The folder-detail request runs even when this call failed, and parseStorageInfo is then
    // handed the missing usage object.
    val icloudUsageInfoResult = getICloudStorageUsageInfo()
    icloudContext.iCloudStorageUsageInfo.set(icloudUsageInfoResult.result)
    //获取folder details
    val folderAssetQuota = loadFolderDetail()
    //设置Storage size info.
    icloudContext.parseStorageInfo(icloudUsageInfoResult.result, folderAssetQuota)
    DMLog.i(TAG, "loadICloudStorageUsageInfo end")
    return icloudUsageInfoResult.error
  }

  /**
   * Returns the assetQuota of the first array element, e.g. [{"assetQuota":2048}] gives 2048. A
   * failed request, an empty array or a missing key gives 0, and the folder request's error is
   * never reported upward.
   */
  private fun loadFolderDetail(): Long {
    val icloudFolderDetailResult = getICloudDriveFolderDetail()
    val folderDetailResponseJSONArray = icloudFolderDetailResult.result
    if (folderDetailResponseJSONArray != null && folderDetailResponseJSONArray.length() > 0) {
      val icloudFolderDetailInfo = folderDetailResponseJSONArray.getJSONObject(0)
      return icloudFolderDetailInfo?.optLong("assetQuota") ?: 0
    }
    return 0
  }

  private fun loadUserDeviceInfo(): IError {
    DMLog.i(TAG, "loadUserDeviceInfo begin")
    // Same caching rule as the other loaders: a non-null stored object means no request, and a
    // failure leaves the slot empty for a retry.
    if (icloudContext.userDeviceInfo.get() != null) {
      DMLog.i(TAG, "loadUserDeviceInfo end")
      return ICloudError.createNoError()
    }
    val userDeviceInfoResult = getUserDeviceInfo()
    icloudContext.userDeviceInfo.set(userDeviceInfoResult.result)
    DMLog.i(TAG, "loadUserDeviceInfo end")
    return userDeviceInfoResult.error
  }

  /**
   * Syncs the key value registry of the iCloud apps.
   */
  private fun syncKeyValueService(): ICloudResult<JSONObject> {
    val result = ICloudResult<JSONObject>()
    // Only request building and execute() are guarded. An invalid base URL (thrown by URL()) or an
    // I/O error ends in onFailure with code -1, and no response is handled.
    runCatching {
      val keyValueWebServiceUrl = icloudContext.getWebServiceBaseUrl("keyvalue")
      val requestHeadersBuilder = Headers.Builder()
      requestHeadersBuilder.add("Host", URL(keyValueWebServiceUrl).host)
      requestHeadersBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
      requestHeadersBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
      requestHeadersBuilder.add("Accept", "application/json")
      val nameAndParamsList =
        ICloudServiceContext.getDefaultRequestMap(icloudContext.getAccount(), icloudContext.getDsid())
      val request = Request.Builder()
        .headers(requestHeadersBuilder.build())
        .post(SYNC_KEY_VALUE_REQUEST_PAYLOAD.toRequestBody("application/json".toMediaTypeOrNull()))
        .url(keyValueWebServiceUrl + "/json/sync" + nameAndParamsList.getBodyParams())
        .build()
      httpClient.newCall(request).execute()
    }.onFailure {
      it.printStackTrace()
      result.error = ICloudError.create(-1, it.message)
    }.onSuccess {
      DMLog.i(TAG, "syncKeyValueService,response code:${it.code}")
      val responseJsonObject = JsonUtil.getResponseJSONObject(it.body)
      // Checked before the 2xx test, so a 421 gives -52 even though isSuccessful is false for it.
      if (it.code == 421) {// 421 Misdirected Request: the account needs to be refreshed
        val reason = JsonUtil.getString("reason", responseJsonObject)
        DMLog.w(TAG, "syncKeyValueService failed.reason:$reason")
        result.error = ICloudError.create(-52, "need to refresh account")
      } else {
        // Any other status counts as success only when it is 2xx and the body parses as JSON. An
        // error status such as 500 is reported as an error and nothing is stored.
        if (responseJsonObject == null || !it.isSuccessful) {
          DMLog.w(
            TAG,
            "syncKeyValueService failed.failed to get the json object response."
          )
          result.error =
            ICloudError.create(-42, "failed to get the json object response.")
          return@onSuccess
        }
        // Reached only for a 2xx status whose body parsed as a JSON object.
        result.result = responseJsonObject
      }
    }
    return result
  }

  private fun getICloudStorageUsageInfo(): ICloudResult<JSONObject> {
    val result = ICloudResult<JSONObject>()
    runCatching {
      val requestHeadersBuilder = Headers.Builder()
      // Unlike the other requests, the host is a fixed constant, not derived from a per-account
      // service URL.
      requestHeadersBuilder.add("Host", ICloudConstant.SETUP_ICLOUD_HOST)
      requestHeadersBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
      requestHeadersBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
      requestHeadersBuilder.add("Content-Type", "text/plain")
      val nameAndParamsList =
        ICloudServiceContext.getDefaultRequestMap(icloudContext.getAccount(), icloudContext.getDsid())
      val request = Request.Builder()
        .headers(requestHeadersBuilder.build())
        .post("".toRequestBody("application/json".toMediaTypeOrNull()))
        .url(ICloudConstant.SETUP_ICLOUD_STORAGE_INFO_USAGE_URL + nameAndParamsList.getBodyParams())
        .build()
      httpClient.newCall(request).execute()
    }.onFailure {
      it.printStackTrace()
      result.error = ICloudError.create(-1, it.message)
    }.onSuccess {
      DMLog.i(TAG, "getICloudStorageUsageInfo,response code:${it.code}")
      val responseJsonObject = JsonUtil.getResponseJSONObject(it.body)
      // Either a non-2xx status or an unparseable body gives -42; a 2xx with invalid JSON fails
      // too.
      if (responseJsonObject == null || !it.isSuccessful) {
        DMLog.w(
          TAG,
          "getICloudStorageUsageInfo failed.failed to get the json object response."
        )
        result.error =
          ICloudError.create(-42, "failed to get the json object response.")
        return@onSuccess
      }
      result.result = responseJsonObject
    }
    return result
  }

  private fun getICloudDriveFolderDetail(): ICloudResult<JSONArray> {
    val result = ICloudResult<JSONArray>()
    runCatching {
      // The base URL comes from the context under the "drivews" key, as the other requests use
      // their own keys.
      val drivewsUrl = icloudContext.getWebServiceBaseUrl("drivews")
      val requestHeadersBuilder = Headers.Builder()
      requestHeadersBuilder.add("Host", URL(drivewsUrl).host)
      requestHeadersBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
      requestHeadersBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
      requestHeadersBuilder.add(
        "User-Agent",
        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
      )
      requestHeadersBuilder.add("Accept", "*/*")
      requestHeadersBuilder.add("Content-Type", "text/plain")
      val nameAndParamsList =
        ICloudServiceContext.getDefaultRequestMap(icloudContext.getAccount(), icloudContext.getDsid())
      val jsonRequestObject = JSONObject()
      // The request is an array holding one folder query for the Drive root. loadFolderDetail
      // reads only element 0 of the response array.
      jsonRequestObject.put("drivewsid", "FOLDER::com.apple.CloudDocs::root")
      jsonRequestObject.put("includeHierarchy", true)
      jsonRequestObject.put("partialData", true)
      val jsonRequestJsonArray = JSONArray()
      // put(0, …) on an empty JSONArray gives a one-element array, the same as put(…).
      jsonRequestJsonArray.put(0, jsonRequestObject)
      val request = Request.Builder()
        .headers(requestHeadersBuilder.build())
        .post(
          jsonRequestJsonArray.toString().toRequestBody("application/json".toMediaTypeOrNull())
        )
        .url(drivewsUrl + "/retrieveItemDetailsInFolders" + nameAndParamsList.getBodyParams())
        .build()
      httpClient.newCall(request).execute()
    }.onFailure {
      it.printStackTrace()
      result.error = ICloudError.create(-1, it.message)
    }.onSuccess {
      DMLog.i(TAG, "getICloudDriveFolderDetail,response code:${it.code}")
      val folderResponseJsonArray = JsonUtil.getResponseJsonArray(it.body)
      // Only a missing or unparseable array is rejected. The status code is not checked here, so a
      // non-2xx response whose body parses as an array is accepted.
      if (folderResponseJsonArray == null) {
        DMLog.w(
          TAG,
          "getICloudStorageUsageInfo failed.failed to get the json object response."
        )
        result.error =
          ICloudError.create(-42, "failed to get the json object response.")
        return@onSuccess
      }
      result.result = folderResponseJsonArray
    }
    return result
  }

  private fun getUserDeviceInfo(): ICloudResult<JSONObject> {
    val result = ICloudResult<JSONObject>()
    runCatching {
      // The device list is read from the service stored under the "account" key; its host again
      // becomes the Host header.
      val setupWebServiceBaseUrl = icloudContext.getWebServiceBaseUrl("account")
      val requestHeadersBuilder = Headers.Builder()
      requestHeadersBuilder.add("Host", URL(setupWebServiceBaseUrl).host)
      requestHeadersBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
      requestHeadersBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
      requestHeadersBuilder.add("Accept", "*/*")
      val nameAndParamsList =
        ICloudServiceContext.getDefaultRequestMap(icloudContext.getAccount(), icloudContext.getDsid())
      val request = Request.Builder()
        .headers(requestHeadersBuilder.build())
        .get()
        .url(setupWebServiceBaseUrl + "/setup/web/device/getDevices" + nameAndParamsList.getBodyParams())
        .build()
      httpClient.newCall(request).execute()
    }.onFailure {
      it.printStackTrace()
      result.error = ICloudError.create(-1, it.message)
    }.onSuccess {
      DMLog.i(TAG, "getUserDeviceInfo,response code:${it.code}")
      val responseJsonObject = JsonUtil.getResponseJSONObject(it.body)
      // As with the other helpers, a non-2xx status or a non-object body gives -42 and leaves the
      // result unset.
      if (responseJsonObject == null || !it.isSuccessful) {
        DMLog.w(TAG, "getUserDeviceInfo failed.failed to get the json object response.")
        result.error =
          ICloudError.create(-42, "failed to get the json object response.")
        return@onSuccess
      }
      result.result = responseJsonObject
    }
    return result
  }

  companion object {
    /**
     * Log tag shared by every DMLog call in this class.
     */
    const val TAG = "ICloudLoadContentService"

    /**
     * Sent unchanged as the body of every key-value sync and listing 16 app ids. Because the JSON
     * is built by string concatenation, any edit must keep the quotes, commas and closing brackets
     * balanced.
     */
    const val SYNC_KEY_VALUE_REQUEST_PAYLOAD =
      """{"service-id":"appleprefs",""" +
        """"apps":[{"app-id":"account","registry-version":""},""" +
        """{"app-id":"contacts","registry-version":""},""" +
        """{"app-id":"calendar","registry-version":""},""" +
        """{"app-id":"find","registry-version":""},""" +
        """{"app-id":"mail","registry-version":""},""" +
        """{"app-id":"notes","registry-version":""},""" +
        """{"app-id":"notes2","registry-version":""},""" +
        """{"app-id":"notes3","registry-version":""},""" +
        """{"app-id":"reminders","registry-version":""},""" +
        """{"app-id":"photos","registry-version":""},""" +
        """{"app-id":"iclouddrive","registry-version":""},""" +
        """{"app-id":"settings","registry-version":""},""" +
        """{"app-id":"pages","registry-version":""},""" +
        """{"app-id":"numbers","registry-version":""},""" +
        """{"app-id":"keynote","registry-version":""},""" +
        """{"app-id":"newspublisher","registry-version":""}]}"""
  }
}
