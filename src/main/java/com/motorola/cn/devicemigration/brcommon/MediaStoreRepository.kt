/*
 * Gathers media for migration in two ways. The getXxxInfo methods query the device's MediaStore
 * and pass each existing file under /storage/emulated/ to a suspend callback with its name, path,
 * size and one chosen date. The migrateIos methods read an iOS photo database extracted under
 * externalCacheDir, walk four extracted media directories, and move each file that has a database
 * entry into MotoMover/iPhone_photo or iPhone_video. Moved files get their creation date and a
 * media scan. The counters and the isUserCanceled flag are shared across calls and are never
 * reset, so reports add up over repeated runs.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.MediaScannerConnection
import android.os.Environment
import android.provider.MediaStore
import com.motorola.cn.devicemigration.brcommon.iosmedia.IosMediaInfo
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.models.CableReportPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.util.Calendar
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One instance holds the running image and video totals. Reuse the same instance for both
 * migrateIos calls if the reports should reflect one migration.
 */
class MediaStoreRepository(val app: Application) {
    companion object {
        const val TAG = "MediaStoreRepo"
        /**
         * These indices follow the column order of mediaProjection and audioProjection below.
         * Reordering either array breaks every cursor read in resolveCursorInfo and
         * resolveAudioInfo.
         */
        const val IDX_DATA = 0
        const val IDX_DISPLAY_NAME = 1
        const val IDX_SIZE = 2

        const val IDX_MODIFIED = 3
        const val IDX_TAKEN = 4
        const val IDX_ADDED = 5

        /**
         * All of these paths are resolved under app.externalCacheDir. The directory constants are
         * appended to "<externalCacheDir>/DATA", while the database path already carries its own
         * /DATA prefix.
         */
        const val IOS_MEDIA_DATABASE_PATH =
            "/DATA/CameraRollDomain/Media/PhotoData/Photos.sqlite"
        const val IOS_MEDIA_DIR =
            "/CameraRollDomain/Media/DCIM"
        const val IOS_CPLASSET_DIR =
            "/CameraRollDomain/Media/PhotoData/CPLAssets"
        const val IOS_MUTATION_DIR =
            "/CameraRollDomain/Media/PhotoData/Mutations/PhotoData/CPLAssets"
        const val IOS_MUTATION_DCIM_DIR =
            "/CameraRollDomain/Media/PhotoData/Mutations/DCIM"

        // 0 -> not trashed state
        const val IOS_MEDIA_NOT_TRASHED_STATE = 0
    }

    /**
     * Only the two cursor loops read this flag, once per row. The iOS move routines ignore it, and
     * nothing here sets it back to false.
     */
    var isUserCanceled = false
    /**
     * These four totals grow in traversalMediaDir before each move is attempted, so a file whose
     * move fails is still counted.
     */
    private var imgCount = 0
    private var imgSize = 0L
    private var vidCount = 0
    private var vidSize = 0L

    // offset = Apple CoreData(NSDate) -> Unix
    var offsetDate: Long = 0L

    /**
     * The lazy block runs on first access, which happens only when the first matching image is
     * moved. A mkdirs failure is only logged, and later moves into the missing folder then fail
     * inside copyFile's catch.
     */
    private val iosPhotoDir: File by lazy {
        File(Environment.getExternalStorageDirectory(), "MotoMover/iPhone_photo").also { dir ->
            if (!(dir.exists() || dir.mkdirs())) {
                DMLog.e(TAG, "Error photo mkdirs: $dir")
            }
        }
    }

    private val iosVideoDir: File by lazy {
        File(Environment.getExternalStorageDirectory(), "MotoMover/iPhone_video").also { dir ->
            if (!(dir.exists() || dir.mkdirs())) {
                DMLog.e(TAG, "Error video mkdirs: $dir")
            }
        }
    }

