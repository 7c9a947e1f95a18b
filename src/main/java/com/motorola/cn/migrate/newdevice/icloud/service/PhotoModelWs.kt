/*
 * Downloads the photos listed by the shared MediaModelWs into a folder on external storage and
 * reports the progress. getCount and getSize run fetch, which loads the media list once, caches it
 * and sets dataCount and dataSize. process reads mediaModelWs.photoFetcherResult directly rather
 * than calling fetch. For each entry it calls downloadPhoto, and it stops early if the user
 * cancels or the network drops. clear resets this model and the shared media model together.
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
import okhttp3.OkHttpClient
import java.io.File

class PhotoModelWs(httpClient: OkHttpClient = ICloudManager.getInstance().httpClient) :
    BaseModelWs(httpClient) {
    companion object {
        const val TAG = "PhotoModelWs"
    }

    /**
     * Shared singleton, so a refresh or clear here is seen by every other user of MediaModelWs.
     */
    private val mediaModelWs: MediaModelWs by lazy {
        MediaModelWs.instance
    }

    private var photosFetchResult: PhotosFetchResult? = null;

    override val category: ICloudCategory get() {
        return ICloudCategory.PHOTO
    }

    /**
     * Also clears the shared media model, so the next fetch queries the media list again instead
     * of reusing it.
     */
    override fun clear() {
        super.clear()
        photosFetchResult = null
        mediaModelWs.clear()
    }

    override suspend fun getCount(): Int {
        if (!fetch()) {
            return 0;
        }
        return dataCount
    }

    override suspend fun getSize(): Long {
        if (!fetch()) {
            return 0;
        }
        return dataSize
    }

    /**
     * Returns how many files were saved. Null entries and failed downloads are skipped without
     * stopping the loop. For example, with three files where the second fails, transferCount
     * becomes "1" and then "2", and 2 is returned.
     */
    override suspend fun process(category: ICloudTransferItem, callback: () -> Unit): Int {
        var count = 0
        for ((index,mediaFile) in mediaModelWs.photoFetcherResult.mediaFiles.withIndex()) {
            // Checked before each file, so a cancel or a network drop takes effect between
            // downloads, not partway through one.
            if (icloudContext.userIsCanceled) {
                DMLog.w(TAG, "User has canceled");
                break;
            }
            if (!icloudContext.networkAvailable) {
                DMLog.w(TAG, "Network has disconnected");
                break;
            }
            if (mediaFile != null && 0 == downloadPhoto(index,mediaFile)) {
                count++
                category.transferCount = "$count"
                callback()
            }
        }
        return count
    }

    /**
     * On failure isDataFetched stays false, so the next getCount or getSize tries again.
     */
    private fun fetch(): Boolean {
        if (isDataFetched) {
            return true
        }

        DMLog.i(TAG, "fetch begin")
        if (!mediaModelWs.fetchMedia()) {
            DMLog.e(TAG, "fetch failed. End");
            return false
        }
        photosFetchResult = mediaModelWs.photoFetcherResult
        dataCount = photosFetchResult?.mediaFiles?.size ?: 0;
        dataSize = photosFetchResult?.targetSize ?: 0
        isDataFetched = true
        return true;
    }

    /**
     * Returns 0 on success. Otherwise it returns downloadFile's non-zero code, and the file is not
     * recorded.
     */
    private fun downloadPhoto(index:Int,mediaFile: MediaFile): Int {
        var mediaFile = mediaFile;
        var photoRes = mediaFile.targetResInfo
        val targetFolder =
            Environment.getExternalStorageDirectory().absolutePath + "/" + "Moto Mover"  + "/" + "iCloud_photo"
        var saveFile = File(targetFolder, "${mediaFile.recordName}.${photoRes?.resExt}")

        // On a name clash it tries name(1).ext, then name(2).ext and so on, until it finds a name
        // with no file or an empty file.
        if (saveFile.exists() && saveFile.length() > 0) {
            DMLog.i(TAG, "File(${saveFile.absolutePath}) is exist.");

            var fileIndex = 1;
            while (isFile(saveFile) && saveFile.length() > 0) {
                saveFile =
                    File(targetFolder, "${mediaFile.recordName}(${fileIndex}).${photoRes?.resExt}")
                fileIndex++;
            }
            DMLog.i(TAG, "Create new file(${saveFile.absolutePath}).");
        }
        // Check expire date of url
        val expirationMaxPoint = 100
        val params = HashMap<String, String>()
        parseUrl(photoRes?.linkPath ?: "", params)
        // "e" is read as seconds and scaled to milliseconds, so e=100 becomes 100000. When "e" is
        // absent the check below is skipped.
        val expiredTime: Long = params["e"]?.toLong()?.times(1000) ?: 0
        if (params.contains("e")) {
            if (expiredTime < System.currentTimeMillis()) {
                DMLog.e(
                    TAG,
                    "Download URL is Expired : ${mediaFile.recordName},expiredTime:$expiredTime"
                )
                mediaModelWs.refreshMediaRes(index,expirationMaxPoint,true)
                // The entry at the same index is read again after the refresh. The !! throws if
                // the refreshed slot is null.
                mediaFile = mediaModelWs.photoFetcherResult.mediaFiles[index]!!
                photoRes = mediaFile.targetResInfo
            }
        }
        var result = downloadFile(
            mediaFile.recordName, photoRes?.linkPath,
            saveFile.absolutePath, ""
        )
        // After a 410 response it refreshes the link once and retries once. The retry's result is
        // final.
        if (result == 410) { // HTTP GONE
            DMLog.e(TAG, "Get resource file (HTTP GONE): refresh and retry")
            mediaModelWs.refreshMediaRes(index,1,true)
            mediaFile = mediaModelWs.photoFetcherResult.mediaFiles[index]!!
            photoRes = mediaFile.targetResInfo
            result = downloadFile(
                mediaFile.recordName,
                photoRes?.linkPath,
                saveFile.absolutePath,
                ""
            )
            DMLog.e(
                TAG,
                "After refresh download URL,download result:$result"
            )
        }
        if (result != 0) {
            return result
        }
        // These three steps run only after a successful download: the file is recorded, its date
        // is set to the taken time, and its size is added to transferSize.
        photoRes?.resFile = saveFile;
        updateFileDate(saveFile, mediaFile.takenTime)
        transferSize += saveFile.length()

        return 0
    }


}
