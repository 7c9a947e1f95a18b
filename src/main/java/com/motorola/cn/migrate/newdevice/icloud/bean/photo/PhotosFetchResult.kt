/*
 * Accumulates totals over the media files gathered for a photo fetch. Each added file is
 * de-duplicated by record name plus extension, and its expected file count and resource size feed
 * the target count, total size and largest single resource size. Separate counters track hidden,
 * burst and view-level counts. Burst groups go through addBurstMediaFiles, which adds each member
 * through addMediaFile and then takes the extra shots back out of the view count.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

class PhotosFetchResult {

    private var copiedCount = 0
    var targetCount: Int = 0
        private set
    private var targetCount_View = 0
    private var hiddenBurstCount = 0
    private var hiddenCount = 0
    private var selectedBurstCount = 0
    private var mediaFileCount = 0
    var targetSize: Long = 0
        private set
    var resourceMaxSize: Long = 0
        private set
    private val mediaFileRestoreNameCache = HashMap<String, Int>()
    private val mediaFileList = ArrayList<MediaFile>()
    private val mediaRecordNames = ArrayList<String>()

    val mediaFiles: List<MediaFile> get() {
        return mediaFileList
    }

    fun addBurstMediaFiles(list: List<BurstMediaFile>) {
        for (burstMediaFile in list) {
            addMediaFile(burstMediaFile)
            if (burstMediaFile.burstShotType == BurstMediaFile.BurstShotType.SELECTED) {
                ++selectedBurstCount
            }
        }
        // A burst of n shots shows as one visible item: 4 shots add 4 to the view count, then 3 is
        // subtracted here and counted as hidden.
        val sub = list.size - 1
        hiddenBurstCount += sub
        targetCount_View -= sub
    }

    fun addMediaFile(mediaFile: MediaFile?) {
        if (mediaFile == null) {
            return
        }
        // The key includes the extension, so one record with two target extensions is kept twice.
        val recordName = mediaFile.recordName + "." + mediaFile.targetResInfo?.resExt
        if (mediaRecordNames.contains(recordName)) {
            return
        }
        mediaRecordNames.add(recordName)
        mediaFile.checkDupRestoreName(mediaFileRestoreNameCache)
        // Target info must be set by this point, or this line throws.
        val targetResInfo = mediaFile.targetResInfo!!
        var resSize = targetResInfo.linkSize
        var fileCount = mediaFile.getExpectedFileCount()
        if (resourceMaxSize < resSize) {
            resourceMaxSize = resSize
        }
        // A live photo also carries its sub-original part, which can raise the maximum and adds to
        // the per-file size.
        if (mediaFile.isLivePhoto()) {
            val subFileSize = if (mediaFile.getResourceInfo(MediaFile.ResourceType.SUB_ORIGINAL) != null) {
                mediaFile.getResourceInfo(MediaFile.ResourceType.SUB_ORIGINAL)!!.linkSize
            } else {
                0L
            }
            if (resourceMaxSize < subFileSize) {
                resourceMaxSize = subFileSize
            }
            resSize += subFileSize
        }
        targetCount += fileCount
        // For example, 2 expected files of 3 MB plus a 1 MB live part add 2 × 4 = 8 MB.
        targetSize += fileCount * resSize
        targetCount_View += fileCount
        copiedCount += (fileCount - 1)
        if (mediaFile.isHidden) {
            ++hiddenCount
        }
        mediaFileList.add(mediaFile)
        ++mediaFileCount
    }
}
