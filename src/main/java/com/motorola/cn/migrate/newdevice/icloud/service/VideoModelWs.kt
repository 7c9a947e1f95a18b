/*
 * Counts, sizes and downloads iCloud videos into a folder on external storage, working from the
 * video list that MediaModelWs fetches. getCount and getSize run a one-time fetch and then read
 * the cached totals. process walks the shared MediaModelWs video list, downloads each entry
 * through downloadVideo and reports progress after every success. clear resets both this object
 * and MediaModelWs, so the next count or size call fetches again.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import android.os.Environment

import com.motorola.cn.migrate.newdevice.icloud.ICloudManager
import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferItem
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.MediaFile
import com.motorola.cn.migrate.newdevice.icloud.bean.photo.PhotosFetchResult
import com.motorola.cn.migrate.newdevice.icloud.util.isFile
import com.motorola.cn.migrate.newdevice.icloud.util.parseUrl
import com.motorola.cn.migrate.newdevice.icloud.util.updateFileDate
import com.motorola.cn.migrate.universal.DMLog

import java.io.File
import java.net.HttpURLConnection.HTTP_GONE

import okhttp3.OkHttpClient

class VideoModelWs(httpClient: OkHttpClient = ICloudManager.getInstance().httpClient) :
    BaseModelWs(httpClient) {
    companion object {
        const val TAG = "VideoModelWs"
    }

    /**
     * Obtained lazily from MediaModelWs.instance; process and downloadVideo both index into the
     * video list it holds.
     */
    private val mediaModelWs: MediaModelWs by lazy { MediaModelWs.instance }

    private var videoFetchResult: PhotosFetchResult? = null

    override val category: ICloudCategory
        get() = ICloudCategory.VIDEO

    /**
     * Returns 0 when the fetch fails; otherwise returns the count that fetch cached.
     */
    override suspend fun getCount(): Int {
        if (!fetch()) return 0
        return dataCount
    }

    override suspend fun getSize(): Long {
        if (!fetch()) return 0
        return dataSize
    }

    /**
     * Cancellation and network state are checked before each file, so an abort returns the number
     * downloaded so far. Null entries and failed downloads are skipped without being counted.
     * After each success the running total is stored on the item as a string, and then callback
     * runs.
     */
    override suspend fun process(category: ICloudTransferItem, callback: () -> Unit): Int {
        var result = 0
        mediaModelWs.videoFetcherResult.mediaFiles.forEachIndexed { idx, mediaFile ->
            when {
                icloudContext.userIsCanceled -> {
                    DMLog.w(TAG, "User has canceled")
                    return result
                }
                !icloudContext.networkAvailable -> {
                    DMLog.w(TAG, "Network has disconnected")
                    return result
                }
                else -> {
                    if (mediaFile != null && downloadVideo(idx, mediaFile) == 0) {
                        result++
                        category.transferCount = result.toString()
                        callback()
                    }
                }
            }
        }
        return result
    }

    override fun clear() {
        super.clear()
        videoFetchResult = null
        mediaModelWs.clear()
    }

    /**
     * Runs the MediaModelWs fetch only once. After a success, isDataFetched makes later calls
     * return true at once until clear resets it.
     */
    private fun fetch(): Boolean {
        if (isDataFetched) return true
        DMLog.i(TAG, "fetch begin")
        if (!mediaModelWs.fetchMedia()) {
            DMLog.e(TAG, "fetch failed. End")
            return false
        }

        videoFetchResult = mediaModelWs.videoFetcherResult
        dataCount = videoFetchResult?.mediaFiles?.size ?: 0
        dataSize = videoFetchResult?.targetSize ?: 0
        isDataFetched = true
        return isDataFetched
    }

    /**
     * Returns 0 on success, otherwise the code from downloadFile. The index must match the entry's
     * position in the MediaModelWs video list, because each refresh re-reads the entry at that
     * index.
     */
    private fun downloadVideo(index: Int, mediaFile: MediaFile): Int {
        var curMediaFile = mediaFile
        val photoRes = curMediaFile.targetResInfo
        var result: Int

        val destPath = Environment.getExternalStorageDirectory().absolutePath + "/Moto Mover/iCloud_video"
        var targetFile = File(destPath, "${curMediaFile.recordName}.${photoRes?.resExt}")
        // Existing non-empty files are kept. For a record "A" with extension "mov", if A.mov
        // exists the loop tries A(1).mov, then A(2).mov, and so on until a name is free.
        if (targetFile.exists() && targetFile.length() > 0) {
            DMLog.i(TAG, "File(${targetFile.absolutePath}) is exist.")
            var i = 1
            while (targetFile.isFile && targetFile.length() > 0) {
                targetFile = File(destPath, "${curMediaFile.recordName}($i).${photoRes?.resExt}")
                i++
            }
            DMLog.i(TAG, "Create new file(${targetFile.absolutePath}).")
        }

        val url = photoRes?.linkPath ?: ""
        val map = HashMap<String, String>()
        parseUrl(url, map)
        // The "e" query parameter carries the link's expiry time in seconds
        val timeOffset = (map["e"] ?: "0").toLong()
        // Converts seconds to milliseconds (e=1000 gives 1000000) for comparison with the current
        // time. When "e" is absent, the containsKey check below stops the 0 default from counting
        // as expired.
        val expireTime = timeOffset * 1000

        if (map.containsKey("e") && (expireTime < System.currentTimeMillis())) {
            DMLog.e(TAG, "Download URL is Expired : ${curMediaFile.recordName},expiredTime:${expireTime}")
            mediaModelWs.refreshMediaRes(index, 100, false)
            curMediaFile = mediaModelWs.videoFetcherResult.mediaFiles[index]!!
        }

        result = downloadFile(
            curMediaFile.recordName,
            curMediaFile.targetResInfo?.linkPath,
            targetFile.absolutePath,
            ""
        )
        // A 410 answer is retried just once, using a link refreshed for this index.
        if (result == HTTP_GONE) {
            DMLog.e(TAG, "Get resource file (HTTP GONE): refresh and retry")
            mediaModelWs.refreshMediaRes(index, 1, false)
            curMediaFile = mediaModelWs.videoFetcherResult.mediaFiles[index]!!
            result = downloadFile(
                curMediaFile.recordName,
                curMediaFile.targetResInfo?.linkPath,
                targetFile.absolutePath,
                ""
            )
            DMLog.e(TAG, "After refresh download URL,download result:${result}")
        }

        // Only a successful download is recorded on the resource, gets the taken time as its file
        // date and adds its length to transferSize.
        if (result == 0) {
            curMediaFile.targetResInfo?.resFile = targetFile
            updateFileDate(targetFile, curMediaFile.takenTime)
            transferSize += targetFile.length()
        }

        return result
    }
}
