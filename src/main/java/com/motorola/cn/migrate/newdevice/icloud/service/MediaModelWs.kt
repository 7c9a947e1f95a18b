/*
 * Builds an in-memory catalog of the account's cloud photo library and the download URLs for each
 * item. fetchMedia runs the pipeline once: it lists the database zones, finds the PrimarySync
 * zone, walks the album tree so each asset knows which album paths hold it, reads the index item
 * counts, then pages through hidden and non-hidden assets. Each asset record is paired with its
 * master record, and parseMediaResult turns the pair into a MediaFile. Videos go to
 * videoFetcherResult and single photos to photoFetcherResult, while burst photos are collected by
 * burst id and added as groups. The maps, the time sets and mPhotoRequest are shared between these
 * steps, so fetchMedia must finish before refreshMediaRes renews the resource URLs of a range of
 * files it already fetched.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.ICloudManager
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.getClientId
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.BurstMediaFile
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.BurstPhotoSetFile
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.Field
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.MediaFile
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.PhotoZone
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.PhotosFetchResult
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.Record
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.newdevice.icloud.util.UtiUtil
import com.motorola.cn.migrate.newdevice.icloud.util.formatFileName
import com.motorola.cn.migrate.newdevice.icloud.util.getBodyParams
import com.motorola.cn.migrate.newdevice.icloud.util.getFileExtension
import com.motorola.cn.migrate.universal.DMLog
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.net.URL

/**
 * Keeps the fetched catalog in fields between calls. The shared companion instance uses the
 * manager's HTTP client, and other instances can be given their own client.
 */
class MediaModelWs(val httpClient: OkHttpClient = ICloudManager.getInstance().httpClient) {

