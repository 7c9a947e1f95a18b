/*
 * Lists the documents in the signed-in user's iCloud Drive, reports their count and total size,
 * and then downloads them to shared external storage. fetchDoc walks the folder tree from the
 * Drive root, adding each accepted file item to documentList and adding to the totals. process
 * must run after a successful fetch. It asks the docws batch endpoint for each document's download
 * token, then sorts the documents into regular and iWork lists. Regular files download directly.
 * Each iWork file first goes through an export job on iworkexportws, is polled until it is ready,
 * and is then downloaded from the exported-document URL. The lists, counters and isDataFetched are
 * shared across these calls and are reset only by clear.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import android.os.Environment
import android.text.TextUtils
import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.ICloudManager
import com.motorola.cn.migrate.newdevice.icloud.getClientId
import com.motorola.cn.migrate.newdevice.icloud.bean.DocInfo
import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferItem
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.util.convertDateStringToEpochMillis
import com.motorola.cn.migrate.newdevice.icloud.util.createParentFolder
import com.motorola.cn.migrate.newdevice.icloud.util.formatFileName
import com.motorola.cn.migrate.newdevice.icloud.util.getBodyParams
import com.motorola.cn.migrate.newdevice.icloud.util.getFileName
import com.motorola.cn.migrate.newdevice.icloud.util.updateFileDate
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.universal.DMLog
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every request in this class runs through httpClient, the client handed to BaseModelWs. By
 * default that is the client held by the ICloudManager instance.
 */
class DocumentModelWs(httpClient: OkHttpClient = ICloudManager.getInstance().httpClient) : BaseModelWs(httpClient) {
    companion object {
        const val TAG: String = "DocumentModelWs"

        /**
         * Whitelist used by docCheck, compared case-insensitively. A file whose extension is not
         * listed is dropped during the fetch, so it counts toward neither dataCount nor dataSize.
         */
        val extensionType = arrayOf(
            "xlsx", "docx", "doc", "xls", "ppt", "pdf",
            "txt", "pptx", "html", "htm", "hwp", "ssa", "ass", "idx", "smi", "srt", "sub", "mpl", "psb", "vtt",
            "pages", "numbers", "key",
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff", "heic", "heif",
            "mov", "mp4", "m4v", "3gp", "3g2", "avi", "mkv", "webm", "mpg", "mpeg", "ts", "mts", "m2ts",
            "m4a", "aac", "mp3", "wav", "flac", "ogg", "opus", "wma", "aiff", "amr"
        )
        /**
         * Export build values that downloadIWorkDoc(DocInfo) tries in this order. "primary" is
         * tried only when "secondary" produced no export info.
         */
        val buildType = arrayOf("secondary", "primary")

        /**
         * Extensions treated as iWork. fetchDoc matches them against the extension exactly as
         * returned. extractDocumentInfo lowercases the extension first, so "KEY" is iWork there
         * but is not counted in iWorkCount.
         */
        val typeList: ArrayList<String> = arrayListOf("key", "numbers", "pages")
    }

    /**
     * Set by fetchDoc to the number of accepted documents with an iWork extension, and zeroed by
     * clear.
     */
    private var iWorkCount = 0
    /**
     * Running total of successful downloads across both download phases, copied into
     * category.transferCount as text after each success. downloadRegularDoc has a local of the
     * same name, so there this field is reached through this.transferCount.
     */
    private var transferCount = 0
    /**
     * Filled by extractDocumentInfo with documents that have a download URL and an iWork
     * extension. They are exported before download.
     */
    private val mIWorkList = ArrayList<DocInfo>()
    /**
     * Filled by extractDocumentInfo with documents that have a download URL and any other
     * extension. They download directly.
     */
    private val mRegularDocList = ArrayList<DocInfo>()
    /**
     * Raw JSON file items that passed docCheck during the folder walk. Its size becomes dataCount.
     */
    private val documentList = ArrayList<JSONObject>()
    /**
     * The synthetic root entry plus one entry for every non-file item met during the walk. It is
     * only appended to here.
     */
    private val folderList = ArrayList<JSONObject>()

    /**
     * Empties every list and counter held by this class. Without this, a later fetch would append
     * to the previous run's documentList and folderList.
     */
    override fun clear() {
        DMLog.i(TAG, "clear")
        super.clear()
        mIWorkList.clear()
        mRegularDocList.clear()
        documentList.clear()
        folderList.clear()
        iWorkCount = 0
        transferCount = 0
    }

    /**
     * Fetches lazily: the first call runs the whole network folder walk before returning. A failed
     * fetch leaves isDataFetched false and returns 0, so the next call fetches again.
     */
    override suspend fun getCount(): Int {
        if (isDataFetched) return dataCount
        return if (fetchDoc()) {
            dataCount
        } else {
            0
        }
    }

    /**
     * Same lazy fetch as getCount. It returns the summed size field of the accepted documents, or
     * 0 when the root folder request fails.
     */
    override suspend fun getSize(): Long {
        if (isDataFetched) return dataSize
        return if (fetchDoc()) {
            dataSize
        } else {
            0L
        }
    }

