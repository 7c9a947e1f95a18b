/*
 * Holds one media record's metadata and resources, and derives the file name and destination paths
 * it is restored under. Resources are stored per ResourceType, and the restore type picked in init
 * decides which resource supplies the extension and expected size. The base name is built once in
 * init, and the full name is cached on first read by getFileName or replaced by
 * checkDupRestoreName. Album paths from setAlbumPathList feed getExpectedFileCount and
 * getRestoreFilePaths, which follow the same hidden, screenshot and album cases.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

import com.motorola.cn.migrate.newdevice.icloud.util.formatFileName
import com.motorola.cn.migrate.newdevice.icloud.util.getDupFileName
import com.motorola.cn.migrate.newdevice.icloud.util.getFileName
import com.motorola.cn.migrate.universal.DMLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class MediaFile(
    val recordName: String,
    val refRecordName: String,
    protected val originalFileName: String,
    takenTime: Long,
    addedTime: Long,
    val creationType: CreationType,
    private val kindSubType: KindSubType,
    val adjustmentType: AdjustmentType,
    val syncState: SyncState,
    val isFavorite: Boolean,
    val isHidden: Boolean
) {
    /**
     * Assigned in init from getFileName(originalFileName, true) before initRestoreName reads it.
     */
    private val originalFileNameExceptExt: String
    protected var restoreNameNoExt: String? = null
    /**
     * Keys are nullable only because one addResInfo overload takes a nullable type; adding the
     * same type again replaces the earlier entry.
     */
    private val resInfoMap: MutableMap<ResourceType?, ResourceInfo> = HashMap()
    /**
     * Full name cache; once set, later addResInfo calls do not change its extension.
     */
    protected var restoreName: String? = null
    /**
     * Only the constructor value is clamped to the floor, for example 0 becomes
     * TIME_ADAPTATION_VALUE; values assigned through the setter are stored as given.
     */
    var takenTime = if (takenTime < TIME_ADAPTATION_VALUE) TIME_ADAPTATION_VALUE else takenTime
        set(takenTime) {
            DMLog.i(
                TAG, "(setTakenTime) change takenTime for prevent duplicate value $field -> %$takenTime"
            )
            field = takenTime
        }
    var addedDate = if (addedTime < TIME_ADAPTATION_VALUE) TIME_ADAPTATION_VALUE else addedTime
        set(addedTime) {
            DMLog.i(
                TAG, "(setAddedDate) change addedDate for prevent duplicate value $field -> $addedTime"
            )
            field = addedTime
        }
    /**
     * Replaced in init; EDIT makes getTargetResInfo prefer the MUTATION resource.
     */
    private var restoreType = RestoreType.ORIGINAL
    protected var restorePaths: ArrayList<String>? = null
    protected var listAlbumPath: List<String> = ArrayList()

    /**
     * Rebuilds restoreName unconditionally; with no target resource the template writes the text
     * null as the extension.
     */
    private fun updateRestoreInfoExt() {
        val restoreNameNoExt = this.restoreNameNoExt
        val resInfo: ResourceInfo? = getTargetResInfo()
        restoreName = "$restoreNameNoExt.${resInfo?.resExt}"
    }

    /**
     * PC_SYNC records keep only the formatted base name, while every other type gets "<taken time
     * as yyyyMMdd_HHmmss>_<formatted base name>", using the formatter's default time zone.
     */
    private fun initRestoreName() {
        var restoreNameNoExt = restoreNameNoExt
        if (restoreNameNoExt.isNullOrEmpty()) {
            val format = SimpleDateFormat(PRE_DATE_FORMAT, Locale.US)
            when (creationType) {
                CreationType.PC_SYNC -> restoreNameNoExt =
                    formatFileName(originalFileNameExceptExt)
                else -> {
                    restoreNameNoExt =
                        (format.format(Date(takenTime)) + '_' + formatFileName(
                            originalFileNameExceptExt
                        ))
                }
            }
            this.restoreNameNoExt = restoreNameNoExt
        }
    }

    /**
     * A null list keeps the previous albums, but cached paths are cleared either way.
     */
    fun setAlbumPathList(albumList: List<String>?) {
        if (albumList != null) {
            listAlbumPath = albumList
        }
        restorePaths = null
    }

    /**
     * Matches the path count from getRestoreFilePaths: a hidden item gives 1, a screenshot in 2
     * albums gives 3 (Screenshots plus each album), and any other item in 2 albums gives 2 or 1
     * with none.
     */
    open fun getExpectedFileCount(): Int {
        return if (isHidden) {
            1
        } else {
            if (kindSubType == KindSubType.SCREEN_SHOT) {
                if (listAlbumPath.isNotEmpty()) {
                    1 + listAlbumPath.size
                } else 1
            } else {
                if (listAlbumPath.isNotEmpty()) {
                    listAlbumPath.size
                } else 1
            }
        }
    }

    fun addResInfo(resourceType: ResourceType, linkPath: String, file: File) {
        resInfoMap[resourceType] = ResourceInfo(linkPath, file)
    }

    /**
     * Only swaps the file of an existing entry; an unknown type is logged and nothing is added.
     */
    fun updateResFileInfo(resourceType: ResourceType, file: File) {
        if (!resInfoMap.containsKey(resourceType)) {
            DMLog.w(TAG, "updateResFileInfo fail - not found")
        } else {
            resInfoMap[resourceType]?.resFile = file
        }
    }

    fun addResInfo(resourceType: ResourceType, linkPath: String, linkSize: Long, resExt: String) {
        resInfoMap[resourceType] = ResourceInfo(linkPath, linkSize, resExt)
    }

    fun addResInfo(resourceType: ResourceType?, linkPath: String, resFile: File, resExt: String) {
        resInfoMap[resourceType] = ResourceInfo(linkPath, resFile, resExt)
    }

    /**
     * A live photo with a SUB_ORIGINAL part counts both parts, with a missing size as 0; otherwise
     * only the target resource's size counts.
     */
    fun getExpectedFileSize(): Long {
        return if (isValidLivePhoto()) {
            (getResourceInfo(ResourceType.SUB_ORIGINAL)?.linkSize ?: 0L) +
                    (getResourceInfo(ResourceType.ORIGINAL)?.linkSize ?: 0L)
        } else {
            getTargetResInfo()?.linkSize ?: 0L
        }
    }

    /**
     * The JVM getter is renamed so it does not clash with the getFileName() method.
     */
    @get:JvmName("fileNameValue")
    val fileName: String get() = getFileName()

    /**
     * Computed lazily on first call, so resources must be added before this if the extension
     * should come from them.
     */
    fun getFileName(): String {
        if (this.restoreName == null) {
            val restoreNameNoExt = this.restoreNameNoExt
            val resInfo: ResourceInfo? = getTargetResInfo()
            this.restoreName = "$restoreNameNoExt.${resInfo?.resExt}"
        }
        return restoreName!!
    }

    @get:JvmName("targetResInfoValue")
    val targetResInfo: ResourceInfo? get() = getTargetResInfo()

    /**
     * May return null when no matching resource has been added.
     */
    fun getTargetResInfo(): ResourceInfo? {
        return when (restoreType) {
            RestoreType.EDIT -> {
                getResourceInfo(ResourceType.MUTATION) ?: getResourceInfo(ResourceType.ORIGINAL)
            }
            else -> {
                getResourceInfo(ResourceType.ORIGINAL)
            }
        }
    }

    fun getResourceInfo(resourceType: ResourceType): ResourceInfo? {
        return resInfoMap[resourceType]
    }

    /**
     * Each call replaces restorePaths; a hidden item ignores its albums.
     */
    open fun getRestoreFilePaths(parentPath: String): List<String>? {
        restorePaths = arrayListOf()
        when {
            isHidden -> {
                restorePaths?.add("$parentPath/Hidden/${getFileName()}")
            }
            KindSubType.SCREEN_SHOT == kindSubType -> {
                restorePaths?.add("$parentPath/Screenshots/${getFileName()}")
                // A fresh map per call, so duplicate names are resolved only among this file's
                // album entries.
                val dupCheckMap = HashMap<String, Int>()
                listAlbumPath.forEach {
                    val filePath = "$it/$restoreNameNoExt"
                    val dupFile = getDupFileName(filePath, getTargetResInfo()?.resExt, dupCheckMap)
                    restorePaths?.add(File(parentPath, dupFile).absolutePath)
                }
            }
            else -> {
                if (listAlbumPath.isEmpty()) {
                    restorePaths?.add("$parentPath/${getFileName()}")
                } else {
                    val dupCheckMap = HashMap<String, Int>()
                    listAlbumPath.forEach {
                        val filePath = "$it/$restoreNameNoExt"
                        val dupFile = getDupFileName(filePath, getTargetResInfo()?.resExt, dupCheckMap)
                        restorePaths?.add(File(parentPath, dupFile).absolutePath)
                    }

                }
            }
        }
        return restorePaths
    }

    /**
     * A map shared across files makes repeated base names unique; both cached names are
     * overwritten, so later getFileName and album paths use the new name.
     */
    fun checkDupRestoreName(dupCheckMap: MutableMap<String, Int>): String {
        val restoreNameNoExt = this.restoreNameNoExt ?: ""
        val dupFile = getDupFileName(restoreNameNoExt, getTargetResInfo()?.resExt, dupCheckMap)
        this.restoreNameNoExt = getFileName(dupFile)
        this.restoreName = dupFile
        return dupFile
    }

    fun isLivePhoto(): Boolean {
        return kindSubType == KindSubType.LIVE_PHOTO
    }

    /**
     * A live photo without its SUB_ORIGINAL part is treated as a single file for sizing.
     */
    fun isValidLivePhoto(): Boolean {
        return kindSubType == KindSubType.LIVE_PHOTO &&
                resInfoMap.containsKey(ResourceType.SUB_ORIGINAL)
    }

    fun isSideLoadingType(): Boolean {
        return creationType == CreationType.PC_SYNC
                || creationType == CreationType.SHARED
                || creationType == CreationType.STREAM
    }

    enum class AdjustmentType {
        UNKNOWN,
        ORIGINAL,
        PORTRAIT,
        EDIT,
        LIVE_PHOTO
    }

    enum class CreationType {
        UNKNOWN,
        DEVICE,
        SHARED, STREAM,
        PC_SYNC,
        CPL,
        IMPORT
    }

    enum class KindSubType {
        UNKNOWN,
        NORMAL,
        LIVE_PHOTO,
        SCREEN_SHOT, SLO_MO, TIME_LAPSE
    }

    enum class RestoreType {
        UNKNOWN,
        ORIGINAL,
        OPTIMIZE,
        EDIT
    }
    
    enum class ResourceType {
        ORIGINAL,
        SUB_ORIGINAL, MUTATION,
    }

    enum class SyncState {
        UNKNOWN,
        LOCAL,
        EMPTY,
        THUMBNAIL,
        OPTIMIZED, ORIGINAL, STREAMING,
    }

    companion object {
        const val TAG = "MediaFile"

        /** Lowest accepted time value; smaller taken/added times are replaced by it */
        private const val TIME_ADAPTATION_VALUE: Long = 31557600000L
        private const val PRE_DATE_FORMAT = "yyyyMMdd_HHmmss"
    }

    /**
     * Runs after all property initializers above, so takenTime is clamped and restoreNameNoExt is
     * still null, which means initRestoreName always builds a name here.
     */
    init {
        originalFileNameExceptExt = getFileName(originalFileName, true)
        this.restoreType = when (adjustmentType) {
            AdjustmentType.PORTRAIT -> RestoreType.EDIT
            else -> RestoreType.ORIGINAL
        }
        initRestoreName()
    }
}
