/*
 * Groups BurstMediaFile entries that share one burst ID, in insertion order, and tracks the best
 * and cover indexes plus the cover's favorite/hidden flags. Each added file gets the current cover
 * flags, the first file's taken time and its index. When the cover arrives, its flags are pushed
 * to every file added so far. Reading the list first makes sure some file is marked best.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

import com.motorola.cn.migrate.universal.DMLog

class BurstPhotoSetFile(private val groupId : String) {
    companion object {
        private const val TAG = "BurstPhotoSetFile"
    }

    private val burstMediaFiles = ArrayList<BurstMediaFile>()
    private var bestPhotoIndex = -1
    private var coverPhotoIndex = -1

    private var isFavoriteSet = false
    private var isHiddenSet = false

    /**
     * If no file was flagged best, the cover is chosen, or else the first file.
     */
    private fun checkBestPhoto() {
        if (bestPhotoIndex < 0) {
            DMLog.e(TAG, "(BurstShot) ID[%s] doesn't have best photo".format(groupId))
            if (coverPhotoIndex < 0) {
                burstMediaFiles[0].isBestBurstShot = true
                bestPhotoIndex = 0
            } else {
                burstMediaFiles[coverPhotoIndex].isBestBurstShot = true
                bestPhotoIndex = coverPhotoIndex
            }
        }
    }

    fun addBurstMediaFile(burstMediaFile: BurstMediaFile) {
        // A file with a different burst ID is only logged and is not added.
        if (burstMediaFile.burstShotID == groupId) {
            burstMediaFile.setGroupCoverInfo(isFavoriteSet, isHiddenSet)
            val index = burstMediaFiles.size

            burstMediaFiles.add(burstMediaFile)

            // The first element's taken time is used, so the first file uses its own.
            burstMediaFile.setGroupingInfo(burstMediaFiles[0].takenTime, index)

            // If several files are flagged best, the last one added wins.
            if (burstMediaFile.isBestBurstShot)
                bestPhotoIndex = index

            if (burstMediaFile.burstShotType == BurstMediaFile.BurstShotType.COVER) {
                coverPhotoIndex = index
                isFavoriteSet = burstMediaFile.isFavorite
                isHiddenSet = burstMediaFile.isHidden
                for (burstFile : BurstMediaFile in burstMediaFiles) {
                    burstFile.setGroupCoverInfo(isFavoriteSet, isHiddenSet)
                }
            }
        } else {
            DMLog.e(TAG, "Fail. Invalid Scan file was insert.")
        }
    }

    fun getBurstMediaFileList() : List<BurstMediaFile> {
        checkBestPhoto()

        return burstMediaFiles
    }
}