    /**
     * The order of steps is required. Extraction fills mIWorkList and mRegularDocList, which both
     * download phases read. Returns -1 when no fetch has succeeded, a negative phase result if one
     * occurs, and otherwise the combined transferCount.
     */
    override suspend fun process(category: ICloudTransferItem, callback: () -> Unit): Int {
        if (!isDataFetched) {
            DMLog.e(TAG, "documents not fetched")
            return -1
        }
        // The extraction status is only logged. On -3, returned when the batch-detail call signals
        // a refresh (-52), the documents already sorted stay in the lists and are still downloaded
        // below.
        var result = extractDocumentInfo()
        DMLog.i(TAG, "Document extraction status: $result")

        result = downloadRegularDoc(category, callback)
        DMLog.i(TAG, "Download Regular doc count: $result")
        if (result < 0) {
            DMLog.i(TAG, "download regular exception")
            return result
        }

        result = downloadIWorkDoc(category, callback)
        DMLog.i(TAG, "Download iWork doc count: $result")
        if (result < 0) {
            DMLog.i(TAG, "download regular exception")
            return result
        }

        // The member counter covers both phases, unlike the per-phase counts logged above.
        return transferCount
    }

    override val category: ICloudCategory get() {
        return ICloudCategory.DOCUMENT
    }

    /**
     * Seeds folderList with a root entry and then recurses from the Drive root. isDataFetched
     * reflects only whether the root request returned a non-empty array, because subfolder
     * failures are ignored. Example: two accepted files of 100 and 250 bytes, one of them "pages",
     * give dataCount 2, add 350 to dataSize and leave iWorkCount at 1.
     */
    private fun fetchDoc(): Boolean {
        DMLog.i(TAG, "fetch begin")
        val rootFolder = JSONObject()
        rootFolder.put("folderId", "FOLDER::com.apple.CloudDocs::root")
        rootFolder.put("name", "root")
        rootFolder.put("parentId", "")
        folderList.add(rootFolder)
        isDataFetched = getDocumentFolder("FOLDER::com.apple.CloudDocs::root", null)
        // An empty list is only logged. The fetch can still report success, with a count of 0.
        if (documentList.isEmpty()) {
            DMLog.e(TAG, "document list is null")
        } else {
            dataCount = documentList.size
            for (document in documentList) {
                val fileSize = document.optLong("size")
                dataSize += fileSize
                val extension = document.optString("extension")
                if (extension.isNotEmpty() && typeList.contains(extension)) {
                    ++iWorkCount
                }
            }
        }
        DMLog.i(TAG, "fetch end")
        return isDataFetched
    }

