/*
 * Extends a media file with burst-group data: the burst ID and shot type, a best-shot flag, its
 * index in the group, and the hidden/favorite flags copied from the group's cover.
 * setBurstShotInfo records the shot's identity, and BurstPhotoSetFile then calls setGroupCoverInfo
 * and setGroupingInfo while it builds the group. setGroupingInfo turns the group's first taken
 * time and this shot's index into the restore name. getExpectedFileCount and getRestoreFilePaths
 * count and list the original file plus "_saved" copies for COVER and SELECTED shots, per album.
 * The path list is built once and cached in restorePaths.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BurstMediaFile(recordName: String, refRecordName: String, originalFileName: String,
                     takenTime: Long, addedTime: Long,
                     creationType: MediaFile.CreationType,
                     kindSubType: MediaFile.KindSubType,
                     adjustmentType: MediaFile.AdjustmentType,
                     syncState: MediaFile.SyncState,
                     isFavorite: Boolean,
                     isHidden: Boolean)
    : MediaFile(recordName, refRecordName, originalFileName, takenTime, addedTime, creationType, kindSubType, adjustmentType, syncState, isFavorite, isHidden) {

    /**
     * COVER and SELECTED shots add "_saved" copies to the restore paths; the other types restore
     * only the original.
     */
    enum class BurstShotType {
        UNKNOWN, NORMAL, SELECTED, COVER
    }

    /**
     * Stays publicly settable so the group can mark a fallback best shot.
     */
    var isBestBurstShot = false
    var burstShotType = BurstShotType.UNKNOWN
        private set
    var burstShotID: String? = null
        private set

    /**
     * Zero-based position in the group, written one-based into the restore name.
     */
    private var burstIndex = 0

    // Favorite/hidden state taken from the cover photo of the burst group
    private var isFavoriteSet = false
    private var isHiddenSet = false

    /**
     * Epoch millis of the group's first added shot, shared by every member's restore name.
     */
    private var takenTimeSet = 0L


    /**
     * A null burst ID hashes to 0, and a negative hash is negated, e.g. -17 becomes 17.
     */
    fun getBurstShotIDForSEC(): Int {
        var className: Int = burstShotID.hashCode()
        if (className < 0) {
            className *= -1
        }
        return className
    }

    /**
     * Inserts "_saved" before the last dot, e.g. "0001.jpg" becomes "0001_saved.jpg".
     */
    private fun getExportedBurstshotName(originName : String) : String {
        val pointIndex = originName.lastIndexOf('.')
        val nameNoExt = originName.substring(0, pointIndex)
        val ext = originName.substring(pointIndex)
        return "${nameNoExt}_saved$ext"
    }


    /**
     * Returns this so the call can be chained after construction.
     */
    fun setBurstShotInfo(burstShotID: String?, burstShotType: BurstShotType, isBestBurstShot: Boolean): BurstMediaFile {
        this.burstShotID = burstShotID
        this.isBestBurstShot = isBestBurstShot
        this.burstShotType = burstShotType
        return this
    }

    /**
     * One file for the original, plus one per album for a visible COVER shot, or for a SELECTED
     * shot one per album (one if there are no albums). E.g. a SELECTED shot in two albums gives 3.
     */
    override fun getExpectedFileCount() : Int {
        var result = 1
        if (BurstShotType.COVER == burstShotType && !isHidden) {
            result += if (listAlbumPath.isEmpty())
                0
            else
                listAlbumPath.size
        } else if (BurstShotType.SELECTED == burstShotType) {
            result += if (listAlbumPath.isEmpty())
                1
            else
                listAlbumPath.size
        }

        return result
    }

    // restoreFilePath 확장 하 (원본과 저장된것 복원하 기위해, ex. (0001.jgp, 0001_saved.jpg)
    override fun getRestoreFilePaths(parentFile: String): List<String> {
        // Later calls return the cached list even if the albums or name have changed since.
        if (restorePaths != null)   // already set path
            return restorePaths as List<String>

        restorePaths = ArrayList()

        // The group-level hidden flag sends the original to Hidden and skips the cover's album
        // copies.
        if (isHiddenSet)
            restorePaths?.add("$parentFile/Hidden/$fileName")
        else {
            restorePaths?.add("$parentFile/$fileName")

            if (BurstShotType.COVER == burstShotType) {     // 별도 생성 폴더
                val savedName = getExportedBurstshotName(fileName)

                for (albumName : String in listAlbumPath) {
                    restorePaths?.add("$parentFile/$albumName/$savedName")
                }
            }
        }

        // BurstShotDir 복사
        if (BurstShotType.SELECTED == burstShotType) {
            val savedName = getExportedBurstshotName(fileName)
            if (isHidden) {
                restorePaths?.add("$parentFile/Hidden/$savedName")
            } else if (listAlbumPath.isEmpty()) {
                restorePaths?.add("$parentFile/$savedName")
            } else {
                for (albumName : String in listAlbumPath) {
                    restorePaths?.add("$parentFile/$albumName/$savedName")
                }
            }
        }
        return restorePaths as List<String>
    }

    /**
     * Only the hidden flag is read in this class, when it builds the restore paths.
     */
    fun setGroupCoverInfo(favorite : Boolean, hidden : Boolean) {
        this.isFavoriteSet = favorite
        this.isHiddenSet = hidden
    }

    fun setGroupingInfo(firstTake : Long, index : Int) {
        takenTimeSet = firstTake
        burstIndex = index

        // The name is the first shot's time plus a three-digit one-based index, so index 0 ends in
        // "_001".
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        val nums = DecimalFormat("000")

        restoreNameNoExt = "${sdf.format(Date(takenTimeSet))}_${nums.format(burstIndex + 1)}"
        restoreName = "$restoreNameNoExt.${targetResInfo?.resExt}"
    }

}