    companion object {
        const val TAG = "MediaModelWs"

        /**
         * Built lazily on first access under a lock, so every caller of instance shares one
         * catalog and one set of maps.
         */
        val instance: MediaModelWs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MediaModelWs() }
    }

    /**
     * Supplies the web service base URL, dsid and account that the zone request and checkArguments
     * read. It is resolved on first use.
     */
    private val icloudContext: ICloudServiceContext by lazy { ICloudServiceContext.getInstance() }

    /**
     * Replaced on each fetchPhotoInternal run and holds the PrimarySync zone id that every later
     * query embeds. Before the first fetch it is null, so the safe calls return null and
     * refreshMediaRes finds no records.
     */
    private var mPhotoRequest: PhotoRequest? = null

    /**
     * Maps an asset record name to the album paths that contain it. An asset in "/A" and "/F/B"
     * gets both paths, and parseMediaResult copies the list onto photos.
     */
    private var albumPathMap: HashMap<String, ArrayList<String>> = HashMap()
    /**
     * Maps an index count id, such as CPLAssetHiddenByAssetDate, to its itemCount. getMedia pages
     * a category only when its entry is present and above zero.
     */
    private var albumPhotoCountMap: HashMap<String, Int> = HashMap()

    /**
     * Holds the take times already handed out, so parseMediaResult can move duplicates up by one
     * and keep every take time distinct.
     */
    private var takeTimeSet: HashSet<Long> = HashSet()
    /**
     * Holds the added times already handed out, with the same move-up-by-one rule. It is a val, so
     * its entries stay for the life of this instance.
     */
    private val addedTimeSet: HashSet<Long> = HashSet()

    var photoFetcherResult: PhotosFetchResult = PhotosFetchResult()
    var videoFetcherResult: PhotosFetchResult = PhotosFetchResult()

    /**
     * Set only after a fetch succeeds. It lets fetchMedia return early without doing any network
     * work.
     */
    var isDataFetched = false

    /**
     * Assigns new collections instead of emptying the old ones, so result objects a caller got
     * earlier keep their contents.
     */
    fun clear() {
        mPhotoRequest = null
        albumPathMap = HashMap()
        albumPhotoCountMap = HashMap()
        takeTimeSet = HashSet()
        photoFetcherResult = PhotosFetchResult()
        videoFetcherResult = PhotosFetchResult()

        isDataFetched = false
    }

    /**
     * Returns true right away once a fetch has succeeded. A failed fetch leaves the flag false, so
     * the next call runs the whole pipeline again.
     */
    fun fetchMedia(): Boolean {
        if (isDataFetched) {
            return true
        }
        DMLog.i(TAG, "fetch begin")

        if (!fetchPhotoInternal()) {
            DMLog.i(TAG, "fetch begin")
            return false
        }
        isDataFetched = true
        return true
    }

    /**
     * The order of steps matters. The zone must be found first because every query embeds its id.
     * Albums come before media because parseMediaResult reads albumPathMap. Counts come before
     * getMedia because getMedia skips any category without a positive count. Only a zone failure
     * returns false; later failed queries just yield fewer items.
     */
    private fun fetchPhotoInternal(): Boolean {
        mPhotoRequest = PhotoRequest(httpClient, icloudContext)

        // Case1. Primary Sync 확인 및 데이터 크기 확인.
        val ckDatabaseZoneListResult = ckDatabaseZoneListRequest()
        // Covers bad arguments, a network exception and a response body that isn't JSON.
        if (ckDatabaseZoneListResult.hasError()) {
            DMLog.i(
                TAG,
                "Request zoneList error." + ckDatabaseZoneListResult.error.toSimpleString()
            )
            return false
        }
        val photoZone: PhotoZone = ckDatabaseZoneListResult.result ?: return false
        var primarySyncIdx = -1
        // Looks for the first zone whose zoneName is exactly "PrimarySync". If none matches, the
        // index stays at -1.
        for (i in photoZone.optZoneList().indices) {
            val zoneName = JsonUtil.getString("zoneName", photoZone.getZoneId(i))
            if ("PrimarySync" == zoneName) {
                primarySyncIdx = i
                break
            }
        }
        if (primarySyncIdx < 0) {
            DMLog.e(TAG, "Request zoneList failed.Primary sync is null")
            return false
        }
        val primarySync: JSONObject? = photoZone.getZoneId(primarySyncIdx)
        // Stored before the null check. A null zone still stops the fetch on the next line.
        mPhotoRequest?.setPrimarySync(primarySync)
        if (primarySync == null) {
            DMLog.e(TAG, "Request zoneList failed.Zone id is null")
            return false
        }

        // Album paths start with the separator, so a top-level album "Trips" maps to "/Trips".
        val filePrefix = File.separator
        // Runs once for each leaf album that getAlbum found, keyed by album record name, with the
        // album path as the value.
        for ((key, value) in getAlbum("", filePrefix)) {
            // Counts CPLAsset records seen so far in this album and is sent as the next page's
            // startRank.
            var albumStartRank = 0
            val parentIdList: MutableList<String> = ArrayList()
            while (true) {
                var albumCount = 0
                // Requests up to 30 relation records per page for this album, in ascending order
                // from albumStartRank.
                val queryResult = mPhotoRequest?.retRecordQuery(
                    "reqCPLContainerRelationLiveByPosition",
                    ("{\"query\":{\"recordType\":\"CPLContainerRelationLiveByPosition\","
                        + "\"filterBy\":[{\"fieldName\":\"startRank\",\"comparator\":\"EQUALS\",\"fieldValue\":{\"value\":" + albumStartRank + ",\"type\":\"INT64\"}},"
                        + "{\"fieldName\":\"direction\",\"comparator\":\"EQUALS\",\"fieldValue\":{\"value\":\"ASCENDING\",\"type\":\"STRING\"}},"
                        + "{\"fieldName\":\"parentId\",\"comparator\":\"EQUALS\",\"fieldValue\":{\"value\":\"" + key + "\",\"type\":\"STRING\"}}]},"
                        + "\"desiredKeys\":[\"recordName\"],\"resultsLimit\":30,\"zoneID\":" + mPhotoRequest?.getPrimarySync()?.toString() + "}")
                )
                if (queryResult == null || queryResult.records.isEmpty()) {
                    break
                }
                for (record in queryResult.records) {
                    val cplRecordName: String = record.recordName
                    // Only CPLAsset records are collected, and only they move the rank forward.
                    // Other record types in the page are ignored.
                    if ("CPLAsset".equals(record.recordType, ignoreCase = true)) {
                        albumCount++
                        albumStartRank++
                        parentIdList.add(cplRecordName)
                    }
                }
                // Paging goes on only while a page has at least 10 assets. A page of 30 moves on
                // to rank 30, and a page of 7 ends this album.
                if (albumCount < 10) {
                    break
                }
            }
            // Appends this album's path to each member asset's list. An asset in several albums
            // builds up one path per album.
            for (parentId in parentIdList) {
                val fileNameList = albumPathMap[parentId] ?: ArrayList<String>()
                fileNameList.add(value)
                albumPathMap[parentId] = fileNameList
            }
        }

        // One lookup fetches both counts: the non-hidden index and the hidden index.
        val indexCountLookupResult = mPhotoRequest?.retRecordQuery(
            "reqHyperionIndexCountLookup",
            ("{\"query\":{\"recordType\":\"HyperionIndexCountLookup\","
                + "\"filterBy\":{\"fieldName\":\"indexCountID\",\"comparator\":\"IN\",\"fieldValue\":{\"value\":[\"CPLAssetByAssetDateWithoutHiddenOrDeleted\",\"CPLAssetHiddenByAssetDate\"],\"type\":\"STRING_LIST\"}}},"
                + "\"zoneID\":" + mPhotoRequest?.getPrimarySync()?.toString() + "}")
        )

        if (indexCountLookupResult != null) {
            val indexCountRecords = indexCountLookupResult.records
            if (indexCountRecords != null) {
                for (record in indexCountRecords) {
                    val countRecordName = record.recordName
                    val field = record.fields["itemCount"]
                    // A missing itemCount is stored as 0. getMedia then treats that category as
                    // empty.
                    albumPhotoCountMap[countRecordName] = field?.int ?: 0
                }
            }
        }

        for ((key, value) in albumPhotoCountMap) {
            DMLog.i(TAG, "recordName:" + key + ",count:" + value)
        }
        // Hidden assets are read first, then non-hidden ones. Both go into the same results, and
        // this order decides which asset keeps a shared time and which one is moved up.
        getMedia("HIDDEN")
        getMedia("MOMEMTNS")

        DMLog.i(TAG, "photoSize : " + photoFetcherResult.targetCount)
        DMLog.i(TAG, "videoSize : " + videoFetcherResult.targetCount)

        return true
    }

    /**
     * Sends a GET to zones/list under the ckdatabasews base URL. The returned result holds either
     * a PhotoZone or an error: -3 for bad arguments, -1 for a call exception, -42 for a body that
     * isn't JSON.
     */
    private fun ckDatabaseZoneListRequest(): ICloudResult<PhotoZone> {
        var ckDatabaseBaseUrl = icloudContext.getWebServiceBaseUrl("ckdatabasews")

        val result = ICloudResult<PhotoZone>()
        val errorResult = checkArguments(ckDatabaseBaseUrl)

        if (errorResult.isError()) {
            result.setError(errorResult)
            return result
        }

        // Adds a trailing slash so the path appended below joins correctly.
        if (!ckDatabaseBaseUrl.endsWith("/")) {
            ckDatabaseBaseUrl = "$ckDatabaseBaseUrl/"
        }
        // A LinkedHashMap iterates in insertion order, so the parameters keep the order they are
        // added in.
        val queryParamMap: MutableMap<String, String> = LinkedHashMap()
        queryParamMap["remapEnums"] = "true"
        queryParamMap["ckjsBuildVersion"] = "2225ProjectDev27"
        queryParamMap["ckjsVersion"] = "2.6.1"
        queryParamMap["getCurrentSyncToken"] = "true"

        queryParamMap["clientBuildNumber"] = ICloudConstant.CLIENT_BUILD_NUMBER
        queryParamMap["clientMasteringNumber"] = ICloudConstant.CLIENT_MASTERING_NUMBER

        queryParamMap["clientId"] = getClientId(icloudContext.account)
        queryParamMap["dsid"] = icloudContext.getDsid()

        val queryParams = queryParamMap.getBodyParams()
        val url = "${ckDatabaseBaseUrl}database/1/com.apple.photos.cloud/production/private/zones/list$queryParams"

        val requestHeaderBuilder = Headers.Builder()
        // The Host header is taken from the final URL, so it always matches the base URL in use.
        val hostName: String = URL(url).host
        requestHeaderBuilder.add("Host", hostName)

        requestHeaderBuilder.add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + "/")
        requestHeaderBuilder.add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)

        requestHeaderBuilder.add("Content-Type", "text/plain")

        val requestHeader = requestHeaderBuilder.build()

        val request = Request.Builder().get().url(url).headers(requestHeader).build()

        // runCatching turns exceptions from execute, such as I/O failures, into a failure value.
        // That failure is reported below as error -1.
        val requestResponse = runCatching {
            httpClient.newCall(request).execute()
        }

        requestResponse.exceptionOrNull()?.let {
            it.printStackTrace()
            result.setError(ICloudError.create(-1, it.message))
        }

        // This branch is taken whenever the call completed. The body is parsed whatever the status
        // code, and only a body that can't be parsed gives -42.
        if (requestResponse.isSuccess) {
            val response = JsonUtil.getResponseJSONObject(requestResponse.getOrThrow().body)
            if (response == null) {
                DMLog.w(TAG, "ckDatabaseZoneListRequest failed.failed to get the json object response.")

                result.setError(ICloudError.create(-42, "failed to get the json object response."))
                return result
            }

            result.setResult(PhotoZone(response))
        }

        return result
    }

    /**
     * Checks the base URL, dsid and account in that order and returns the first failure as code
     * -3. The "clientId" message refers to the account, because the client id is built from it.
     */
    private fun checkArguments(ckDatabaseBaseUrl: String): IError {
        if (ckDatabaseBaseUrl.isEmpty()) {
            DMLog.w(TAG, "ckDatabaseBaseUrl is null or empty.")
            return ICloudError.create(-3, "ckDatabaseBaseUrl is null or empty.")
        }

        if (icloudContext.getDsid().isEmpty()) {
            DMLog.w(TAG, "dsid is null or empty.")
            return ICloudError.create(-3, "dsid is null or empty.")
        }

        if (icloudContext.account.isEmpty()) {
            DMLog.w(TAG, "clientId is null or empty.")
            return ICloudError.create(-3, "clientId is null or empty.")
        }

        DMLog.i(TAG, "[ckDatabaseBaseUrl=$ckDatabaseBaseUrl]")
        return ICloudError.createNoError()
    }

    /**
     * Recursively maps each normal album's record name to its full path. An empty parentId queries
     * the top level, and any other value queries the children of that folder. For example, root
     * "/" holding folder "Trips" with album "Beach" maps Beach's record name to "/Trips/Beach".
     */
    private fun getAlbum(parentId: String, parentFIleName: String): HashMap<String, String> {
        val albumMap = HashMap<String, String>()

        val primarySync = mPhotoRequest?.getPrimarySync()
        var queryContents = ""

        queryContents = if (parentId.isEmpty()) {
            "{\"query\":{\"recordType\":\"CPLAlbumByPositionLive\"},\"zoneID\":${primarySync.toString()}}"
        } else {
            ("{\"query\":{\"recordType\":\"CPLAlbumByPositionLive\","
                + "\"filterBy\":[{\"fieldName\":\"parentId\",\"comparator\":\"EQUALS\",\"fieldValue\":{\"value\":\"" + parentId + "\",\"type\":\"STRING\"}}]},"
                + "\"zoneID\":" + primarySync.toString() + "}")
        }

        val queryResult = mPhotoRequest?.retRecordQuery("reqCPLAlbumByPositionLive", queryContents)

        queryResult?.let {
            for (record in queryResult.records) {
                val recordName = record.recordName
                val recordType = record.recordType
                val fields = record.fields

                // Skips records with no name, no type or no fields.
                if (recordName.isEmpty() || recordType.isEmpty() || fields.isEmpty()) {
                    continue
                }
                if ("CPLAlbum" != recordType) {
                    continue
                }

                // Skips root folder records and albums that lack a type or a name.
                if (recordName.contains("Root-Folder") || !fields.containsKey("albumType") || !fields.containsKey("albumNameEnc")) {
                    continue
                }
                val albumNameEnc: Field? = fields["albumNameEnc"]
                // A name that formatFileName can't produce becomes "", so the path is just the
                // parent prefix.
                val albumFIleName: String = formatFileName(albumNameEnc?.string) ?: ""
                // An albumType field whose int is null counts as 0, a normal album. Any type other
                // than 0 or 3 is left out.
                when (fields["albumType"]?.int ?: 0) {
                    0 -> {
                        // Normal Album
                        albumMap[recordName] = parentFIleName + albumFIleName
                    }
                    // A folder adds no entry of its own. Its child albums are merged in with the
                    // folder name plus a separator added to their prefix.
                    3 -> {
                        // Folder
                        val parentPathMap = getAlbum(recordName, "$parentFIleName$albumFIleName${File.separator}")

                        albumMap.putAll(parentPathMap)
                    }
                }
            }
        }
        return albumMap
    }

    /**
     * Combines an asset record (dates, flags, subtype, burst id, portrait JPEG) with its master
     * record (file name, data class, original and live video resources). Returns null when the
     * master has no dataClassType or when no target resource ends up attached. The time sets are
     * updated before either null return.
     */
    private fun parseMediaResult(masterRecord: Record, assetRecord: Record): MediaFile? {
        val fields = assetRecord.fields

        // Uses assetDate when the field is present. Otherwise it falls back to the master record's
        // creation time.
        var takeTime = if (fields.containsKey("assetDate")) {
            fields["assetDate"]?.long ?: 0
        } else {
            masterRecord.recordCreatedTime
        }
        // Moves a repeated time up until it is free. Three assets at 1000 get 1000, 1001 and 1002.
        while (takeTimeSet.contains(takeTime)) {
            takeTime += 1
        }
        takeTimeSet.add(takeTime)

        var addedTime: Long = 0
        if (fields.containsKey("addedDate")) {
            // addedDate is multiplied by 1000. When the field is missing the value is 0, so
            // several such assets become 0, 1, 2 and so on.
            addedTime = (fields["addedDate"]?.long ?: 0) * 1000
        }
        while (addedTimeSet.contains(addedTime)) {
            addedTime += 1
        }
        addedTimeSet.add(addedTime)

        val isFavorite: Boolean = fields["isFavorite"]?.boolean ?: false
        val isHidden: Boolean = fields["isHidden"]?.boolean ?: false

        // Any subtype value not listed here, including a missing one read as 0, maps as shown, and
        // all others become UNKNOWN.
        val assetSubType = when (fields["assetSubtypeV2"]?.int ?: 0) {
            0 -> MediaFile.KindSubType.NORMAL
            2 -> MediaFile.KindSubType.LIVE_PHOTO
            3 -> MediaFile.KindSubType.SCREEN_SHOT
            100 -> MediaFile.KindSubType.SLO_MO
            101 -> MediaFile.KindSubType.TIME_LAPSE
            else -> MediaFile.KindSubType.UNKNOWN
        }

        // Only render type 2 marks the file as portrait, which later adds the MUTATION resource.
        val adjustmentType = if ((fields["adjustmentRenderType"]?.int ?: 0) == 2) MediaFile.AdjustmentType.PORTRAIT else MediaFile.AdjustmentType.UNKNOWN

        // A non-empty burst id makes the file a BurstMediaFile, and the cast in the burst branch
        // below relies on that.
        val burstId: String = fields["burstId"]?.string ?: ""

        val masterFields = masterRecord.fields

        // Without dataClassType the asset can't be classed as photo or video, so it is dropped.
        if (!masterFields.containsKey("dataClassType")) {
            DMLog.e(TAG, "Invalid Data(" + assetRecord.recordName + ")- Not found dataClassType")
            return null
        }
        val dataClassType: Int = masterFields["dataClassType"]?.int ?: 0
        // dataClassType = 1 : PHOTO
        // dataClassType = 2 : VIDEO

        val mediaRecordName: String = masterRecord.recordName
        val assetRecordName: String = assetRecord.recordName

        val fileName: String = masterFields["filenameEnc"]?.string ?: ""

        // Both branches pass identical arguments. Only the class differs.
        val retMediaFile: MediaFile = if (burstId.isEmpty()) {
            MediaFile(
                assetRecordName,
                mediaRecordName,
                fileName,
                takeTime,
                addedTime,
                MediaFile.CreationType.CPL,
                assetSubType,
                adjustmentType,
                MediaFile.SyncState.UNKNOWN,
                isFavorite,
                isHidden
            )
        } else {
            BurstMediaFile(
                assetRecordName,
                mediaRecordName,
                fileName,
                takeTime,
                addedTime,
                MediaFile.CreationType.CPL,
                assetSubType,
                adjustmentType,
                MediaFile.SyncState.UNKNOWN,
                isFavorite,
                isHidden
            )
        }

        // The ORIGINAL resource is added only when the master has both the file type and the
        // resource fields.
        if (!masterFields.containsKey("resOriginalFileType")
            || !masterFields.containsKey("resOriginalRes")
        ) {
            // No original resource
        } else {
            val originFileType = masterFields["resOriginalFileType"]?.string ?: ""
            // Converts the resource file type to an extension. When that fails, it uses the
            // upper-cased extension of the file name. When both exist and differ, the converted
            // value wins and the difference is only logged.
            var fixedExt = UtiUtil.getUti(originFileType, true)

            val originUti = fileName.getFileExtension().uppercase()

            if (fixedExt.isNullOrEmpty()) {
                DMLog.w(TAG, "Invalid UniformType. replace with fileName. (Res : $originFileType / FileName : $fileName)")
                fixedExt = originUti
            } else if (fixedExt != originUti) {
                DMLog.i(TAG, "Different Res UniformType and Filename. (Res : $originFileType / FileName : $fileName)")
            }

            val resOriginal = masterFields["resOriginalRes"]?.assetID
            if (resOriginal == null) {
                DMLog.w(TAG, "Invalid Field Data (resOriginalRes)")
            } else {
                // The download URL holds a literal ${f} placeholder, which is replaced with a file
                // name carrying the extension.
                retMediaFile.addResInfo(
                    MediaFile.ResourceType.ORIGINAL,
                    resOriginal.downloadURL.replace("\${f}", "resOriginalVidComplRes.$fixedExt"),
                    resOriginal.size,
                    fixedExt
                )
            }
        }

        // A live photo also needs its paired video as SUB_ORIGINAL. If the fields are missing this
        // is only logged, and the photo is still returned.
        if (assetSubType == MediaFile.KindSubType.LIVE_PHOTO) {
            if (!masterFields.containsKey("resOriginalVidComplFileType")
                || !masterFields.containsKey("resOriginalVidComplRes")
            ) {
                DMLog.e(TAG, "Invalid Data(" + assetRecord.recordName + " / " + fileName + ")- Not found LivePhoto_Vid Res")
            } else {
                val originFileType = masterFields["resOriginalVidComplFileType"]?.string ?: ""
                val fixedExt = UtiUtil.getUti(originFileType, true)

                val resOriginal = masterFields["resOriginalVidComplRes"]?.assetID
                if (resOriginal == null) {
                    DMLog.w(TAG, "Invalid Field Data (resOriginalVidComplRes)")
                } else {
                    retMediaFile.addResInfo(
                        MediaFile.ResourceType.SUB_ORIGINAL,
                        resOriginal.downloadURL.replace("\${f}", "resOriginalVidComplRes.$fixedExt"),
                        resOriginal.size,
                        fixedExt
                    )
                }
            }
        }

        // Portrait files take the full JPEG from the asset record, not the master, and store it as
        // MUTATION.
        if (adjustmentType == MediaFile.AdjustmentType.PORTRAIT) {
            if (!fields.containsKey("resJPEGFullFileType")
                || !fields.containsKey("resJPEGFullRes")
            ) {
                DMLog.e(TAG, "Invalid Data(" + assetRecord.recordName + " / " + fileName + ")- Not found MUTATION Res")
            } else {
                val originFileType = fields["resJPEGFullFileType"]?.string ?: ""
                val fixedExt = UtiUtil.getUti(originFileType, true)

                val resOriginal = fields["resJPEGFullRes"]?.assetID
                if (resOriginal == null) {
                    DMLog.w(TAG, "Invalid Field Data (resJPEGFullRes)")
                } else {
                    retMediaFile.addResInfo(
                        MediaFile.ResourceType.MUTATION,
                        resOriginal.downloadURL.replace("\${f}", "resJPEGFullRes.$fixedExt"),
                        resOriginal.size,
                        fixedExt
                    )
                }
            }
        }

        // Assets for which getTargetResInfo finds nothing are dropped.
        if (retMediaFile.getTargetResInfo() == null) {
            DMLog.e(TAG, "Invalid Data(" + assetRecord.recordName + ")- Not found Res")
            return null
        }
        // Photos (data class 1) that are in albums get their paths. Because of the else-if, a
        // burst photo that is also in an album gets album paths but no burst info.
        if (dataClassType == 1 && albumPathMap.containsKey(assetRecord.recordName)) {
            val mediaFile: MediaFile = retMediaFile
            mediaFile.setAlbumPathList(albumPathMap[assetRecord.recordName])
        } else if (burstId.isNotEmpty()) {
            val burstFlags = fields["burstFlags"]?.int ?: 0
            val burstFlagsExt = fields["burstFlagsExt"]?.int ?: 0

            // The two flag fields are added together and the sum picks the branch. For example, 44
            // with isFavorite gives COVER and a user pick, while 44 without it gives SELECTED.
            val burstFlagsSum = burstFlags + burstFlagsExt

            var burstShotType: BurstMediaFile.BurstShotType
            val isUserPick: Boolean

            // This cast holds because a non-empty burstId always built a BurstMediaFile above.
            val burstMediaFile: BurstMediaFile = retMediaFile as BurstMediaFile
            when (burstFlagsSum) {
                8, 12 -> {
                    burstShotType = if (!isFavorite) BurstMediaFile.BurstShotType.SELECTED else BurstMediaFile.BurstShotType.COVER
                    isUserPick = false
                }
                16, 20 -> {
                    burstShotType = BurstMediaFile.BurstShotType.COVER
                    isUserPick = false
                }
                44 -> {
                    burstShotType = if (isFavorite) BurstMediaFile.BurstShotType.COVER else BurstMediaFile.BurstShotType.SELECTED
                    isUserPick = true
                }
                52 -> {
                    burstShotType = BurstMediaFile.BurstShotType.NORMAL
                    isUserPick = true
                }
                else -> {
                    // Any sum not listed here gives COVER for favorites and NORMAL otherwise, with
                    // no user pick.
                    burstShotType = if (!isFavorite) BurstMediaFile.BurstShotType.NORMAL else BurstMediaFile.BurstShotType.COVER
                    isUserPick = false
                }
            }
            burstMediaFile.setBurstShotInfo(burstId, burstShotType, isUserPick)
        }
        return retMediaFile
    }

    /**
     * Only "HIDDEN" and "MOMEMTNS" pick a query, and any other value returns at once. The method
     * pages through asset-and-master records by startRank. It sends videos and single photos
     * straight to the results and puts burst ids aside for a second pass.
     */
    private fun getMedia(value: String) {
        var countType: String = ""
        var queryRecordType: String = ""
        var queryRecordName: String = ""

        if ("HIDDEN" == value) {
            queryRecordType = "CPLAssetAndMasterHiddenByAssetDate"
            queryRecordName = "reqCPLAssetAndMasterHiddenByAssetDate"
            countType = "CPLAssetHiddenByAssetDate"
        } else if ("MOMEMTNS" == value) {
            queryRecordType = "CPLAssetAndMasterByAssetDateWithoutHiddenOrDeleted"
            queryRecordName = "reqCPLAssetAndMasterByAssetDateWithoutHiddenOrDeleted"
            countType = "CPLAssetByAssetDateWithoutHiddenOrDeleted"
        } else {
            return
        }
        // Keeps each burst id once, in the order first seen. Burst groups are then resolved in
        // that order.
        val burstIdSet: MutableSet<String> = LinkedHashSet()

        val itemCount: Int? = albumPhotoCountMap[countType]
        // With no count or a zero count the paging is skipped. The burst pass still runs, but over
        // an empty set.
        if (itemCount != null && itemCount > 0) {
            var startRank = 0
            while (true) {
                val queryContents = ("{\"query\":{\"recordType\":\"" + queryRecordType + "\","
                    + "\"filterBy\":[{\"fieldName\":\"startRank\",\"comparator\":\"EQUALS\",\"fieldValue\":{\"value\":" + startRank + ",\"type\":\"INT64\"}},"
                    + "{\"fieldName\":\"direction\",\"comparator\":\"EQUALS\",\"fieldValue\":{\"value\":\"ASCENDING\",\"type\":\"STRING\"}}]},"
                    + "\"desiredKeys\":[\"dataClassType\", "
                    + "\"assetDate\",\"addedDate\",\"burstFlags\",\"burstFlagsExt\",\"burstId\",\"filenameEnc\",\"isFavorite\",\"isHidden\",\"masterRef\",\"recordName\",\"recordType\","
                    + "\"assetSubtypeV2\", \"adjustmentRenderType\","
                    + "\"resOriginalRes\",\"resOriginalFileType\","
                    + "\"resOriginalVidComplRes\",\"resOriginalVidComplFileType\","
                    + "\"resJPEGFullRes\", \"resJPEGFullFileType\""
                    + "],\"resultsLimit\":200,\"zoneID\":" + mPhotoRequest?.getPrimarySync() + "}")

                val queryResult = mPhotoRequest?.retRecordQuery(queryRecordName, queryContents)

                // Built again for each page. An asset is matched only when its master record came
                // earlier in the same page; otherwise it is logged and skipped.
                val masterMap = HashMap<String, Record>()

                if (queryResult != null && !queryResult.records.isEmpty()) {
                    for (record in queryResult.records) {
                        val recordType = record.recordType
                        if ("CPLMaster" == recordType) {
                            masterMap[record.recordName] = record
                            continue
                        }
                        if (!"CPLAsset".equals(recordType, ignoreCase = true)) {
                            continue
                        }
                        val fields = record.fields
                        if (!fields.containsKey("masterRef") || fields["masterRef"]?.reference == null) {
                            DMLog.e(TAG, "Invalid Data(" + record.recordName + ")- Not found masterRef")
                            continue
                        }

                        val masterRecordRef = fields["masterRef"]?.reference!!
                        val masterRecordName: String = masterRecordRef.recordName
                        if (masterMap[masterRecordName] == null) {
                            DMLog.e(TAG, "Invalid Data(" + record.recordName + ")- Not found CPLMaster")
                            continue
                        }
                        val masterRecord = masterMap[masterRecordName]!!

                        if (masterRecord.fields.containsKey("dataClassType")) {
                            // dataClassType 2 means video. Any other value, including 1, takes the
                            // photo path.
                            val isVideo: Boolean = masterRecord.fields["dataClassType"]!!.int == 2
                            if (isVideo) {
                                val retMediaFile = parseMediaResult(masterRecord, record)
                                videoFetcherResult.addMediaFile(retMediaFile)
                            } else {
                                val burstId = fields["burstId"]?.string ?: ""
                                if (burstId.isEmpty()) {
                                    val retMediaFile = parseMediaResult(masterRecord, record)
                                    photoFetcherResult.addMediaFile(retMediaFile)
                                } else {
                                    // Burst photos aren't parsed here. They are read again per
                                    // burst id below, so each member is built once, inside its
                                    // group.
                                    burstIdSet.add(burstId)
                                }
                            }
                        } else {
                            DMLog.w(TAG, "Invalid Data(" + record.recordName + ")- Not found dataClassType.")
                        }
                    }
                }
                // The next rank moves by the number of master records, not all records. A page of
                // 100 masters and 100 assets moves startRank by 100, and a page with no masters
                // ends the loop.
                val resultCount = masterMap.size
                if (resultCount <= 0) {
                    break
                }
                startRank += resultCount
            }
        }

        // For each burst, the first query gets its item count. Pages are then read in descending
        // direction, starting at rank count minus one.
        for (burstId in burstIdSet) {
            val retBurstMediaFile = BurstPhotoSetFile(burstId)

            val itemCountQueryContents: String = ("{\"query\":{\"recordType\":\"HyperionIndexCountLookup\","
                + "\"filterBy\":{\"fieldName\":\"indexCountID\",\"comparator\":\"IN\",\"fieldValue\":{\"value\":[\"CPLAssetForBurstId:$burstId\"],\"type\":\"STRING_LIST\"}}},"
                + "\"zoneID\":" + mPhotoRequest?.getPrimarySync() + "}")

            var queryResult = mPhotoRequest?.retRecordQuery("reqHyperionIndexCountLookupByBurstId", itemCountQueryContents)
            val itemCountRecord = queryResult?.records?.getOrNull(0)
            // A missing count gives 0, so startRank is -1. The loop is skipped and an empty group
            // is added.
            val itemCount = itemCountRecord?.fields?.get("itemCount")?.int ?: 0
            // A burst of 5 items starts at rank 4.
            var startRank = itemCount - 1

            while (startRank >= 0) {
                val queryContents = ("{\"query\":{\"recordType\":\"CPLAssetAndMasterInBurstByAssetDate\","
                    + "\"filterBy\":[{\"comparator\":\"EQUALS\",\"fieldName\":\"burstId\",\"fieldValue\":{\"value\":\"$burstId\",\"type\":\"STRING\"}},"
                    + "{\"fieldName\":\"startRank\",\"comparator\":\"EQUALS\",\"fieldValue\":{\"value\":$startRank,\"type\":\"INT64\"}},"
                    + "{\"fieldName\":\"direction\",\"comparator\":\"EQUALS\",\"fieldValue\":{\"value\":\"DESCENDING\",\"type\":\"STRING\"}}]},"
                    + "\"desiredKeys\":[\"dataClassType\", "
                    + "\"assetDate\",\"addedDate\",\"burstFlags\",\"burstFlagsExt\",\"burstId\",\"filenameEnc\",\"isFavorite\",\"isHidden\",\"masterRef\",\"recordName\",\"recordType\","
                    + "\"assetSubtypeV2\", \"adjustmentRenderType\","
                    + "\"resOriginalRes\",\"resOriginalFileType\","
                    + "\"resOriginalVidComplRes\",\"resOriginalVidComplFileType\","
                    + "\"resJPEGFullRes\", \"resJPEGFullFileType\""
                    + "],\"resultsLimit\":200,\"zoneID\":" + mPhotoRequest?.getPrimarySync() + "}")

                queryResult = mPhotoRequest?.retRecordQuery("reqCPLAssetAndMasterInBurstByAssetDate", queryContents)
                // A null or empty page ends this burst early.
                if (queryResult == null || queryResult.records.isEmpty()) {
                    break
                }
                val masterMap = HashMap<String, Record>()

                for (record in queryResult.records) {
                    if ("CPLMaster" == record.recordType) {
                        masterMap[record.recordName] = record
                    } else if ("CPLAsset".equals(record.recordType, ignoreCase = true)) {
                        val burstFields: Map<String, Field> = record.fields

                        if (burstFields.containsKey("masterRef") && burstFields["masterRef"]?.reference != null) {
                            val masterRecordRef = burstFields["masterRef"]?.reference!!
                            val masterRecordName: String = masterRecordRef.recordName
                            if (masterMap[masterRecordName] != null) {
                                val masterRecord = masterMap[masterRecordName]!!
                                val retMediaFile = parseMediaResult(masterRecord, record)

                                // parseMediaResult gives a BurstMediaFile only for assets with a
                                // burst id. A null result, or a plain MediaFile, is logged and
                                // left out of the group.
                                if (retMediaFile is BurstMediaFile) {
                                    retBurstMediaFile.addBurstMediaFile(retMediaFile)
                                } else {
                                    DMLog.e(TAG, "Invalid Data(" + record.recordName + ")- invalid retMediaFile")
                                }
                            } else {
                                DMLog.e(TAG, "Invalid Data(" + record.recordName + ")- Not found CPLMaster")
                            }
                        } else {
                            DMLog.e(TAG, "Invalid Data(" + record.recordName + ")- Not found masterRef")
                        }
                    }
                    // The rank moves down once per returned record
                    startRank--
                }
            }
            // The group's files are added even when paging stopped early.
            photoFetcherResult.addBurstMediaFiles(retBurstMediaFile.getBurstMediaFileList())
        }
    }

    /**
     * Renews the download URLs of files in [position, position + refreshCount). The end is clamped
     * to the list size, so with 10 files, position 8 and count 5 it handles indices 8 and 9. A
     * position at or past the end gives an empty range, and the position must not be negative.
     */
    fun refreshMediaRes(position: Int, refreshCount: Int, isPhoto: Boolean) {
        DMLog.i(TAG, "refresh Res begin")
        val mediaList = if (isPhoto) photoFetcherResult.mediaFiles else videoFetcherResult.mediaFiles

        val lastIndex = if (position + refreshCount >= mediaList.size) mediaList.size else position + refreshCount

        val queryRecordNameList: MutableList<String> = ArrayList<String>()
        for (index in position until lastIndex) {
            // Each file adds two names: its master (refRecordName) and its asset (recordName). A
            // null entry adds two empty names.
            queryRecordNameList.add(mediaList[index]?.refRecordName ?: "")
            queryRecordNameList.add(mediaList[index]?.recordName ?: "")
        }

        val recordMap = HashMap<String, Record>()
        if (!queryRecordNameList.isEmpty()) {
            var contents = ""
            var idx = 0
            // Adds a comma after every entry except the last, building a JSON array body.
            for (recordName in queryRecordNameList) {
                contents += """{"recordName": "$recordName"}"""
                if (idx++ < queryRecordNameList.size - 1) {
                    contents += ","
                }
            }
            val query = ("{\"records\":[" + contents + "],"
                + "\"desiredKeys\":[\"resOriginalRes\",\"resOriginalFileType\",\"resOriginalVidComplRes\",\"resOriginalVidComplFileType\",\"resJPEGFullRes\", \"resJPEGFullFileType\"],\"zoneID\":" + mPhotoRequest?.getPrimarySync() + "}")
            // Fetches the named records directly. When mPhotoRequest is null the map stays empty,
            // and no file changes.
            val queryResult = mPhotoRequest?.retRecordLookup(query)
            if (queryResult != null) {
                val records = queryResult.records
                if (records != null) {
                    for (record in records) {
                        recordMap[record.recordName] = record
                    }
                }
            }
        }

        for (index in position until lastIndex) {
            val mediaFile = mediaList[index] ?: continue
            var resKey = ""

            // The original and live video resources are read from the master record, as in
            // parseMediaResult. A master missing from the lookup leaves them unchanged.
            var mediaRecord = recordMap[mediaFile.refRecordName]
            var resourceFields = mediaRecord?.fields

            // Reuses the extension stored earlier, so the renewed URL keeps the same file name
            // suffix.
            val resOriginalInfo = mediaFile.getResourceInfo(MediaFile.ResourceType.ORIGINAL)
            val resOriginalExt = resOriginalInfo?.resExt
            val resOriginal = resourceFields?.get("resOriginalRes")?.assetID

            if (resOriginal != null) {
                mediaFile.addResInfo(
                    MediaFile.ResourceType.ORIGINAL,
                    resOriginal.downloadURL.replace("\${f}", "resOriginal.$resOriginalExt"),
                    resOriginal.size,
                    resOriginalExt ?: ""
                )
            }

            if (mediaFile.isLivePhoto()) {
                val resOriginalVidComplInfo = mediaFile.getResourceInfo(MediaFile.ResourceType.SUB_ORIGINAL)
                resKey = resOriginalVidComplInfo?.resExt ?: ""

                val resOriginalVidCompl = resourceFields?.get("resOriginalVidComplRes")?.assetID
                if (resOriginalVidCompl != null) {
                    mediaFile.addResInfo(
                        MediaFile.ResourceType.SUB_ORIGINAL,
                        resOriginalVidCompl.downloadURL.replace("\${f}", "resOriginalVidComplRes.$resKey"),
                        resOriginalVidCompl.size,
                        resKey
                    )
                }
            }

            // The portrait JPEG is read from the asset record, matching where parseMediaResult
            // found it.
            mediaRecord = recordMap[mediaFile.recordName]
            resourceFields = mediaRecord?.fields

            // The portrait JPEG is refreshed only when the record also holds
            // resJPEGFullRes.
            if (mediaFile.adjustmentType == MediaFile.AdjustmentType.PORTRAIT && resourceFields != null &&
                resourceFields.containsKey("resJPEGFullRes")) {
                val resJPEGFullInfo = mediaFile.getResourceInfo(MediaFile.ResourceType.MUTATION)
                resKey = resJPEGFullInfo?.resExt ?: ""
                val resJPEGFull = resourceFields["resJPEGFullRes"]?.assetID
                if (resJPEGFull != null) {
                    mediaFile.addResInfo(
                        MediaFile.ResourceType.MUTATION,
                        resJPEGFull.downloadURL.replace("\${f}", "resJPEGFullRes.$resKey"),
                        resJPEGFull.size,
                        resKey
                    )
                }
            }
        }
        DMLog.i(TAG, "refresh Res end")
    }
}
