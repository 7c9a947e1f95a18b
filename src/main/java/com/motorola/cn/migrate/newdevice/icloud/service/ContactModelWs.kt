/*
 * Downloads the contacts of the iCloud account held in icloudContext through the web contacts
 * service and writes them into the Android contacts provider. fetchContact, reached through
 * getCount, loads the startup response with its contacts, group membership, ordering ids and
 * tokens, then pages through the remaining contacts with offset and limit requests and keeps them
 * all in mContacts. process then calls restoreContact, which turns each contact object into a
 * raw-contact insert plus data-row inserts linked by back references and applies them in batches.
 * Every request URL is built from the startup URL, or else the service base URL, plus a shared
 * query map. HTTP and parse failures come back as ICloudResult error codes.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import android.app.Application
import android.content.ContentProviderOperation
import android.provider.ContactsContract

import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.ioscontact.EventPOJO
import com.motorola.cn.devicemigration.brcommon.ioscontact.ProfilePOJO
import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.ICloudManager
import com.motorola.cn.migrate.newdevice.icloud.getClientId
import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferItem
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.util.getBodyParams
import com.motorola.cn.migrate.newdevice.icloud.util.parseJson2Map
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.universal.DMLog

import java.net.URL
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the state that links the fetch phase to the restore phase. fetchContact must run, through
 * getCount, before process, because restoreContact writes only what mContacts already holds and
 * does nothing while it is null. The HTTP client defaults to the one kept by ICloudManager's
 * instance. app supplies the content resolver used for the batch writes and the resources used for
 * localized event labels.
 */