    /**
     * The Images constants are also used for the video query. This works because these column
     * names come from the shared MediaStore media columns.
     */
    private val mediaProjection = arrayOf(
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DATE_MODIFIED,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.DATE_ADDED
    )

    /**
     * DATE_ADDED fills both positions 4 and 5 here. As a result, IDX_TAKEN reads the added date
     * when this projection is used.
     */
    private val audioProjection = arrayOf(
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.DATE_MODIFIED,
        MediaStore.Audio.Media.DATE_ADDED,
        MediaStore.Audio.Media.DATE_ADDED
    )

    init {
        // Computes the reference instant used in getMediaList as midnight-independent 2001-01-01
        // 08:00:00.000, in the device's default time zone, expressed in Unix milliseconds. Because
        // the default zone is used, the value of offsetDate depends on the zone set on the device.
        Calendar.getInstance().run {
            set(Calendar.YEAR, 2001)
            set(Calendar.MONTH, Calendar.JANUARY)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 8);
            set(Calendar.MINUTE, 0);
            set(Calendar.SECOND, 0);
            set(Calendar.MILLISECOND, 0);
            offsetDate = timeInMillis
        }
    }

    /**
     * Switches to Dispatchers.IO for the query. If the resolver returns a null cursor, nothing is
     * reported, and use closes the cursor even if the callback throws.
     */
    suspend fun getImageInfo(mediaInfoCallback: suspend (name: String, path: String, size: Long, modify: Long) -> Unit) {
        withContext(Dispatchers.IO) {
            app.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                mediaProjection,
                null, null, null
            )?.use { cursor ->
                resolveCursorInfo(cursor, mediaInfoCallback)
            }
        }
    }

    suspend fun getVideoInfo(mediaInfoCallback: suspend (name: String, path: String, size: Long, modify: Long) -> Unit) {
        withContext(Dispatchers.IO) {
            app.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaProjection,
                null, null, null
            )?.use { cursor ->
                resolveCursorInfo(cursor, mediaInfoCallback)
            }
        }
    }

    suspend fun getAudioInfo(mediaInfoCallback: suspend (name: String, path: String, size: Long, modify: Long) -> Unit) {
        withContext(Dispatchers.IO) {
            app.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioProjection,
                null, null, null
            )?.use { cursor ->
                resolveAudioInfo(cursor, mediaInfoCallback)
            }
        }
    }

    /**
     * Picks the date for each row from MediaStore values in seconds, without the millisecond
     * conversion that resolveCursorInfo applies to DATE_TAKEN.
     */
    private suspend fun resolveAudioInfo(
        it: Cursor,
        mediaInfoCallback: suspend (name: String, path: String, size: Long, modify: Long) -> Unit,
    ) {
        while (it.moveToNext()) {
            if (isUserCanceled) {
                CommLog.w(TAG, "User canceled media loading")
                break
            }

            try {
                val name = it.getString(IDX_DISPLAY_NAME)
                val path = it.getString(IDX_DATA)

                // Check whether the current file is in internal storage and exists
                if (path.startsWith("/storage/emulated/", ignoreCase = true) &&
                    File(path).exists()
                ) {
                    val size = it.getLong(IDX_SIZE)
                    val modified = it.getLong(IDX_MODIFIED)
                    // With audioProjection, this reads a DATE_ADDED column, so taken and added
                    // hold the same value. The fallback chain is then effectively
                    // modified-or-added.
                    val taken = it.getLong(IDX_TAKEN)
                    val added = it.getLong(IDX_ADDED)

                    // Use the first non-zero date: modified, then taken, then added
                    val finalModified = when {
                        modified != 0L -> modified
                        taken != 0L -> taken
                        else -> added
                    }

                    mediaInfoCallback(name, path, size, finalModified)
                }
            } catch (se: IllegalArgumentException) {
                CommLog.e(TAG, "Media content invalid : ${se.message}")
            }
        }
    }

    /**
     * The cancel check runs before each row is read, so a cancel stops at the next row rather than
     * mid-callback. A row that throws IllegalArgumentException is logged and skipped, and the loop
     * continues.
     */
    private suspend fun resolveCursorInfo(
        cursor: Cursor,
        mediaInfoCallback: suspend (name: String, path: String, size: Long, modify: Long) -> Unit
    ) {
        while (cursor.moveToNext()) {
            if (isUserCanceled) {
                CommLog.w(TAG, "User canceled media loading")
                break
            }

            try {
                val displayName = cursor.getString(IDX_DISPLAY_NAME)
                val path = cursor.getString(IDX_DATA)

                // Check whether the current file is in internal storage and exists
                if (path.startsWith("/storage/emulated/", ignoreCase = true) &&
                    File(path).exists()
                ) {
                    val size = cursor.getLong(IDX_SIZE)
                    val dateModified = cursor.getLong(IDX_MODIFIED)
                    // DATE_TAKEN is stored in milliseconds while the other two dates are in
                    // seconds. For example, 1600000000123 ms becomes 1600000000 s, matching the
                    // unit of the rest of the chain.
                    val dateTaken = cursor.getLong(IDX_TAKEN) / 1000 // convert from millis to sec
                    val dateAdded = cursor.getLong(IDX_ADDED)

                    // Use the first non-zero date: modified, then taken, then added
                    val finalModified = when {
                        dateModified != 0L -> dateModified
                        dateTaken != 0L -> dateTaken
                        else -> dateAdded
                    }

                    mediaInfoCallback(displayName, path, size, finalModified)
                }
            } catch (se: IllegalArgumentException) {
                CommLog.e(TAG, "Media content invalid : ${se.message}")
            }
        }
    }

    /**
     * Searches four extracted directories in a fixed order, keeping only images. Any exception,
     * including the NullPointerException from a null externalCacheDir, ends the search early, and
     * the method still returns whatever totals were reached.
     */
    fun migrateIosImg(): CableReportPOJO {
        try {
            // Read media info from the iOS photo database
            var imageList = arrayListOf<IosMediaInfo>()
            // If the database is missing, the list stays empty. Since traversalMediaDir only moves
            // files that have a database entry, nothing is migrated in that case.
            val dbPath = "${app.externalCacheDir!!.absolutePath}$IOS_MEDIA_DATABASE_PATH"
            if (File(dbPath).exists()) {
                imageList = getMediaList(dbPath)
            }

            // Get default dcim path
            val defMedia = File(
                "${app.externalCacheDir!!.absolutePath}/DATA",
                IOS_MEDIA_DIR
            )
            if (defMedia.exists()) {
                traversalMediaDir(imageList, defMedia, true)
            }

            // Get cpl asset path
            val cplAsset = File(
                "${app.externalCacheDir!!.absolutePath}/DATA",
                IOS_CPLASSET_DIR
            )
            if (cplAsset.exists()) {
                traversalMediaDir(imageList, cplAsset, true)
            }

            // Get mutation media path
            val mutationAsset = File(
                "${app.externalCacheDir!!.absolutePath}/DATA",
                IOS_MUTATION_DIR
            )
            if (mutationAsset.exists()) {
                traversalMediaDir(imageList, mutationAsset, true)
            }

            // Get mutation dcim path
            val mutationDcimAsset = File(
                "${app.externalCacheDir!!.absolutePath}/DATA",
                IOS_MUTATION_DCIM_DIR
            )
            if (mutationDcimAsset.exists()) {
                traversalMediaDir(imageList, mutationDcimAsset, true)
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "Error migrating iOS images: ${e.message}")
        }

        // The report reflects the cumulative imgCount and imgSize, not just this call, because the
        // fields are never cleared.
        return CableReportPOJO(FileCategory.IOS_IMAGE.name, imgCount, imgSize)
    }

    /**
     * Mirrors migrateIosImg but passes the default isImg = false. It rereads the database and
     * walks the same four directories, so only video files are picked up this time.
     */
    fun migrateIosVideo(): CableReportPOJO {
        try {
            // Read media info from the iOS photo database
            var videoList = arrayListOf<IosMediaInfo>()
            val dbPath = "${app.externalCacheDir!!.absolutePath}$IOS_MEDIA_DATABASE_PATH"
            if (File(dbPath).exists()) {
                videoList = getMediaList(dbPath)
            }

            // Get default dcim path
            val defMedia = File(
                "${app.externalCacheDir!!.absolutePath}/DATA",
                IOS_MEDIA_DIR
            )
            if (defMedia.exists()) {
                traversalMediaDir(videoList, defMedia)
            }

            // Get cpl asset path
            val cplAsset = File(
                "${app.externalCacheDir!!.absolutePath}/DATA",
                IOS_CPLASSET_DIR
            )
            if (cplAsset.exists()) {
                traversalMediaDir(videoList, cplAsset)
            }

            // Get mutation media path
            val mutationAsset = File(
                "${app.externalCacheDir!!.absolutePath}/DATA",
                IOS_MUTATION_DIR
            )
            if (mutationAsset.exists()) {
                traversalMediaDir(videoList, mutationAsset)
            }

            // Get mutation dcim path
            val mutationDcimAsset = File(
                "${app.externalCacheDir!!.absolutePath}/DATA",
                IOS_MUTATION_DCIM_DIR
            )
            if (mutationDcimAsset.exists()) {
                traversalMediaDir(videoList, mutationDcimAsset)
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "Error migrating iOS videos: ${e.message}")
        }

        return CableReportPOJO(FileCategory.IOS_VIDEO.name, vidCount, vidSize)
    }

    /**
     * Recurses into every non-hidden subdirectory. A file is handled only if its name exactly
     * matches, case-sensitively, the filename of some non-trashed database row. The first such row
     * supplies the target name and the date.
     */
    private fun traversalMediaDir(
        infoList: ArrayList<IosMediaInfo>,
        mediaDir: File,
        isImg: Boolean = false
    ) {
        mediaDir.listFiles()?.forEach { subFile ->
            when {
                subFile.isFile && !subFile.name.startsWith(".") -> {
                    var fileName = subFile.name
                    var iosMediaInfo: IosMediaInfo? = null

                    // This is a linear scan per file, so cost grows with files times database
                    // rows. Duplicate filenames across rows resolve to the earliest row in the
                    // list.
                    for (info in infoList) {
                        if (info.filename == subFile.name) {
                            iosMediaInfo = info
                            break
                        }
                    }

                    iosMediaInfo?.let {
                        if (it.originalFilename.isNotEmpty()) {
                            // File(...).name keeps only the last path segment of the stored
                            // original filename. The "." and ".." checks stop the name from
                            // pointing at a directory, and if these checks fail, the on-disk name
                            // is kept.
                            val originalName = File(it.originalFilename).name
                            if (originalName.isNotEmpty() && originalName != "." && originalName != "..")
                                fileName = originalName
                        }

                        // Use the creation date from the iOS database
                        val modified = it.creationDate

                        // The extension test runs on the on-disk name, not on the original
                        // filename chosen above. Matching is case-insensitive, so "img_1.heic"
                        // counts as an image.
                        if (isImg) {
                            if (subFile.name.endsWith(".JPG", true) ||
                                subFile.name.endsWith(".PNG", true) ||
                                subFile.name.endsWith(".HEIC", true) ||
                                subFile.name.endsWith(".PIC", true)
                            ) {
                                // The count and size are recorded before copyFile runs, and
                                // copyFile swallows move failures. The report therefore counts
                                // attempts rather than confirmed moves.
                                ++imgCount
                                imgSize += subFile.length()
                                val targetImgFile = File(iosPhotoDir, fileName)
                                DMLog.w(
                                    TAG,
                                    "IMG, Mover file to target path: ${targetImgFile.absolutePath}"
                                )
                                copyFile(targetImgFile, subFile, modified)
                            }
                        } else {
                            if (subFile.name.endsWith(".MOV", true) ||
                                subFile.name.endsWith(".MP4", true) ||
                                subFile.name.endsWith(".M4V", true)
                            ) {
                                ++vidCount
                                vidSize += subFile.length()
                                val targetVideoFile = File(iosVideoDir, fileName)
                                DMLog.w(
                                    TAG,
                                    "VIDEO, Mover file to target path: ${targetVideoFile.absolutePath}"
                                )
                                copyFile(targetVideoFile, subFile, modified)
                            }
                        }
                    }
                }
                subFile.isDirectory &&
                        subFile.name.startsWith(".").not() -> {
                    // The isImg flag is passed down so that nested folders apply the same
                    // image-or-video filter as their parent.
                    traversalMediaDir(infoList, subFile, isImg)
                }
            }
        }
    }

    /**
     * Tries base(1)suffix, base(2)suffix and so on, returning the first name not present in
     * parent. For example, "IMG_1" and ".JPG" give "IMG_1(1).JPG" if that name is free. The loop
     * ends only when a free name is found.
     */
    private fun uniqueName(parent: File, base: String, suffix: String): String {
        var i = 1
        while (true) {
            val suffix = "($i)$suffix"
            val temp = File(parent, "$base$suffix")
            if (!temp.exists()) return temp.name
            i++
        }
    }

    /**
     * Moves rather than copies the source, so the extracted file is gone afterwards. A later call
     * walking the same folder will not see it again.
     */
    private fun copyFile(targetFile: File, srcFile: File, modified: Long) {
        // Splits the name at the last dot so the counter goes before the extension. For example,
        // "a.b.JPG" splits into base "a.b" and suffix ".JPG".
        var finalFile = if (targetFile.exists()) {
            val idx = targetFile.name.lastIndexOf(".")
            val base = targetFile.name.substring(0, idx)
            val suffix = targetFile.name.substring(idx)
            checkNotNull(targetFile.parentFile) {
                "Parent directory is null for $targetFile"
            }.let { parent ->
                uniqueName(parent, base, suffix).let {
                    File(parent, it)
                }
            }
        } else {
            targetFile
        }

        try {
            // ':' is not allowed in target file names
            if (finalFile.absolutePath.contains(":")) {
                // The replacement runs on the whole absolute path after the uniqueness check. A
                // renamed target could therefore coincide with an existing file, which
                // REPLACE_EXISTING in moveFile would overwrite.
                finalFile = File(finalFile.absolutePath.replace(":", "-"))
            }
            moveFile(srcFile, finalFile)
        } catch (e: Exception) {
            DMLog.e(TAG, "Mover file to target path failed: ${e.message}")
        }

        // A zero date means no creation date was derived, and the file keeps whatever timestamp
        // the move left it. This step runs even when the move above failed.
        if (modified != 0L) {
            finalFile.setLastModified(modified)
        }

        // Passes a null MIME type so the scanner infers it from the file. The scan makes the moved
        // file visible to MediaStore queries such as getImageInfo.
        MediaScannerConnection.scanFile(
            UniversalApp.INSTANCE,
            arrayOf(finalFile.absolutePath), arrayOf(null), null
        )
    }

    /**
     * REPLACE_EXISTING lets the move overwrite a file at dest rather than throw. Other I/O errors
     * propagate to copyFile, which logs them.
     */
    @Throws(IOException::class)
    private fun moveFile(source: File, dest: File) {
        Files.move(
            Paths.get(source.absolutePath),
            Paths.get(dest.absolutePath),
            StandardCopyOption.REPLACE_EXISTING
        )
    }

    private fun getMediaList(path: String): ArrayList<IosMediaInfo> {
        // Reads two tables and joins them in memory. Rows from ZASSET are collected first, and
        // ZADDITIONALASSETATTRIBUTES then fills in originalFilename by matching its Z_PK against
        // each asset's ZADDITIONALATTRIBUTES. Cursors and the database are closed only on the
        // normal path, since the method has no finally block.
        val db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)

        // Get media info from ZASSET
        val cursor = db.query(
            "ZASSET",
            arrayOf(
                "Z_PK",
                "ZADDITIONALATTRIBUTES",
                "ZDATECREATED",
                "ZFILENAME",
                "ZTRASHEDSTATE"
            ),
            null, null, null, null, null
        )

        // Iterate ZASSET to get ZADDITIONALATTRIBUTES, create date, file name
        val infoList = arrayListOf<IosMediaInfo>()
        val pkIndex = cursor.getColumnIndex("Z_PK")
        val raIndex = cursor.getColumnIndex("ZADDITIONALATTRIBUTES")
        val cdIndex = cursor.getColumnIndex("ZDATECREATED")
        val fnIndex = cursor.getColumnIndex("ZFILENAME")
        val tsIndex = cursor.getColumnIndex("ZTRASHEDSTATE")
        while (cursor.moveToNext()) {
            // Get whether media has been deleted
            val trashedState = cursor.getInt(tsIndex)
            // Any nonzero ZTRASHEDSTATE drops the asset, so trashed media never enters the list
            // and its files are left unmoved.
            if (trashedState != IOS_MEDIA_NOT_TRASHED_STATE) continue

            val pkId = cursor.getInt(pkIndex)
            val additionalAttrId = cursor.getInt(raIndex)
            // ZDATECREATED holds seconds since the reference date set up in init, as a double. It
            // is rounded to whole seconds, scaled to millis and shifted onto the Unix timeline.
            // For example, 100.4 rounds to 100, giving 100000 ms plus offsetDate.
            val createDate = cursor.getDouble(cdIndex).roundToLong() * 1000 + offsetDate
            val filename = cursor.getString(fnIndex)

            infoList.add(IosMediaInfo(pkId, filename, createDate, additionalAttrId))
        }
        cursor.close()

        // Get original filename from ZADDITIONALASSETATTRIBUTES table
        val attrCursor = db.query(
            "ZADDITIONALASSETATTRIBUTES",
            arrayOf(
                "Z_PK",
                "ZORIGINALFILENAME"
            ),
            null, null, null, null, null
        )

        // Iterate ZADDITIONALASSETATTRIBUTES to get ORIGINALFILENAME
        val pkAttrIndex = attrCursor.getColumnIndex("Z_PK")
        val ofAttrIndex = attrCursor.getColumnIndex("ZORIGINALFILENAME")
        while (attrCursor.moveToNext()) {
            val pkId = attrCursor.getInt(pkAttrIndex)
            // A null original filename becomes an empty string. traversalMediaDir then treats it
            // as absent and keeps the on-disk name.
            val originalFilename = attrCursor.getString(ofAttrIndex) ?: ""

            // Only the first asset whose additionalAttrId equals this Z_PK receives the name.
            // Attribute rows with no matching asset are ignored.
            findMediaInfoById(infoList, pkId)?.apply {
                this.originalFilename = originalFilename
            }
        }
        attrCursor.close()
        db.close()

        return infoList
    }

    // Check whether the ZADDITIONALATTRIBUTES from ZASSET table equal to Z_PK
    // from ZADDITIONALASSETATTRIBUTES table
    private fun findMediaInfoById(infoList: ArrayList<IosMediaInfo>, id: Int): IosMediaInfo? {
        // Linear search that returns the first match, or null when no asset refers to this id.
        for (info in infoList) {
            if (info.additionalAttrId == id) {
                return info
            }
        }
        return null
    }
}
