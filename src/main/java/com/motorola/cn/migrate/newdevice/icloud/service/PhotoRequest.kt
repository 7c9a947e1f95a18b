/*
 * Sends POST requests to the records/query and records/lookup endpoints of the ckdatabasews web
 * service and maps the JSON replies onto PhotosRecord. retRecordQuery and retRecordLookup each
 * call a private request method. That method validates the arguments, builds the URL with a fixed
 * set of query parameters and shared headers, runs the call synchronously, and wraps the outcome
 * in an ICloudResult. Errors carry -3 for a bad argument, -1 for a failed call and -42 for a body
 * that is not a JSON object. The public methods log any error and return null. primarySync is only
 * stored here for callers to read and set.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant.CLIENT_BUILD_NUMBER
import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant.CLIENT_MASTERING_NUMBER
import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant.DEFAULT_ICLOUD_DOMAIN
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.PhotosRecord
import com.motorola.cn.migrate.newdevice.icloud.getClientId
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.newdevice.icloud.util.getBodyParams
import com.motorola.cn.migrate.universal.DMLog
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.net.URL

class PhotoRequest(private val httpClient: OkHttpClient, private val iCloudServiceContext: ICloudServiceContext) {
    companion object {
        const val TAG = "PhotoRequest"
    }

    /**
     * baseUrl, dsId and clientId are read once when the object is built. A later change in
     * iCloudServiceContext is not seen unless dsId or clientId is reassigned.
     */
    val baseUrl =
        iCloudServiceContext.getWebServiceBaseUrl("ckdatabasews")
    var dsId = iCloudServiceContext.dsid
    var clientId =
        getClientId(iCloudServiceContext.account)
    /**
     * Nothing in this class reads primarySync. It is held for callers through the getter and
     * setter.
     */
    private var primarySync: JSONObject? = null
    fun getPrimarySync(): JSONObject? = primarySync
    fun setPrimarySync(zoneId: JSONObject?) { primarySync = zoneId }
    val gson = Gson()

    /**
     * queryType only labels the log line. Any error, including a failed argument check, yields
     * null instead of an exception.
     */
    fun retRecordQuery(queryType: String, reqPayload: String): PhotosRecord? {
        val icloudResult = ckDataBaseRecordQueryRequest(reqPayload)

        if (icloudResult.hasError()) {
            DMLog.e(
                TAG,
                "[$queryType]retRecordQuery has error[" + icloudResult.error.toSimpleString() + "]."
            )
            return null
        }
        // Gson maps the JSON text onto PhotosRecord by field name. Keys with no matching field are
        // ignored.
        return gson.fromJson(icloudResult.result.toString(), PhotosRecord::class.java)
    }


    fun retRecordLookup(reqPayload: String): PhotosRecord?{
        val icloudResult = ckDatabaseRecordLookupRequest(reqPayload)

        if (icloudResult.hasError()) {
            DMLog.e(
                TAG,
                "retLookupQuery has error[" + icloudResult.error.message
            )
            return null
        }

        return gson.fromJson(icloudResult.result.toString(), PhotosRecord::class.java)
    }

    /**
     * The payload is parsed first, so a payload that is not valid JSON reaches checkArguments as
     * null and ends as a -3 error.
     */
    private fun ckDataBaseRecordQueryRequest(reqPayload: String): ICloudResult<JSONObject> {
        val reqPayloadJson = JsonUtil.readJsonObject(reqPayload)
        val icloudResult = ICloudResult<JSONObject>()

        var error = checkArguments(baseUrl, reqPayloadJson);
        if (error.isError()) {
            icloudResult.error = error
            return icloudResult
        }

        val baseUrlWithSplash =
            if (baseUrl.endsWith("/")) {
                baseUrl
            } else {
                baseUrl + "/"
            }
        // linkedMapOf keeps insertion order, so getBodyParams receives the parameters in this
        // order when it builds the query suffix for the URL.
        val params =
            linkedMapOf(
                "remapEnums" to "true",
                "ckjsBuildVersion" to "2225ProjectDev27",
                "ckjsVersion" to "2.6.1",
                "getCurrentSyncToken" to "true",
                "clientBuildNumber" to CLIENT_BUILD_NUMBER,
                "clientMasteringNumber" to CLIENT_MASTERING_NUMBER,
                "clientId" to clientId,
                "dsid" to dsId
            )
        val reqUrl =
            "${baseUrlWithSplash}database/1/com.apple.photos.cloud/production/private/records/query${getBodyParams(params)}"
        // Host is taken from the final URL. A malformed reqUrl makes URL() throw here, outside the
        // runCatching below, so the exception reaches the caller.
        val reqHeaders =
            Headers.Builder().add("Host", URL(reqUrl).host)
                .add("Referer", DEFAULT_ICLOUD_DOMAIN + "/")
                .add("Origin", DEFAULT_ICLOUD_DOMAIN)
                .add("Content-Type", "text/plain").build()
        val request = Request.Builder().post(reqPayloadJson.toString().toRequestBody())
            .url(reqUrl)
            .headers(reqHeaders)
            .build()
        // Any exception from execute() is caught here and becomes error -1 with the exception's
        // message. The result is then left unset.
        val result = runCatching {
            httpClient.newCall(request).execute()
        }
        result.onFailure {
            it.printStackTrace()
            icloudResult.error = ICloudError.create(-1, it.message)
        }

        // The HTTP status code is not checked. Any response whose body parses as a JSON object
        // becomes the result.
        if (result.isSuccess) {
            val responseJsonObject = JsonUtil.getResponseJSONObject(
                result.getOrThrow().body
            )

            if (responseJsonObject == null) {
                DMLog.w(
                    TAG,
                    "ckDataBaseRecordQueryRequest failed.failed to get the json object response."
                )
                icloudResult.error =
                    ICloudError.create(-42, "failed to get the json object response.")
                return icloudResult
            }

            icloudResult.result = responseJsonObject
        }

        return icloudResult
    }

    /**
     * Identical to ckDataBaseRecordQueryRequest except that the path ends in records/lookup. A
     * change to the parameters or headers has to be made in both methods.
     */
    private fun ckDatabaseRecordLookupRequest(reqPayload: String): ICloudResult<JSONObject> {
        val reqPayloadJson = JsonUtil.readJsonObject(reqPayload)
        val icloudResult = ICloudResult<JSONObject>()

        var error = checkArguments(baseUrl, reqPayloadJson);
        if (error.isError()) {
            icloudResult.error = error
            return icloudResult
        }

        val baseUrlWithSplash =
            if (baseUrl.endsWith("/")) {
                baseUrl
            } else {
                baseUrl + "/"
            }
        val params =
            linkedMapOf(
                "remapEnums" to "true",
                "ckjsBuildVersion" to "2225ProjectDev27",
                "ckjsVersion" to "2.6.1",
                "getCurrentSyncToken" to "true",
                "clientBuildNumber" to CLIENT_BUILD_NUMBER,
                "clientMasteringNumber" to CLIENT_MASTERING_NUMBER,
                "clientId" to clientId,
                "dsid" to dsId
            )

        val reqUrl =
            "${baseUrlWithSplash}database/1/com.apple.photos.cloud/production/private/records/lookup${getBodyParams(params)}"
        val reqHeaders =
            Headers.Builder().add("Host", URL(reqUrl).host)
                .add("Referer", DEFAULT_ICLOUD_DOMAIN + "/")
                .add("Origin", DEFAULT_ICLOUD_DOMAIN)
                .add("Content-Type", "text/plain").build()
        val request = Request.Builder().post(reqPayloadJson.toString().toRequestBody())
            .url(reqUrl)
            .headers(reqHeaders)
            .build()
        val result = runCatching {
            httpClient.newCall(request).execute()
        }
        result.onFailure {
            it.printStackTrace()
            icloudResult.error = ICloudError.create(-1, it.message)
        }

        if (result.isSuccess) {
            val responseJsonObject = JsonUtil.getResponseJSONObject(
                result.getOrThrow().body
            )

            if (responseJsonObject == null) {
                DMLog.w(
                    TAG,
                    "ckDatabaseRecordLookupRequest failed.failed to get the json object response."
                )
                icloudResult.error =
                    ICloudError.create(-42, "failed to get the json object response.")
                return icloudResult
            }

            icloudResult.result = responseJsonObject
        }

        return icloudResult
    }

    /**
     * Checks run in a fixed order, and the first failure returns -3 with its own message. Because
     * baseUrl is a non-null String here, isNullOrEmpty only tests for emptiness.
     */
    private fun checkArguments(baseUrl: String, reqPayloadJson: JSONObject?): IError {
        if (baseUrl.isNullOrEmpty()) {
            DMLog.w(TAG, "ckDatabaseBaseUrl is null or empty.")
            return ICloudError.create(-3, "ckDatabaseBaseUrl is null or empty.");
        }

        if (dsId.isNullOrEmpty()) {
            DMLog.w(TAG, "dsid is null or empty.")
            return ICloudError.create(-3, "dsid is null or empty.");
        }

        if (clientId.isNullOrEmpty()) {
            DMLog.w(TAG, "clientId is null or empty.")
            return ICloudError.create(-3, "clientId is null or empty.");
        }

        if (null == reqPayloadJson) {
            DMLog.w(TAG, "reqPayloadJson is null or empty.")
            return ICloudError.create(-3, "reqPayloadJson is null or empty.");
        }

        DMLog.i(TAG, "[ckDatabaseBaseUrl=$baseUrl]");

        return ICloudError.createNoError();
    }

}