class ContactModelWs constructor(
    val app: Application,
    httpClient: OkHttpClient = ICloudManager.getInstance().httpClient
) :
    BaseModelWs(httpClient) {
    /**
     * Starts as the contacts array of the startup response and is then extended in place by each
     * page fetch. It is null before fetchContact runs and after clear, and restoreContact reads
     * it.
     */
    private var mContacts: JSONArray? = null

    /**
     * Group Map
     * key       :contact id
     * value     :group names
     */
    private val mGroups = hashMapOf<String, ArrayList<String>>()


    /**
     * Resets the base state, then drops the group map and the cached contacts, so a later restore
     * has nothing to write until contacts are fetched again.
     */
    override fun clear() {
        super.clear()
        mGroups.clear()
        mContacts = null
    }

    /**
     * Returns the cached dataCount when the base class reports data as fetched. Otherwise it runs
     * the blocking fetchContact and returns the new dataCount, or 0 when the startup request
     * failed.
     */
    override suspend fun getCount(): Int {
        return if (isDataFetched) dataCount else if (fetchContact()) dataCount else 0
    }

    /**
     * Always reports zero here; the byte size of the fetched contacts is stored in transferSize by
     * fetchContact instead.
     */
    override suspend fun getSize(): Long {
        return 0L
    }

    /**
     * Writes the cached contacts to the provider first, then reports progress, so callback runs
     * only after every batch has been applied or has failed.
     */
    override suspend fun process(item: ICloudTransferItem, callback: () -> Unit): Int {
        restoreContact()
        // dataCount is the length of contactsOrder from the startup response, so this records the
        // server's contact count rather than the number of rows actually inserted.
        item.transferCount = dataCount.toString()
        callback()
        return dataCount
    }

    override val category: ICloudCategory get() {
        return ICloudCategory.CONTACT
    }


    /**
     * Returns false only when the startup request yields no JSON object; page, changeset and group
     * failures are logged and the fetch still returns true. Side effects: it sets dataCount,
     * mContacts, mGroups and transferSize, and it blocks on network calls.
     */
    private fun fetchContact(): Boolean {
        DMLog.i(TAG, "fetch contact begin")

        val contactStartUpJson = getStartupRequest()
        if (contactStartUpJson == null) {
            DMLog.e(TAG, "fetch end,failed to get the contact startup json object.")
            return false
        }
        val prefToken = JsonUtil.getString("prefToken", contactStartUpJson)
        val syncToken = JsonUtil.getString("syncToken", contactStartUpJson)
        // The changeset result is not used beyond this null check, so a failure is only logged and
        // the startup data is still used.
        if (contactChangeSet(prefToken, syncToken) == null) {
            DMLog.e(TAG, "failed to get the contact changeset json object.")
        }
        // mGroups is rebuilt from the same startup object before the contact arrays are read.
        loadContactGroups(contactStartUpJson)
        val contactsOrderIDs = JsonUtil.getJSONArray("contactsOrder", contactStartUpJson)
        mContacts = JsonUtil.getJSONArray("contacts", contactStartUpJson)
        // The total comes from the ordering id list, which can be longer than the contacts array
        // of this first response.
        val dataCount = contactsOrderIDs?.length() ?: 0
        this.dataCount = dataCount
        val contactsCount = mContacts?.length() ?: 0
        // Paging happens only when the first response held some contacts but fewer than the
        // ordered total. contactsCount > 0 also keeps the divisions below from dividing by zero.
        if (contactsCount > 0 && contactsCount < dataCount) {
            // The startup response holds only the first page; fetch the rest page by page
            val multi = (dataCount - contactsCount) / contactsCount
            val last = (dataCount - contactsCount) % contactsCount

            // Example: a dataCount of 250 with 100 contacts on the first page gives multi = 1 and
            // last = 50. The loop then fetches offset 100 with limit 100, and the trailing request
            // fetches offset 200 with limit 100.
            var startIndex = contactsCount
            for (i in 0..<multi) {
                val prefToken = prefToken ?: ""
                val syncToken = syncToken ?: ""
                // The page size of the first response is reused as the limit of every page, and
                // null tokens are sent as empty strings.
                val onceResultFetch = getAdditionalContactsUrl(startIndex, prefToken, syncToken, contactsCount)
                getAdditionalContacts(onceResultFetch)
                startIndex += contactsCount
            }
            // The remainder page keeps the full limit, and startIndex already points just past the
            // last full page.
            if (last > 0) {
                val prefToken = prefToken ?: ""
                val syncToken = syncToken ?: ""
                val onceResultFetch = getAdditionalContactsUrl(startIndex, prefToken, syncToken, contactsCount)
                getAdditionalContacts(onceResultFetch)
            }
        }
        // Measured after paging, so the size covers the appended pages as well as the startup
        // contacts.
        transferSize = JsonUtil.getJsonObjectByteSize(mContacts)
        return true
    }

    /**
     * Posts to the changeset URL built from the two startup tokens. It returns the parsed object,
     * or null after logging the error when the request reported any error code.
     */
    private fun contactChangeSet(prefToken: String?, syncToken: String?): JSONObject? {
        var msg: String
        val contactChangeSetResult = contactChangeSetRequest(getContactChangeSetUrl(prefToken, syncToken))
        if (contactChangeSetResult.hasError()) {
            msg = "failed to load contact changeset response." + "Error:" + contactChangeSetResult.error.toSimpleString()
            DMLog.e(
                TAG, msg
            )
            return null
        }
        return contactChangeSetResult.result as JSONObject?
    }

    /**
     * Mirrors contactStartUpRequest but sends a POST. The error codes are -3 for an empty URL, -1
     * when the call throws, and -42 when the body is not a JSON object. A successful parse stores
     * the object as the result.
     */
    private fun contactChangeSetRequest(startUpUrl: String): ICloudResult<JSONObject?> {
        val result = ICloudResult<JSONObject?>()

        if (startUpUrl.isEmpty()) {
            result.setError(ICloudError.create(-3, "contactStartUpUrl is empty."))
            return result
        }

        val headBuilder = Headers.Builder()
        // java.net.URL throws MalformedURLException for a string it cannot parse, and this happens
        // before runCatching, so the URL must be well formed.
        val domainHost = URL(startUpUrl).host
        headBuilder.add("Host", domainHost)
        headBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + "/")
        headBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
        headBuilder.add("Accept", "application/json")
        headBuilder.add("Content-Type", "text/plain")

        // The body is an empty string sent as text/plain; all parameters travel in the query
        // string.
        val requestBuilder = Request.Builder().headers(headBuilder.build()).post(
            ("").toRequestBody()
        ).url(startUpUrl)

        // runCatching turns network exceptions into an error result. When execute throws,
        // getOrNull below is null, so the -1 error is the only outcome.
        val response = runCatching { this@ContactModelWs.httpClient.newCall(requestBuilder.build()).execute() }
        if (response.exceptionOrNull()?.also { it.printStackTrace() } != null) {
            result.setError(ICloudError.create(-1, response.exceptionOrNull()?.message))
        }
        // Runs only when a response arrived. Its HTTP code is only logged, so any status whose
        // body parses as JSON counts as success.
        response.getOrNull()?.also { passedResponse ->
            DMLog.i(TAG, "contactChangeSetRequest" + ",response code:" + passedResponse.code)

            val contactJson = JsonUtil.getResponseJSONObject(passedResponse.body)
            if (contactJson == null) {
                DMLog.w(TAG, "contactChangeSetRequest failed.failed to get the json object response.")
                result.setError(
                    ICloudError.create(
                        -42,
                        "failed to get the json object response."
                    )
                )
                return@also
            }
            result.setResult(contactJson)
            return@also
        }
        return result
    }

    /**
     * Returns "" when neither the startup URL nor the contacts base URL is available, and
     * contactChangeSetRequest turns that into error -3.
     */
    private fun getContactChangeSetUrl(prefToken: String?, syncToken: String?): String {
        var urlWithoutQuery: String? = getStartupUrl()
        if (urlWithoutQuery != null && !urlWithoutQuery.isEmpty()) {
            // The startup path is swapped for the changeset path; a startup URL without
            // "/co/startup" is used unchanged.
            urlWithoutQuery = urlWithoutQuery.replace(
                "/co/startup",
                "/co/changeset"
            )
        } else {
            val urlBase = icloudContext.getWebServiceBaseUrl("contacts")
            if (!urlBase.isEmpty()) {
                urlWithoutQuery = urlBase + "/co/changeset"
            }
        }
        if (urlWithoutQuery == null || urlWithoutQuery.isEmpty()) {
            DMLog.w(TAG, "urlWithOutQuery is empty")
            return ""
        }
        // The shared query map gets both tokens added, with null tokens sent as empty values.
        val queryMap = getQueryMap()
        if (queryMap.isEmpty()) return urlWithoutQuery
        queryMap["prefToken"] = prefToken ?: ""
        queryMap["syncToken"] = syncToken ?: ""

        val url = urlWithoutQuery + getBodyParams(queryMap)
        DMLog.d(TAG, "getContactChangeSetUrl:$url")

        return url
    }

    /**
     * Inverts the startup group list into a map from contact id to group names. Example: "Family"
     * holding [a, b] and "Work" holding [b] gives a → [Family] and b → [Family, Work]. The map is
     * cleared first, so a repeated call does not mix in stale membership.
     */
    private fun loadContactGroups(jsonObject: JSONObject) {
        mGroups.clear()

        // A missing or JSON-null groups key leaves the map empty.
        if (jsonObject.isNull("groups")) {
            return
        }

        val groups = JsonUtil.getJSONArray("groups", jsonObject)
        if (groups == null || groups.length() == 0) {
            return
        }

        groups.let {
            val groupsCount = it.length()
            for (i in 0..<groupsCount) {
                val group = JsonUtil.getJSONObject(it, i)
                if (group == null) {
                    continue
                }

                val rawContactIDs = JsonUtil.getJSONArray("contactIds", group)
                if (rawContactIDs == null) {
                    continue
                }

                // Groups without a readable name are skipped, along with their members. Two groups
                // that share a name add that name twice for a common member.
                JsonUtil.getString("name", group)?.let { groupName ->
                    val rawContactIDsCount = rawContactIDs.length()
                    for (j in 0 until rawContactIDsCount) {
                        JsonUtil.getString(j, rawContactIDs)?.let {
                            // The list for a contact id is created on its first group and appended
                            // to on each later one.
                            val group = mGroups[it]
                            if (group == null) {
                                val groupNames = ArrayList<String>()
                                groupNames.add(groupName)
                                mGroups[it] = groupNames
                            } else {
                                group.add(groupName)
                            }
                        }
                    }
                    DMLog.i(TAG,"loadContactGroups," + "[groupName=" + groupName + "]" + "[members=" + rawContactIDs.length() + "]")
                }
            }
        }
    }

    /**
     * Builds the startup URL, from the stored startup URL without its query or from the base URL
     * plus "/co/startup", and appends the shared query map. It returns the parsed response, or
     * null on any request error.
     */
    private fun getStartupRequest(): JSONObject? {
        var url: String = getStartupUrl() ?: ""
        if (url.isEmpty()) {
            val urlBase = icloudContext.getWebServiceBaseUrl("contacts")
            if (urlBase.isNotEmpty()) {
                url = urlBase + "/co/startup"
            }
        }
        // An empty URL is still passed on; contactStartUpRequest reports it as error -3, so this
        // method returns null.
        if (url.isEmpty()) {
            DMLog.w(TAG, "urlWithOutQuery is empty")
        } else {
            val queryMap = getQueryMap()
            if (queryMap.isNotEmpty()) {
                url = url + getBodyParams(queryMap)
                DMLog.d(TAG, "getContactStartUpUrl:$url")
            }
        }

        val contactStartUpResult = contactStartUpRequest(url)
        if (contactStartUpResult.hasError()) {
            DMLog.w(TAG, "failed to load contact startup response." + "Error:" + contactStartUpResult.error.toSimpleString())
            return null
        }
        return contactStartUpResult.result
    }

    /**
     * Builds the query parameters shared by every request. The insertion order of the
     * LinkedHashMap fixes the parameter order in the final URL. Keys already present are never
     * overwritten, and each missing one gets a default below.
     */
    private fun getQueryMap(): LinkedHashMap<String, String> {
        val map = linkedMapOf<String, String>()
        val originUrl = icloudContext.getWebServiceStartupUrl()
        if (originUrl.isNotEmpty()) {
            // Values already carried by the stored startup URL, as filled in by parseJson2Map,
            // take precedence over every default below.
            parseJson2Map(originUrl, map)
        }

        if (!map.contains("clientBuildNumber")) {
            map["clientBuildNumber"] = ICloudConstant.CLIENT_BUILD_NUMBER
        }
        if (!map.contains("clientMasteringNumber")) {
            map["clientMasteringNumber"] = ICloudConstant.CLIENT_MASTERING_NUMBER
        }
        if (!map.contains("clientId")) {
            // clientId is derived from the account through getClientId.
            map["clientId"] = getClientId(icloudContext.getAccount())
        }
        if (!map.contains("dsid")) {
            map["dsid"] = icloudContext.dsid
        }
        if (!map.contains("locale")) {
            var locale = icloudContext.local
            if (locale.isNotEmpty()) {
                // A two-part tag is reshaped with the default locale's casing rules: "zh-cn"
                // becomes "zh_CN". Tags with any other number of parts pass through unchanged.
                val split = locale.split("-")
                if (split.size == 2) {
                    locale = split[0].lowercase(Locale.getDefault()) + "_" + split[1].uppercase(Locale.getDefault())
                }
            }
            // An empty locale in icloudContext falls back to en_US.
            if (locale.isEmpty()) {
                locale = "en_US"
            }
            map["locale"] = locale
        }
        if (!map.contains("clientVersion")) {
            map["clientVersion"] = "2.1"
        }
        if (!map.contains("order")) {
            map["order"] = "last,first"
        }
        return map
    }

    /**
     * Returns the stored startup URL with everything from the first "?" removed, or null when none
     * is stored. Callers re-add a rebuilt query from getQueryMap.
     */
    private fun getStartupUrl(): String? {
        val url = icloudContext.getWebServiceStartupUrl()
        return if (url.isNotEmpty()) {
            val parts = url.split("?")
            parts[0]
        } else {
            null
        }
    }

    /**
     * Sends a GET and returns the same error codes as contactChangeSetRequest: -3, -1 or -42. The
     * HTTP status code is only logged.
     */
    private fun contactStartUpRequest(startUpUrl: String): ICloudResult<JSONObject?> {
        val result = ICloudResult<JSONObject?>()
        if (startUpUrl.isEmpty()) {
            result.setError(ICloudError.create(-3, "contactStartUpUrl is empty."))
            return result
        }
        val headBuilder = Headers.Builder()
        val domainHost = URL(startUpUrl).host
        headBuilder.add("Host", domainHost)
        headBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + "/")
        headBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
        headBuilder.add("Accept", "application/json")

        // Unlike the changeset call, this request has no body and no Content-Type header.
        val requestBuilder = Request.Builder().headers(headBuilder.build()).get().url(startUpUrl)

        val response = runCatching { this@ContactModelWs.httpClient.newCall(requestBuilder.build()).execute() }
        if (response.exceptionOrNull()?.also { it.printStackTrace() } != null) {
            result.setError(ICloudError.create(-1, response.exceptionOrNull()?.message))
        }
        response.getOrNull()?.also { passedResponse ->
            DMLog.i(TAG, "contactStartUpRequest" + ",response code:" + passedResponse.code)

            val contactJson = JsonUtil.getResponseJSONObject(passedResponse.body)
            if (contactJson == null) {
                DMLog.w(TAG, "contactStartUpRequest failed.failed to get the json object response.")
                result.setError(
                    ICloudError.create(
                        -42,
                        "failed to get the json object response."
                    )
                )
                return@also
            }
            result.setResult(contactJson)
            return@also
        }
        return result
    }

    /**
     * Builds a page URL by swapping the startup path for "/co/contacts", or by appending that path
     * to the base URL. It returns "" when neither URL exists. offset is the index of the page's
     * first contact and limit its size.
     */
    private fun getAdditionalContactsUrl(offset: Int, prefToken: String, syncToken: String, limit: Int): String {
        var urlWithoutQuery: String? = getStartupUrl()
        if (urlWithoutQuery != null && !urlWithoutQuery.isEmpty()) {
            urlWithoutQuery = urlWithoutQuery.replace(
                "/co/startup",
                "/co/contacts"
            )
        } else {
            val urlBase = icloudContext.getWebServiceBaseUrl("contacts")
            if (!urlBase.isEmpty()) {
                urlWithoutQuery = urlBase + "/co/contacts"
            }
        }
        if (urlWithoutQuery == null || urlWithoutQuery.isEmpty()) {
            DMLog.w(TAG, "urlWithOutQuery is empty")
            return ""
        }
        val queryMap = getQueryMap()
        if (queryMap.isEmpty()) return urlWithoutQuery
        // The paging and token keys are added last, after the shared parameters, and replace any
        // same-named values that came from the startup URL.
        queryMap["offset"] = offset.toString()
        queryMap["limit"] = limit.toString()
        queryMap["prefToken"] = prefToken
        queryMap["syncToken"] = syncToken

        val url = urlWithoutQuery + getBodyParams(queryMap)
        DMLog.d(TAG, "getContactStartUpUrl:$url")

        return url
    }

    /**
     * Like contactStartUpRequest, but an HTTP 421 response becomes error -52 before the body is
     * read. Other statuses are judged only by whether the body parses as JSON.
     */
    private fun getAdditionalContactsRequest(startUpUrl: String): ICloudResult<JSONObject?> {
        val result = ICloudResult<JSONObject?>()
        if (startUpUrl.isEmpty()) {
            result.setError(ICloudError.create(-3, "additionalContactsUrl is empty."))
            return result
        }
        val headBuilder = Headers.Builder()
        val domainHost = URL(startUpUrl).host
        headBuilder.add("Host", domainHost)
        headBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + "/")
        headBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
        headBuilder.add("Accept", "application/json")

        val requestBuilder = Request.Builder().headers(headBuilder.build()).get().url(startUpUrl)

        val response = runCatching { this@ContactModelWs.httpClient.newCall(requestBuilder.build()).execute() }
        if (response.exceptionOrNull()?.also { it.printStackTrace() } != null) {
            result.setError(ICloudError.create(-1, response.exceptionOrNull()?.message))
        }
        response.getOrNull()?.also { passedResponse ->
            DMLog.i(TAG, "getAdditionalContactsRequest" + ",response code:" + passedResponse.code)
            // Checking the status first keeps a 421 body from being reported as the generic -42
            // parse failure, which would rule out the retry in fetchAdditionalContacts.
            if (passedResponse.code == 421) {
                DMLog.w(TAG, "getAdditionalContactsRequest failed.need to refresh account.")
                result.setError(ICloudError.create(-52, "need to refresh account."))
                return@also
            }
            val contactJson = JsonUtil.getResponseJSONObject(passedResponse.body)
            if (contactJson == null) {
                DMLog.w(TAG, "getAdditionalContactsRequest failed.failed to get the json object response.")
                result.setError(
                    ICloudError.create(
                        -42,
                        "failed to get the json object response."
                    )
                )
                return@also
            }
            result.setResult(contactJson)
            return@also
        }
        return result
    }

    /**
     * Returns the page object, or null after logging when the first attempt fails with a code
     * other than -52 or when the single retry also fails.
     */
    private fun fetchAdditionalContacts(startupUrl: String): JSONObject? {
        var startUpResult = getAdditionalContactsRequest(startupUrl)
        // Retry once when the server asks for an account refresh
        if (startUpResult.hasError() && startUpResult.error.code == -52) {
            startUpResult = getAdditionalContactsRequest(startupUrl)
        }
        // After the retry, this covers both a second -52 and any other error code.
        if (startUpResult.hasError()) {
            DMLog.e(TAG, "failed to fetchAdditionalContacts." + startUpResult.error.toSimpleString())
            return null
        }
        return startUpResult.result
    }

    /**
     * Fetches one page and appends its contacts to mContacts. A failed page is logged and skipped,
     * so fewer contacts than dataCount may be restored. Pages are appended in call order, which is
     * increasing offset.
     */
    private fun getAdditionalContacts(startUpUrl: String) {
        val contactJson = fetchAdditionalContacts(startUpUrl)
        if (contactJson == null) {
            DMLog.e(TAG, "getAdditionalContacts failed,url:$startUpUrl")
            return
        }

        val contactsJsonArray = JsonUtil.getJSONArray("contacts", contactJson)
        contactsJsonArray?.let {
            if (it.length() > 0) {
                for (i in 0..<it.length()) {
                    // Nothing is appended when mContacts is null. Entries that JsonUtil cannot
                    // read as objects are handed to put as null, and restoreContact later skips
                    // them.
                    mContacts?.put(JsonUtil.getJSONObject(it, i))
                }
            }
        }
        DMLog.i(TAG, "getAdditionalContacts end")
    }

    /**
     * Converts every cached contact into ContentProviderOperations and applies them through the
     * contacts provider in batches. A failed batch is logged and discarded, and the loop goes on
     * with the next contacts. Invariant: globalCounting always equals operationList.size, so the
     * value taken when a raw contact is added is that insert's index in the current batch.
     */
    private fun restoreContact() {
        mContacts?.let {

            if (it.length() <= 0) {
                return
            }

            /**
             * Use [ArrayList] to batch contents to increase the write speed.
             * Note that the `back reference` is the index of the contact's raw contact insert within the current batch.
             * For example, if the reference is set to 3, the global count of the current contact should start from 3. (Not 0)
             */

            var globalCounting = 0
            // Number of contacts added to the current batch; it is reset together with
            // globalCounting after each write.
            var contactsCounting = 0

            // One list is reused across batches and cleared after every applyBatch call.
            val operationList = arrayListOf<ContentProviderOperation>()

            for (i in 0..<it.length()) {
                // Entries that are not JSON objects add no operations, and they are also not
                // counted in contactsCounting.
                val contact = JsonUtil.getJSONObject(it, i) ?: continue

                // Raw contact, referenced back by every data row of this contact
                operationList.add(addRawContact())
                // Example: a first contact with two phones fills indices 0 (raw), 1 (name), 2 and
                // 3 (phones), so its rows reference 0 and the next contact's raw insert gets index
                // 4.
                val rawContactIdx = globalCounting

                // Name column
                operationList.add(addNameColumns(contact, rawContactIdx))
                // Covers both the raw contact insert and the name insert added just above.
                globalCounting += 2

                // A phone entry that is not an object yields no operation; continue then skips the
                // counter, so the invariant holds.
                JsonUtil.getJSONArray("phones", contact)?.let { phones ->
                    if (phones.length() > 0) {
                        for (j in 0..<phones.length()) {
                            // Phone column
                            operationList.add(addPhoneColumns(JsonUtil.getJSONObject(phones, j), rawContactIdx) ?: continue)
                            globalCounting++
                        }
                    }
                }

                // Only a non-empty note adds a row.
                JsonUtil.getString("notes", contact)?.let { note ->
                    if (note.isNotEmpty()) {
                        // Note column
                        operationList.add(addNote(note, rawContactIdx))
                        globalCounting++
                    }
                }

                // Events: birthday first, then the other dates
                val eventInAdvance = arrayListOf<EventPOJO>()

                // The birthday is queued first, so its event row comes before any other dates of
                // the contact.
                addBirthday(JsonUtil.getString("birthday", contact), eventInAdvance)

                JsonUtil.getJSONArray("dates", contact)?.let { dates ->
                    if (dates.length() > 0) {
                        for (k in 0..<dates.length()) {
                            val dateInfo = JsonUtil.getJSONObject(dates, k)
                            val date = JsonUtil.optString("field", "", dateInfo)
                            val label = JsonUtil.optString("label", "", dateInfo)
                            // Only the exact label ANNIVERSARY maps to the anniversary type, and
                            // it gets the platform's localized label text.
                            if (label == "ANNIVERSARY") {
                                val formatDate = toStandardDate(date)
                                val mainLabel =
                                    ContactsContract.CommonDataKinds.Event.getTypeLabel(app.resources, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, null).toString()
                                eventInAdvance.add(EventPOJO(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, formatDate, mainLabel))
                            } else {
                                // Every other date is stored as a custom event that keeps the
                                // iCloud label text as given.
                                val formatDate = toStandardDate(date)
                                eventInAdvance.add(EventPOJO(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM, formatDate, label))
                            }
                        }
                    }
                }

                for (eventInfo in eventInAdvance) {
                    // Event column
                    operationList.add(addEventColumns(eventInfo, rawContactIdx) ?: continue)
                    globalCounting++
                }

                // Each email object adds one row; entries that are not objects are skipped without
                // counting.
                JsonUtil.getJSONArray("emailAddresses", contact)?.let { emailAddresses ->
                    if (emailAddresses.length() > 0) {
                        for (k in 0..<emailAddresses.length()) {
                            operationList.add(addEmailColumns(JsonUtil.getJSONObject(emailAddresses, k), rawContactIdx) ?: continue)
                            globalCounting++
                        }
                    }
                }

                // At most one organization row per contact, and only when company, department or
                // title is non-blank.
                addJobColumns(contact, rawContactIdx)?.also { job ->
                    operationList.add(job)
                    globalCounting++
                }

                // Address entries without a "field" object are skipped.
                JsonUtil.getJSONArray("streetAddresses", contact)?.let { streetAddresses ->
                    if (streetAddresses.length() > 0) {
                        for (k in 0..<streetAddresses.length()) {
                            operationList.add(addAddressColumns(JsonUtil.getJSONObject(streetAddresses, k), rawContactIdx) ?: continue)
                            globalCounting++
                        }
                    }
                }

                // URL entries without a "field" string are skipped.
                JsonUtil.getJSONArray("urls", contact)?.let { urls ->
                    if (urls.length() > 0) {
                        for (k in 0..<urls.length()) {
                            operationList.add(addUrlColumns(JsonUtil.getJSONObject(urls, k), rawContactIdx) ?: continue)
                            globalCounting++
                        }
                    }
                }

                // IM entries carry the service and user name inside a nested "field" object, and
                // the label on the outer entry.
                JsonUtil.getJSONArray("IMs", contact)?.let { ims ->
                    if (ims.length() > 0) {
                        for (k in 0..<ims.length()) {
                            val imsInfo = JsonUtil.getJSONObject(ims, k)
                            // Entries without the nested object add no row and are not counted.
                            val im = JsonUtil.getJSONObject("field", imsInfo) ?: continue
                            val service = JsonUtil.optString("IMService", "", im)
                            val username = JsonUtil.optString("userName", "", im)
                            val label = JsonUtil.optString("label", "", imsInfo)
                            // The label, user name and service are passed in that order, with
                            // empty urlString and userIdentifier. addProfileColumns picks the
                            // protocol from the label and stores the service as the custom
                            // protocol.
                            operationList.add(addProfileColumns(ProfilePOJO(label, username, service, urlString = "", userIdentifier = ""), rawContactIdx) ?: continue)
                            globalCounting++
                        }
                    }
                }

                // Profiles share the IM row builder; missing strings become empty.
                JsonUtil.getJSONArray("profiles", contact)?.let { profiles ->
                    if (profiles.length() > 0) {
                        for (k in 0..<profiles.length()) {
                            val profileInfo = JsonUtil.getJSONObject(profiles, k)
                            val field = JsonUtil.getString("field", profileInfo) ?: ""
                            val label = JsonUtil.getString("label", profileInfo) ?: ""
                            val user = JsonUtil.getString("user", profileInfo) ?: ""
                            // The label goes in both the first and third positions, so it also
                            // serves as the custom protocol name, and field is passed as
                            // userIdentifier.
                            operationList.add(addProfileColumns(ProfilePOJO(label, user, label, urlString = "", userIdentifier = field), rawContactIdx) ?: continue)
                            globalCounting++
                        }
                    }
                }

                // Relation entries that are not objects are skipped without counting.
                JsonUtil.getJSONArray("relatedNames", contact)?.let { relatedNames ->
                    if (relatedNames.length() > 0) {
                        for (k in 0..<relatedNames.length()) {
                            operationList.add(addRelationColumns(JsonUtil.getJSONObject(relatedNames, k), rawContactIdx) ?: continue)
                            globalCounting++
                        }
                    }
                }
                // Counted only after all rows of this contact are queued, so a batch never splits
                // a contact from its back references.
                contactsCounting++

                val isOverSize = operationList.size > 450

                // Write every 100 contacts, when the batch grows past 450 operations, or at the end
                if (contactsCounting > 100 || i == it.length() - 1 || isOverSize) {
                    // The batch is written once it holds 101 contacts, once it exceeds 450
                    // operations after a contact completes, or at the final index. One large
                    // contact can therefore push a batch well past 450.
                    DMLog.d(TAG, "$contactsCounting contacts written, isLast : ${i == it.length() - 1}")
                    try {
                        // A failed batch loses all of its contacts; the exception is only logged
                        // and the loop continues.
                        app.contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList)
                    } catch (e: Exception) {
                        CommLog.e(TAG, "Error batch inserting iOS contact : $e")
                    }

                    // The back-reference indices restart at 0 because the next batch starts with
                    // an empty list.
                    globalCounting = 0
                    contactsCounting = 0

                    operationList.clear()
                }

            }

            // Writes what is left when the last entries were skipped before the end-of-list write.
            if (operationList.isNotEmpty()) {
                try {
                    app.contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList)
                } catch (e: Exception) {
                    CommLog.e(TAG, "Error batch inserting iOS contact : $e")
                }
                operationList.clear()
            }

        }
    }

    /**
     * Inserts the raw contact that every following data row of the contact references by its index
     * in the batch. It sets only fixed account type and account name strings.
     */
    private fun addRawContact(): ContentProviderOperation {
        return ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "Local Phone Account")
            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone")
            .build()
    }

    /**
     * firstName, lastName, middleName
     */
    private fun addNameColumns(contact: JSONObject, rawIdIdx: Int): ContentProviderOperation {
        // Missing name parts become empty strings, so a name row is always inserted, even for a
        // contact without any name.
        val lastName = JsonUtil.getString("lastName", "", contact)
        val firstName = JsonUtil.getString("firstName", "", contact)
        val middleName = JsonUtil.getString("middleName", "", contact)
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
            )
            .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName)
            .build()
    }


    /**
     * PhoneNum And Label
     */
    private fun addPhoneColumns(phone: JSONObject?, rawIdIdx: Int): ContentProviderOperation? {
        // Returns null for a missing object so the caller can skip it; missing number or label
        // become empty strings.
        if (phone == null) return null
        val phoneNum = JsonUtil.optString("field", "", phone)
        var label = JsonUtil.optString("label", "", phone)
        // Every phone is stored as mobile, and the iCloud label is written to LABEL unchanged.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx).withValue(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        ).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum).withValue(
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
        ).withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label).build()
    }

    /**
     * EventStr And Label
     */
    private fun addEventColumns(event: EventPOJO, rawIdIdx: Int): ContentProviderOperation {
        // Writes the type, label and date already resolved in the EventPOJO, with no further
        // formatting.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.type)
            .withValue(ContactsContract.CommonDataKinds.Event.LABEL, event.label)
            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.date).build()
    }

    /**
     * Blank or missing birthdays add nothing; otherwise the date is normalized and paired with the
     * localized birthday label.
     */
    private fun addBirthday(birthday: String?, events: ArrayList<EventPOJO>) {
        if (birthday.isNullOrBlank()) return
        val formatDate = toStandardDate(birthday)
        val mainLabel = ContactsContract.CommonDataKinds.Event.getTypeLabel(app.resources, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, null).toString()
        events.add(EventPOJO(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, formatDate, mainLabel))
    }

    // A date in year 1604 has no known year and is stored as "--MM-dd"
    private fun toStandardDate(date: String): String {
        // Only the year part is tested: "2001-05-17" is returned unchanged, while "1604-05-17"
        // becomes "--05-17". A 1604 date needs at least three dash-separated parts.
        var formatDate = date
        val split = formatDate.split("-")
        if (split[0] == "1604") formatDate = "--${split[1]}-${split[2]}"
        return formatDate
    }

    /**
     * EmailAddress and Label
     */
    private fun addEmailColumns(email: JSONObject?, rawIdIdx: Int): ContentProviderOperation? {
        // Every email is stored with Email.TYPE_MOBILE, and the iCloud label goes to LABEL.
        if (email == null) return null
        val emailStr = JsonUtil.optString("field", "", email)
        val label = JsonUtil.optString("label", "", email)
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx).withValue(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        ).withValue(ContactsContract.CommonDataKinds.Email.DATA, emailStr).withValue(ContactsContract.CommonDataKinds.Email.LABEL, label)
            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE).build()
    }

    /**
     * Job Title, Department and Company
     */
    private fun addJobColumns(contact: JSONObject, rawIdIdx: Int): ContentProviderOperation? {
        // Blank values are still written when at least one of the three fields is non-blank;
        // missing ones are passed as null.
        val company = JsonUtil.getString("companyName", contact)
        val jobTitle = JsonUtil.getString("jobTitle", contact)
        val department = JsonUtil.getString("department", contact)
        // Returns null when all three are blank, so restoreContact adds no organization row and
        // leaves its counter unchanged.
        if (!company.isNullOrBlank() || !department.isNullOrBlank() || !jobTitle.isNullOrBlank()) {
            return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx).withValue(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            )
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company).withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle).build()
        }
        return null
    }

    private fun addAddressColumns(streetAddresses: JSONObject?, rawIdIdx: Int): ContentProviderOperation? {
        // Both a null entry and an entry without a "field" object give null. Missing parts become
        // empty strings.
        val address = JsonUtil.getJSONObject("field", streetAddresses) ?: return null
        val country = JsonUtil.optString("country", "", address)
        val city = JsonUtil.optString("city", "", address)
        val district = JsonUtil.optString("subLocality", "", address)
        val street = JsonUtil.optString("street", "", address)
        val zipcode = JsonUtil.optString("postalCode", "", address)
        val state = JsonUtil.optString("state", "", address)

        /**
         * The Postal Address contains a number of columns that can be used to represent the address in a
         * structured form. Different countries have different requirements for how addresses are
         * structured, so not every element will be applicable. Therefore, when building up an Intent to
         * insert or update a postal address, specify only the columns that are applicable.
         *
         */

        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx).withValue(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
        ).withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country).withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city).withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, district)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street).withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zipcode)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME).build()
    }


    private fun addUrlColumns(urlJson: JSONObject?, rawIdIdx: Int): ContentProviderOperation? {
        // Returns null when the entry is null or has no "field" string; every URL is stored as a
        // homepage.
        val url = JsonUtil.getString("field", urlJson) ?: return null
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx).withValue(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
        ).withValue(ContactsContract.CommonDataKinds.Website.URL, url).withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE)
            .build()
    }

    /**
     * Maps an exact, case-sensitive label to a platform IM protocol constant. Example: "Skype"
     * gives PROTOCOL_SKYPE, while "skype" or any unlisted label gives -1.
     */
    private fun getSocialProfileType(label: String): Int {
        return when (label) {
            "AIM" -> ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM
            "MSN" -> ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN
            "Yahoo" -> ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO
            "Skype" -> ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE
            "QQ" -> ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ
            "GoogleTalk" -> ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK
            "ICQ" -> ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ
            "Jabber" -> ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER
            else -> -1
        }
    }


    /**
     * Builds an IM data row with a custom type, the user name as data, the protocol chosen from
     * the label, and the service text as the custom protocol. Both IMs and profiles use it.
     */
    private fun addProfileColumns(im: ProfilePOJO, rawIdIdx: Int): ContentProviderOperation {
        val builder =
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Im.TYPE, ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM).withValue(ContactsContract.CommonDataKinds.Im.DATA, im.username)
            .withValue(
                ContactsContract.CommonDataKinds.Im.PROTOCOL,
                getSocialProfileType(im.label)
            ).withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.service)

        return builder.build()
    }


    /**
     * Inserts a note row for the contact at the given batch index; callers pass only non-empty
     * notes.
     */
    private fun addNote(note: String, rawIdIdx: Int): ContentProviderOperation {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx).withValue(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
        ).withValue(ContactsContract.CommonDataKinds.Note.NOTE, note).build()
    }

    /**
     * Returns null for a missing entry; otherwise the related name and its iCloud label are stored
     * as a custom-type row.
     */
    private fun addRelationColumns(relation: JSONObject?, rawIdIdx: Int): ContentProviderOperation? {
        if (relation == null) return null
        val name = JsonUtil.optString("field", "", relation)
        val label = JsonUtil.optString("label", "", relation)
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIdIdx).withValue(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE
        ).withValue(ContactsContract.CommonDataKinds.Relation.NAME, name).withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)
            .withValue(ContactsContract.CommonDataKinds.Relation.LABEL, label).build()
    }

    /**
     * TAG is shared by the DMLog and CommLog calls in this class.
     */
    companion object {
        const val TAG: String = "ContactModelWs"
    }
}