    /**
     * Depth-first recursion. Only the first object of the response array is read. Any item whose
     * type is not "File" (case-insensitive) is treated as a folder and walked. Returns true when
     * the response array is non-empty, even if it has no "items"; returns false on a request error
     * or an empty array.
     */
    private fun getDocumentFolder(
        name: String,
        shareID: String?
    ): Boolean {
        val docFolderRequest = getDocumentFolderRequest(name, shareID)
        if (docFolderRequest.hasError()) {
            DMLog.e(
                TAG,
                "failed to get document folder[error = " + docFolderRequest.error.toSimpleString() + "]"
            )
            return false
        }
        val docFolderJson = docFolderRequest.result ?: return false

        if (docFolderJson.length() > 0) {
            val folderObject = docFolderJson.getJSONObject(0)
            // A folder object without an items array counts as a successful, empty folder.
            val documents = JsonUtil.getJSONArray("items", folderObject) ?: return true

            val documentLength = documents.length()
            for (i in 0 until documentLength) {
                val document = documents.getJSONObject(i)
                if ("File".equals(document.optString("type"), ignoreCase = true)) {
                    if (docCheck(document)) {
                        documentList.add(document)
                    }
                } else {
                    val folder = JSONObject()
                    folder.put("folderId", document.optString("drivewsid"))
                    folder.put("name", document.optString("name"))
                    folder.put("parentId", document.optString("parentId"))
                    folderList.add(folder)
                    val shareIDJson = document.optJSONObject("shareID")
                    // A folder's own shareID object, serialised to text, replaces the inherited
                    // one. Every request beneath a shared folder therefore carries that share's
                    // ID. Otherwise the parent's value, or null at the top, passes down.
                    val lShareID = shareIDJson?.toString() ?: shareID
                    val folderDrive = document.optString("drivewsid")
                    // The recursion depth follows the folder nesting depth. The child's result is
                    // not checked, so a failing subfolder just contributes no files.
                    getDocumentFolder(folderDrive, lShareID)
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Filters in order: non-empty extension, non-null name, size above zero (a missing size counts
     * as 0), whitelisted extension, then the drivewsid prefix. Example: name "report", extension
     * "PDF", size 2048 and drivewsid "FILE::z::id" passes, because the extension compare ignores
     * case. dateModified is computed only for the log line.
     */
    private fun docCheck(document: JSONObject): Boolean {
        val extension = JsonUtil.optString("extension", "", document)
        // A null name gives "" and is rejected below. A present but empty name still produces a
        // non-empty value such as ".pdf".
        val fileName = if (document.isNull("name")) "" else (JsonUtil.optString("name", "", document) + '.' + extension)
        val fileSize = JsonUtil.getLong("size", document) ?: 0L
        val dateModified = if (document.isNull("dateModified")) 0L else convertDateStringToEpochMillis(
            document.optString("dateModified"),
            "yyyy-MM-dd\'T\'HH:mm:ss"
        )
        if (extension.isEmpty() || fileName.isEmpty() || fileSize <= 0) {
            DMLog.i(
                TAG, "invalid document [fileName=%$fileName][fileSize=$fileSize][dateModified=$dateModified][extension=$extension]"
            )
            return false
        }
        // Returns on the first matching whitelist entry. The drivewsid prefix then decides the
        // result, so a whitelisted file with any other id prefix is rejected.
        for (checkExtension in extensionType) {
            if (checkExtension.equals(extension, ignoreCase = true)) {
                val drivewsid = document.optString("drivewsid")
                DMLog.i(TAG, "")
                return drivewsid.startsWith("FILE") ||
                        drivewsid.startsWith("SHARED_FILE") ||
                        drivewsid.startsWith("FILE_IN_SHARED_FOLDER")
            }
        }
        DMLog.e(TAG, "unSupported document[extension = $extension]")
        return false
    }

    /**
     * Runs one batch-detail request per document, sequentially. It takes the download URL from
     * data_token when present, otherwise from package_token. Documents with neither token or no
     * "url", and documents whose detail request failed with any code other than -52, are skipped.
     * Returns -3 at the first -52 and leaves the remaining documents unprocessed; otherwise
     * returns 0.
     */
    private fun extractDocumentInfo(): Int {
        DMLog.i(TAG, "extractDocumentInfo begin")
        val length = documentList.size
        for (i in 0 until length) {
            val doc = DocInfo()
            val document = documentList[i]
            doc.zone = document.optString("zone")
            doc.extension = document.optString("extension")
            doc.name = getFileName(document.optString("name") + '.' + doc.extension)
            doc.size = document.optLong("size")
            doc.dateModified = convertDateStringToEpochMillis(document.optString("dateModified"), "yyyy-MM-dd\'T\'HH:mm:ss")
            // getString throws JSONException when the key is absent. docCheck only ensured that
            // drivewsid carries a recognised prefix; docwsid is not checked there.
            doc.drivewsid = document.getString("drivewsid")
            doc.docwsid = document.getString("docwsid")
            if (!document.isNull("owner")) {
                val ownerObject = document.optJSONObject("owner")
                doc.ownerRecordName = ownerObject?.optString("ownerRecordName")
            }
            // A missing owner becomes "", which selects the batch URL without an owner path
            // segment.
            val docDetailRequest = getDocumentDetail(doc.docwsid, doc.zone, doc.ownerRecordName ?: "")

            val docObject = if (docDetailRequest == null) {
                DMLog.i(TAG, "extractDocumentInfo response is null")
                null
            } else {
                // -52 is the code getDocumentBatchDetailRequest sets for HTTP 421. It stops the
                // whole extraction instead of skipping one document.
                if (docDetailRequest.hasError() && docDetailRequest.error.code == -52) {
                    DMLog.i(TAG, "extractDocumentInfo need to refresh")
                    return -3
                }
                val docDetailJson = docDetailRequest.result
                docDetailJson?.getJSONObject(0)
            }

            val tokenObject: JSONObject?
            if (docObject != null) {
                // data_token wins when both tokens exist. The stored token label later decides
                // which fourth argument downloadDoc passes to downloadFile.
                if (!docObject.isNull("data_token")) {
                    tokenObject = JsonUtil.getJSONObject("data_token", docObject)
                    doc.token = "data"
                } else if (!docObject.isNull("package_token")) {
                    tokenObject = JsonUtil.getJSONObject("package_token", docObject)
                    doc.token = "package"
                } else {
                    tokenObject = null
                }
            } else {
                tokenObject = null
            }
            if (tokenObject == null || tokenObject.isNull("url")) {
                continue
            }
            // The type becomes the subfolder name under iCloud_doc in downloadDoc.
            val docType = getDocType(doc.extension)
            doc.type = docType
            doc.url = tokenObject.optString("url")
            val isWork = if (TextUtils.isEmpty(doc.extension)) {
                false
            } else {
                typeList.contains(doc.extension.lowercase(Locale.ROOT))
            }
            if (isWork) {
                mIWorkList.add(doc)
            } else {
                mRegularDocList.add(doc)
            }
        }
        return 0
    }

    /**
     * Maps an extension to the folder label: "pdf" gives "PDF", "key" gives "Keynote", "pages"
     * gives "Pages", "numbers" gives "Numbers", and an empty extension gives "OTHERS".
     */
    private fun getDocType(extension: String): String {
        val docType = if (TextUtils.isEmpty(extension)) {
            "OTHERS"
        } else {
            extension.uppercase(Locale.ROOT)
        }
        return if ("KEY".equals(docType)) {
            "Keynote"
        } else if ("PAGES".equals(docType)) {
            "Pages"
        } else if ("NUMBERS".equals(docType)) {
            "Numbers"
        } else docType
    }

    /**
     * Downloads sequentially and stops early on user cancel or lost network. Each download that
     * returns 0 bumps the local and member counters, updates category and calls callback. Failed
     * downloads, including -3 and -4, are skipped and not reported. Returns the number of
     * successes in this phase.
     */
    private fun downloadRegularDoc(category: ICloudTransferItem, callback: () -> Unit): Int {
        var transferCount = 0
        for (item in mRegularDocList) {
            if (icloudContext.userIsCanceled) {
                DMLog.w(TAG, "User has canceled")
                break
            }
            if (!icloudContext.networkAvailable) {
                DMLog.w(TAG, "Network has disconnected")
                break
            }
            // The extension is appended to the stored DocInfo's name in place. That name then
            // becomes the file name in downloadDoc.
            item.name = item.name + '.' + item.extension
            if (downloadDoc(item) == 0) {
                ++transferCount
                category.transferCount = (++this.transferCount).toString()
                callback()
            }
        }
        return transferCount
    }

    /**
     * First runs the export step for every iWork document via getDownloadIWorkList, then downloads
     * only the entries that produced a DocInfo. Cancel and network checks happen only between
     * downloads, not during the export step. Returns the number of successful iWork downloads.
     */
    private suspend fun downloadIWorkDoc(category: ICloudTransferItem, callback: () -> Unit): Int {
        var iWorkTransferCount = 0
        val downloadIWorkList = getDownloadIWorkList()
        for (item in downloadIWorkList) {
            if (icloudContext.userIsCanceled) {
                DMLog.w(TAG, "User has canceled")
                break
            }
            if (!icloudContext.networkAvailable) {
                DMLog.w(TAG, "Network has disconnected")
                break
            }
            if (item != null && downloadDoc(item) == 0) {
                ++iWorkTransferCount
                category.transferCount = (++transferCount).toString()
                callback()
            }
        }
        return iWorkTransferCount
    }

    /**
     * Returns one entry per mIWorkList item, in list order. An entry is null where the export
     * failed for both build values.
     */
    private suspend fun getDownloadIWorkList(): List<DocInfo?> {
        val deferredItems = ArrayList<Deferred<DocInfo?>>()
        for (item in mIWorkList) {
            val downloadIWorkDocResult = withContext(Dispatchers.IO) {
                async {
                    downloadIWorkDoc(item)
                }
            }
            deferredItems.add(downloadIWorkDocResult)
        }
        return deferredItems.awaitAll()
    }

    /**
     * Resolves export parameters with lookup_by_id. Then, for each build value, it starts an
     * export job and polls for its result. On the first build that yields export info, it replaces
     * the size, name and url with the exported file's values and sets iWorkDownload. Returns null
     * when the lookup fails or both builds fail.
     */
    private suspend fun downloadIWorkDoc(docInfo: DocInfo): DocInfo? {
        val documentInfoRequest = getDocumentInfoRequest(docInfo)
        if (documentInfoRequest.hasError()) {
            DMLog.e(TAG, "failed to get WsGetDocumentInfoRequest response[error=" + documentInfoRequest.error.toSimpleString() + "].")
            return null
        }
        val documentInfo = documentInfoRequest.result
        if (documentInfo == null) {
            DMLog.e(TAG, "failed to get the documentInfo json object.")
            return null
        }
        // An export error, a missing job object or a polling error each move on to the next build
        // value. The loop does not return early in those cases.
        for (build in buildType) {
            val exportIWorkRequestJob = exportIWorkRequest(build, documentInfo)
            val documentInfo2 = exportIWorkRequestJob.result
            if (exportIWorkRequestJob.hasError()) {
                DMLog.e(
                    TAG,
                    "failed to get WsExportIworkRequest response[buildValue=" + build + "][error=" +
                            exportIWorkRequestJob.error.toSimpleString() + "].")
            } else if (documentInfo2 == null) {
                DMLog.e(TAG, "exportIWorkRequest failed to get the documentInfo2 json object[buildValue=$build]")
            } else {
                val exportIWorkInfoJob = getExportedIWorkInfoRequest(build, documentInfo2)
                if (exportIWorkInfoJob.hasError()) {
                    DMLog.e(TAG, "failed to get WsGetExportedIworkInfoRequest response[buildValue=$build][" + exportIWorkInfoJob.error.toSimpleString() + "]")
                } else if (exportIWorkInfoJob.hasResult()) {
                    val result = exportIWorkInfoJob.result
                    if (result != null) {
                        docInfo.size = result.optLong("fileSize")
                        docInfo.name = formatFileName(result.optString("fileName"))
                        docInfo.url = result.optString("downloadURL")
                        docInfo.iWorkDownload = true
                    }
                    return docInfo
                }
            }
        }
        return null
    }

    /**
     * Saves to <external storage>/Moto Mover/iCloud_doc/<type>/<name>. For example, type "PDF" and
     * name "a.pdf" give .../iCloud_doc/PDF/a.pdf. Returns 0 on success, -3 for codes 410 or 421,
     * -4 on user cancel, and -1 for any other nonzero code or a failure to create the base folder.
     */
    private fun downloadDoc(docInfo: DocInfo): Int {
        val fileType: String = docInfo.type
        val fileFolder = Environment.getExternalStorageDirectory().absolutePath + "/Moto Mover/iCloud_doc"
        val parent = File(fileFolder)
        // Only the iCloud_doc base folder is created here. The type subfolder is part of the path
        // handed to downloadFile.
        if (!createParentFolder(parent)) {
            DMLog.i(TAG, "Failed to create document path")
            // A folder creation failure returns -1, so callers skip the document.
            return -1
        }
        val file = File(File(fileFolder, fileType), docInfo.name)
        val fileName = getFileName(docInfo.name, true)
        val url = docInfo.url
        val filePath = file.absolutePath
        // Exported iWork files and data-token files pass an empty fourth argument. Package-token
        // files pass the iCloud domain followed by '/'.
        val code = if (docInfo.iWorkDownload) {
            downloadFile(fileName, url, filePath, "")
        } else if ("package".equals(docInfo.token, ignoreCase = true)) {
            downloadFile(fileName, url, filePath, ICloudConstant.DEFAULT_ICLOUD_DOMAIN + '/')
        } else {
            downloadFile(fileName, url, filePath, "")
        }
        // Both codes map to -3, the same value extractDocumentInfo returns when the account needs
        // a refresh.
        if (code == 410 || code == 421) {
            DMLog.e(
                TAG,
                "Get resource file (Down Fail) : Received Error $code on file: $file // url: $url"
            )
            return -3
        } else if (code == -4) {
            DMLog.e(
                TAG,
                "Get resource file (Down Fail) : Canceled by user on file: $file // url: $url"
            )
            return -4
        } else if (code != 0) {
            DMLog.e(
                TAG, "Get resource file (Down Fail) : Received Error $code on file: $file // url: $url"
            )
            return -1
        }
        DMLog.i(TAG, "Get resource file(Down Success):$file")
        // Only a successful download gets the iCloud modification time and adds its on-disk length
        // to transferSize.
        updateFileDate(file, docInfo.dateModified)
        transferSize += file.length()
        return 0
    }

    /**
     * POSTs a one-element JSON array to retrieveItemDetailsInFolders, with the client query
     * parameters encoded by getBodyParams. Errors: -3 for a missing drivews base URL, -1 when
     * execute throws, and -42 when the body is not a JSON array. The HTTP status is not inspected.
     */
    private fun getDocumentFolderRequest(
        name: String?, shareID: String?
    ): ICloudResult<JSONArray> {
        DMLog.i(TAG, "getDocumentFolderRequest begin")

        val result = ICloudResult<JSONArray>()
        val driveBaseUrl = icloudContext.getWebServiceBaseUrl("drivews")
        if (driveBaseUrl.isEmpty()) {
            result.error = ICloudError.create(-3, "getDocumentFolder driveBaseUrl is empty.")
            return result
        }

        val requestParam = mutableMapOf<String, String>()
        requestParam["clientBuildNumber"] = ICloudConstant.CLIENT_BUILD_NUMBER
        requestParam["clientMasteringNumber"] = ICloudConstant.CLIENT_MASTERING_NUMBER
        requestParam["clientId"] = getClientId(icloudContext.account)
        requestParam["dsid"] = icloudContext.dsid

        val headerBuilder = Headers.Builder()
        headerBuilder.add(
            "User-Agent",
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
        )
        val host = URL(driveBaseUrl).host
        headerBuilder.add("Host", host)
        headerBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + '/')
        headerBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
        headerBuilder.add("Content-Type", "text/plain")
        headerBuilder.add("Accept", "*/*")

        val param = JSONObject()
        // The shareID is added as text, carrying the serialised JSON that getDocumentFolder passed
        // down. Only then is includeHierarchy set.
        param.put("drivewsid", name)
        param.put("partialData", java.lang.Boolean.FALSE)
        shareID?.let {
            param.put("shareID", shareID)
            param.put("includeHierarchy", true)
        }
        val jsonArray = JSONArray()
        jsonArray.put(0, param)

        val request = Request.Builder()
            .headers(headerBuilder.build())
            .post(jsonArray.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .url(driveBaseUrl + "/retrieveItemDetailsInFolders?" + getBodyParams(requestParam))
            .build()

        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess { response ->
            val responseJsonArray = JsonUtil.getResponseJsonArray(response.body)
            if (responseJsonArray == null) {
                DMLog.w(TAG, "getDocumentFolderRequest failed." + "failed to get the json object response.responseArr is null")
                result.error =
                    ICloudError.create(-42, "failed to get the json object response.responseArr is null")
                // onSuccess is inline, so this return leaves the whole function and skips the
                // "end" log below.
                return result
            }
            result.result = responseJsonArray
        }
        DMLog.i(TAG, "getDocumentFolderRequest end")
        return result
    }

    /**
     * Passes -52 results through unchanged so extractDocumentInfo can detect the refresh case.
     * Every other error collapses to null, which the caller treats as "skip this document".
     */
    private fun getDocumentDetail(docWsId: String?, zone: String?, ownerRecordName: String? = ""): ICloudResult<JSONArray>? {
        val documentBatchDetailRequest = getDocumentBatchDetailRequest(docWsId, zone, ownerRecordName)
        if (documentBatchDetailRequest.hasError()) {
            DMLog.i(TAG, "failed to get document detail[error=" + documentBatchDetailRequest.error.toSimpleString() + "]")
            if (documentBatchDetailRequest.error.code != -52) {
                return null
            }
        }
        return documentBatchDetailRequest
    }

    /**
     * Checks the docws base URL, the web-auth token, and a non-empty docWsId and zone, returning
     * -3 when any is missing. It then POSTs [{"document_id": docWsId}] to the batch download
     * endpoint. HTTP 421 becomes -52, -1 means execute threw, and -42 means the body is not a JSON
     * array.
     */
    private fun getDocumentBatchDetailRequest(
        docWsId: String?, zone: String?, ownerRecordName: String?
    ): ICloudResult<JSONArray> {
        DMLog.i(TAG, "getDocumentBatchDetailRequest begin")
        val result = ICloudResult<JSONArray>()

        val docBaseUrl = icloudContext.getWebServiceBaseUrl("docws")
        val token = ICloudManager.getInstance().getWebAuthValidateToken()
        if (docBaseUrl.isEmpty()) {
            result.error = ICloudError.create(-3, "getDocumentFolder driveBaseUrl is empty.")
            return result
        }
        if (token.isEmpty()) {
            result.error = ICloudError.create(-3, "getDocumentFolder token is empty.")
            return result
        }
        if (docWsId.isNullOrEmpty() || zone.isNullOrEmpty()) {
            result.error = ICloudError.create(-3, "getDocumentFolder token is empty.")
            return result
        }

        val clientID = getClientId(icloudContext.account)
        // With zone "Z" and owner "O" the path is /ws/Z/download/batch/O?token=…. Without an owner
        // it ends at /download/batch?token=….
        val url = if (!TextUtils.isEmpty(ownerRecordName)) {
            docBaseUrl + "/ws/" + zone + "/download/batch/" +
                    ownerRecordName + "?token=" + token +
                    "&appIdentifier=iclouddrive&clientBuildNumber=" + ICloudConstant.CLIENT_BUILD_NUMBER +
                    "&clientMasteringNumber=" + ICloudConstant.CLIENT_MASTERING_NUMBER +
                    "&clientId=" + clientID + "&dsid=" + icloudContext.dsid
        } else {
            docBaseUrl + "/ws/" + zone + "/download/batch" +
                    "?token=" + token + "&appIdentifier=iclouddrive&clientBuildNumber=" +
                    ICloudConstant.CLIENT_BUILD_NUMBER + "&clientMasteringNumber=" +
                    ICloudConstant.CLIENT_MASTERING_NUMBER +
                    "&clientId=" + clientID + "&dsid=" + icloudContext.dsid
        }
        val headerBuilder = Headers.Builder()
        headerBuilder.add(
            "User-Agent",
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
        )
        val host = URL(docBaseUrl).host
        headerBuilder.add("Host", host)
        headerBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + '/')
        headerBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
        headerBuilder.add("Content-Type", "text/plain")
        headerBuilder.add("Accept", "*/*")

        val jsonArray = JSONArray()
        val docWsItem = JSONObject()
        docWsItem.put("document_id", docWsId)
        jsonArray.put(docWsItem)

        val request = Request.Builder()
            .headers(headerBuilder.build()).post(
                jsonArray.toString().toRequestBody("application/json".toMediaTypeOrNull())
            ).url(url).build()

        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess { response ->
            if (response.code == 421) {
                DMLog.w(TAG, "getDocumentBatchDetailRequest failed.need to refresh account")
                result.error = ICloudError.create(-52, "need to refresh account")
                return result
            }
            val responseJsonArray = JsonUtil.getResponseJsonArray(response.body)
            if (responseJsonArray == null) {
                DMLog.w(TAG, "getDocumentBatchDetailRequest failed."
                        + "failed to get the json object response.responseArr is null")
                result.error =
                    ICloudError.create(-42, "failed to get the json object response.responseArr is null")
                return result
            }
            result.result = responseJsonArray
        }
        return result
    }

    /**
     * Splits drivewsid into zone and document id. It chooses the export type, format and target
     * extension from the iWork extension. Then it GETs lookup_by_id and builds the JSON object
     * that exportIWorkRequest and the polling step read. Errors: -3 for a missing base URL or id,
     * -1 on an exception, -42 for an unparsable body, -36 for an empty derived file name.
     */
    private fun getDocumentInfoRequest(docInfo: DocInfo): ICloudResult<JSONObject> {
        val result = ICloudResult<JSONObject>()
        val docBaseUrl = icloudContext.getWebServiceBaseUrl("docws")
        if (docBaseUrl.isEmpty()) {
            result.error = ICloudError.create(-3, "getDocumentInfoRequest docBaseUrl is empty.")
            return result
        }

        val drivewsId = docInfo.drivewsid
        if (drivewsId.isEmpty()) {
            result.error = ICloudError.create(-3, "getDocumentInfoRequest drivewsId is empty.")
            return result
        }

        var documentZone = ""
        var documentId = ""
        var documentType = ""
        var documentFormat = ""
        var targetExtension = ""
        // Example: "FILE::Z::ABC" splits into ["FILE", "Z", "ABC"], giving zone "Z" and id "ABC".
        // Extra segments are ignored. Fewer than three segments or another prefix leaves all
        // fields "", and the request is still sent.
        val segments = drivewsId.split("::")
        if (segments.size > 2) {
            if ("FILE".equals(segments[0], ignoreCase = true) ||
                "SHARED_FILE".equals(segments[0], ignoreCase = true) ||
                "FILE_IN_SHARED_FOLDER".equals(segments[0], ignoreCase = true)
            ) {
                documentZone = segments[1]
                documentId = segments[2]
                // iWork documents are exported to their Office counterparts
                if ("key".equals(docInfo.extension, ignoreCase = true)) {
                    documentType = "keynote"
                    documentFormat = "org.openxmlformats.presentationml.presentation"
                    targetExtension = "pptx"
                } else if ("pages".equals(docInfo.extension, ignoreCase = true)) {
                    documentType = "pages"
                    documentFormat = "org.openxmlformats.wordprocessingml.document"
                    targetExtension = "docx"
                } else if ("numbers".equals(docInfo.extension, ignoreCase = true)) {
                    documentType = "numbers"
                    documentFormat = "org.openxmlformats.spreadsheetml.sheet"
                    targetExtension = "xlsx"
                }
            }
        }

        // The build and mastering numbers come from the base class and are keyed by the document
        // type chosen above. An empty type is passed as is.
        val buildNumber = getCWPrivateBuildNumber(documentType)
        val masteringNumber = getCWPrivateMasteringNumber(documentType)
        // Here the client ID is the URL-encoded account, unlike the getClientId value used by the
        // folder and batch requests.
        val clientID: String = URLEncoder.encode(icloudContext.account, "UTF-8")
        val dsid: String = icloudContext.dsid
        val url = "$docBaseUrl/ws/$documentZone/list/lookup_by_id?document_id=" +
                "$documentId&fetch_manifests=false&clientBuildNumber=$buildNumber" +
                "&clientMasteringNumber=$masteringNumber" +
                "&clientId=$clientID&dsid=$dsid"
        val headerBuilder = Headers.Builder()
        headerBuilder.add(
            "User-Agent",
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
        )
        val host = URL(docBaseUrl).host
        headerBuilder.add("Host", host)
        headerBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + '/')
        headerBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
        headerBuilder.add("Content-Type", "text/plain")
        val request = Request.Builder().url(url).headers(headerBuilder.build()).get().build()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess { response ->
            val responseObject = JsonUtil.getResponseJSONObject(response.body)
            if (responseObject == null) {
                DMLog.w(
                    TAG,
                    "getDocumentInfoRequest failed.failed to get the json object response.responseObject is null"
                )
                result.error =
                    ICloudError.create(-42, "failed to get the json object response.responseObject is null")
                return result
            }
            val fileName = responseObject.optString("name")
            // The empty-name check below runs on the name returned here, derived from the server
            // name and the target extension.
            val getFileName = getFileName(fileName, targetExtension)
            if (getFileName.isEmpty()) {
                DMLog.w(TAG, "getDocumentInfoRequest failed.fileName is empty")
                result.error = ICloudError.create(-36, "fileName is empty")
                return result
            }
            val documentInfoObject = JSONObject()
            documentInfoObject.put("documentZone", documentZone)
            documentInfoObject.put("documentId", documentId)
            documentInfoObject.put("documentType", documentType)
            documentInfoObject.put("documentFormat", documentFormat)
            documentInfoObject.put("targetExtension", targetExtension)
            documentInfoObject.put("fileName", getFileName)
            DMLog.i(TAG, "getDocumentInfoRequest result:$documentInfoObject")
            result.result = documentInfoObject
        }
        return result
    }

    /**
     * POSTs a form body to export_document to start an export job. It writes the returned job_id
     * into the same docInfo object it was given, so the second build attempt overwrites the first
     * job id. Errors: -3 for a missing base URL, -1 on an exception, -42 for an unparsable body,
     * -36 for an empty job_id.
     */
    private fun exportIWorkRequest(buildValue: String, docInfo: JSONObject): ICloudResult<JSONObject> {
        val iWorkExportWsUrl = icloudContext.getWebServiceBaseUrl("iworkexportws")
        val result = ICloudResult<JSONObject>()
        if (iWorkExportWsUrl.isEmpty()) {
            result.error = ICloudError.create(-3, "getDocumentInfoRequest docBaseUrl is empty.")
            return result
        }

        val documentZone = docInfo.optString("documentZone")
        val documentId = docInfo.optString("documentId")
        val documentType = docInfo.optString("documentType")
        val documentFormat = docInfo.optString("documentFormat")
        val dsid: String = icloudContext.dsid
        val url = iWorkExportWsUrl + "/iw/export-ws/" + dsid +
                "/export_document?clientBuildNumber=" + getCWPrivateBuildNumber(documentType) +
                "&clientMasteringNumber=" + getCWPrivateMasteringNumber(documentType) +
                "&clientId=" + URLEncoder.encode(icloudContext.account, "UTF-8") +
                "&dsid=" + icloudContext.dsid
        // The form values are not URL-encoded here. They are the zone, id, type and format values
        // from getDocumentInfoRequest.
        val body = "build=" + buildValue + "&document_type=" + documentType + "&format=" + documentFormat +
                "&locale=en&document_id=" + documentId + "&zone=" + documentZone
        val headerBuilder = Headers.Builder()
        headerBuilder.add(
            "User-Agent",
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
        )
        val host = URL(iWorkExportWsUrl).host
        headerBuilder.add("Host", host)
        headerBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + '/')
        headerBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
        headerBuilder.add("Content-Type", "application/x-www-form-urlencoded")
        val request = Request.Builder().url(url).headers(headerBuilder.build()).post(
            body.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())
        ).build()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
        }.onSuccess { response ->
            val responseJSONObject = JsonUtil.getResponseJSONObject(response.body)
            if (responseJSONObject == null) {
                DMLog.w(
                    TAG, "exportIWorkRequest failed.failed to get the json object response.responseObject is null"
                )
                result.error =
                    ICloudError.create(-42, "failed to get the json object response.responseObject is null")
                return result
            }
            val jobId = responseJSONObject.optString("job_id")
            if (jobId.isEmpty()) {
                DMLog.w(TAG, "exportIWorkRequest failed.jobId is empty.")
                result.error = ICloudError.create(-36, "jobId is empty.")
                return result
            }
            DMLog.i(TAG, "exportIWorkRequest[job_id=$jobId]")
            docInfo.put("jobId", jobId)
            result.result = docInfo
        }
        return result
    }

    /**
     * Requires jobId, documentType and fileName in docInfo (otherwise -3), then polls
     * check_export_status. It waits 2 s before the first attempt and between attempts, for at most
     * 36 attempts, roughly 72 s of waiting plus request time. Any attempt that is not "success",
     * including "failure" (-74), is retried. The result is -42 when no attempt succeeded.
     */
    private suspend fun getExportedIWorkInfoRequest(buildValue: String, docInfo: JSONObject): ICloudResult<JSONObject> {
        val iWorkExportWsUrl: String = icloudContext.getWebServiceBaseUrl("iworkexportws")
        val result = ICloudResult<JSONObject>()
        if (iWorkExportWsUrl.isEmpty()) {
            result.error = ICloudError.create(-3, "getExportedIWorkInfoRequest iworkexportws BaseUrl is empty.")
            return result
        }

        val documentType = docInfo.optString("documentType")
        val fileName = docInfo.optString("fileName")
        val jobId = docInfo.optString("jobId")
        if (jobId.isEmpty() || documentType.isEmpty() || fileName.isEmpty()) {
            val errorMessage = "some of these are empty [documentType=$documentType][fileName=$fileName][jobId=$jobId]"
            result.error = ICloudError.create(-3, errorMessage)
            return result
        }

        val dsid: String = icloudContext.dsid
        val encodeJobId = URLEncoder.encode(jobId, "UTF-8")
        val url = iWorkExportWsUrl + "/iw/export-ws/" + dsid + "/check_export_status?build=" +
                buildValue + "&job_id=" + encodeJobId +
                "&clientBuildNumber=" + getCWPrivateBuildNumber(documentType) +
                "&clientMasteringNumber=" + getCWPrivateMasteringNumber(documentType) +
                "&clientId=" + URLEncoder.encode(icloudContext.account, "UTF-8") +
                "&dsid=" + icloudContext.dsid
        val headerBuilder = Headers.Builder()
        headerBuilder.add(
            "User-Agent",
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
        )
        val host = URL(iWorkExportWsUrl).host
        headerBuilder.add("Host", host)
        headerBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + '/')
        headerBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
        headerBuilder.add("Content-Type", "text/plain")

        // times starts at 1 and is incremented after each attempt. After attempt 36 it reaches 37,
        // so no further delay runs and the loop ends.
        var times = 1
        var responseObject: JSONObject? = null
        val upperTimes = 36

        // Poll the export status until the job is done or the attempts run out
        delay(2000L)
        do {
            DMLog.i(TAG, "getExportedIWorkInfoRequest[$times/$upperTimes]")
            val exportedIWorkInfo = getExportedIWorkInfoInternal(headerBuilder, url, iWorkExportWsUrl, buildValue, fileName, jobId)
            times++
            if (!exportedIWorkInfo.hasError() && exportedIWorkInfo.result != null) {
                responseObject = exportedIWorkInfo.result
                break
            }
            if (times <= upperTimes) {
                delay(2000L)
            }
        } while (times <= upperTimes)
        if (responseObject == null) {
            DMLog.w(TAG, "exportIWorkRequest failed.failed to get the iwork export state.")
            result.error = ICloudError.create(-42, "failed to get the iwork export state.")
            return result
        }
        result.result = responseObject
        return result
    }

    /**
     * POSTs an empty body to the status URL and interprets job_status. "success" builds the
     * download URL and returns fileName, fileSize and downloadURL. "failure" gives -74. Any other
     * status gives -36, which the caller treats like a pending job. The shared builder is only
     * read here, so every attempt sends the same headers.
     */
    private fun getExportedIWorkInfoInternal(headerBuilder: Headers.Builder, url: String,
                                     iWorkExportWsUrl: String, buildValue: String, fileName: String, jobId: String):
                                     ICloudResult<JSONObject> {
        val result = ICloudResult<JSONObject>()
        val request = Request.Builder().url(url).headers(headerBuilder.build()).post(
            "".toRequestBody("application/json".toMediaTypeOrNull())
        ).build()
        runCatching {
            httpClient.newCall(request).execute()
        }.onFailure {
            it.printStackTrace()
            result.error = ICloudError.create(-1, it.message)
            // The return inside onFailure leaves the function immediately, with the -1 error
            // already set.
            return result
        }.onSuccess { response ->
            val responseObject = JsonUtil.getResponseJSONObject(response.body)
            if (responseObject == null) {
                DMLog.w(
                    TAG, "exportIWorkRequest failed.failed to get the json object response.responseObject is null"
                )
                result.error =
                    ICloudError.create(-42, "failed to get the json object response.responseObject is null")
                return result
            }
            val checkExportStatus = responseObject.optString("job_status")
            if ("success".equals(checkExportStatus, ignoreCase = true)) {
                val fileSize = responseObject.optLong("size")
                DMLog.i(TAG, "export success [fileName=$fileName][fileSize=$fileSize]")
                // file_name and job_id are URL-encoded in the download URL, while build is
                // appended as is. This URL replaces the token URL in downloadIWorkDoc.
                val downloadURL = (iWorkExportWsUrl + "/iw/export-ws/" + icloudContext.dsid +
                        "/download_exported_document?build=" + buildValue + "&file_name=" +
                        URLEncoder.encode(fileName, "UTF-8") + "&job_id=" + URLEncoder.encode( jobId, "UTF-8"))
                val detailObject = JSONObject()
                detailObject.put("fileName", fileName)
                detailObject.put("fileSize", fileSize)
                detailObject.put("downloadURL", downloadURL)
                result.result = detailObject
            } else if ("failure".equals(checkExportStatus, ignoreCase = true)) {
                val error = "failed to export iwork (" + fileName + ")"
                DMLog.w(TAG, "getExportedIworkInfo error.$error")
                result.error = ICloudError.create(-74, error)
            } else {
                val error = "getExportedIworkInfo.check export status:" + checkExportStatus + "(" + fileName + ")"
                DMLog.i(TAG, error)
                result.error = ICloudError.create(-36, error)
            }
        }
        return result
    }
}
