/*
 * Restores the iOS 16 lock-screen and home-screen wallpapers from an extracted iPhone backup as
 * Android wallpapers. restoreWallpaperV16 first finds the selected poster id, from the PosterBoard
 * SQLite database or else from a plist. It parses that poster's configuration into
 * mSelectPosterWallpaperInfo, and for a HOME_POSTER it also finds the photos poster linked to it
 * and stores that in mAssociateWallpaperInfo. The home and lock steps then read these two fields
 * to choose an image, crop it, save it as JPEG under external files and apply it with
 * setWallpaper. They must run only after the fields are set.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

import android.app.Application
import android.app.WallpaperManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import com.dd.plist.NSDictionary
import com.dd.plist.NSString
import com.dd.plist.PropertyListParser
import com.motorola.cn.appcable.CableConstant
import com.motorola.cn.migrate.brcore.ioscable.ManifestDBParser
import com.motorola.cn.migrate.brcore.ioscable.data.IosReportBean
import com.motorola.cn.migrate.brcore.ioscable.data.ManifestDbSelectArg
import com.motorola.cn.migrate.brcore.ioscable.data.PlistParser
import com.motorola.cn.migrate.brcore.ioscable.data.getEmptyReport
import com.motorola.cn.migrate.brcore.ioscable.wallpaper.WallpaperDisplayType.SHUFFLE
import com.motorola.cn.migrate.brcore.ioscable.wallpaper.WallpaperDisplayType.SINGLE
import com.motorola.cn.migrate.brcore.ioscable.wallpaper.WallpaperImageType.PHOTOS
import com.motorola.cn.migrate.brcore.ioscable.wallpaper.WallpaperType.HOME_POSTER
import com.motorola.cn.migrate.brcore.ioscable.wallpaper.WallpaperType.LOCK_POSTER
import com.motorola.cn.migrate.universal.DMLog

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Paths
import java.util.regex.Pattern

import okhttp3.internal.closeQuietly

/**
 * this class implement ios 16.x wallpaper restore
 */

class WallpaperRestoreImplV16(app: Application) : WallpaperRestoreImpl(app) {

    companion object {
        private const val TAG = "WallpaperRestoreImplV16"

        // The ios domain of manifest folder
        private const val IOS_WALLPAPER_DOMAIN = "AppDomain-com.apple.PosterBoard"

        /**
         * The ios16.x wallpaper poster uuid configuration path : Library/Application Support/PRBPosterExtensionDataStore/__/PBFPosterExtensionDataStoreSQLiteDatabase.sqlite3
         */
        private const val IOS_SELECT_POSTER_UUID_PATH =
            "Library/Application Support/PRBPosterExtensionDataStore/__/PBFPosterExtensionDataStoreSQLiteDatabase.sqlite3"

        /**
         * The ios16.x wallpaper configuration path : Library/Application Support/PRBPosterExtensionDataStore/__/SelectedConfigurationIdentifier.plist
         */
        private const val IOS_SELECT_CONFIG_ID_PATH =
            "Library/Application Support/PRBPosterExtensionDataStore/__/SelectedConfigurationIdentifier.plist"

        /**
         * the ios16.x wallpaper table name and column name
         */
        private const val PBF_POSTER_TABLE_NAME = "posterAttributes"
        /**
         * These column names make up the WHERE clause in getSelectedPosterUUID over the
         * posterAttributes table; only posterUUID is read back.
         */
        private const val KEY_POSTER_UUID = "posterUUID"
        private const val KEY_ROLE_ID = "roleId"
        private const val KEY_ATTRIBUTE_IDENTIFIER = "attributeIdentifier"
        private const val KEY_ATTRIBUTE_PAYLOAD = "attributePayload"

        /**
         * Select wallpaper uuid indicate flag
         * the value 1 for the PBF_POSTER_TABLE_NAME table column KEY_ATTRIBUTE_PAYLOAD
         */
        private const val SELECT_ATTR_IDENTIFIER = "SELECTED"
        /**
         * Together with SELECTED and payload 1, this picks the row flagged as selected for the
         * lock-screen role. The values are written straight into the query text, so the strings
         * are quoted there and the number is not.
         */
        private const val ROLE_ID_WALLPAPER = "PRPosterRoleLockScreen"
        private const val ATTRIBUTE_PAYLOAD_FLAG = 1

        /**
         * The ios16.x wallpaper configuration plist parse configuration
         */
        private const val IOS_CONFIGURATION_MODEL_PLIST = "ConfigurationModel.plist"
        /**
         * format turns "%%" into a single "%" and fills "%s" with the selected id. For example,
         * "AB-12" gives ".../__/Extensions/%/configurations/AB-12/providerInfo.plist", which is
         * passed as is to getPosterBoardRecord. The "__" segment sits where
         * WALLPAPER_CONFIG_MATCHER requires two digits.
         */
        private const val IOS_WALLPAPER_CONFIG =
            "Library/Application Support/PRBPosterExtensionDataStore/__/Extensions/%%/configurations/%s/providerInfo.plist"
        /**
         * Accepts only providerInfo.plist paths under a two-digit store folder. Group 1 is the
         * configuration folder with its trailing slash, group 2 the part after "Extensions"
         * (starting with "/"), and group 3 the configuration id made of word characters and
         * dashes. A path that does not match makes parseConfiguration return null.
         */
        val WALLPAPER_CONFIG_MATCHER =
            Pattern.compile("^(Library/Application Support/PRBPosterExtensionDataStore/[0-9]{2}/Extensions([/\\w.]+)/configurations/([\\w-]+)/)providerInfo\\.plist\$")

        /**
         * Each entry is formatted with group 1 of the matcher, so "%s" becomes the folder ending
         * in "/" and "%%" becomes a single "%". This gives two places to look for
         * ConfigurationModel.plist: directly in a version folder, or in its contents subfolder.
         */
        private val CONFIG_MODEL_PATTERNS = arrayOf(
            "%sversions/%%/ConfigurationModel.plist",
            "%sversions/%%/contents/ConfigurationModel.plist"
        )

        /**
         * The photos poster provider configuration plist, each poster uses its own configuration plist
         */
        private const val IOS_HOME_WALLPAPER_CONFIG =
            "Library/Application Support/PRBPosterExtensionDataStore/__/Extensions/com.apple.PhotosUIPrivate.PhotosPosterProvider/configurations/%/providerInfo.plist"
        /**
         * Formatted the same way as CONFIG_MODEL_PATTERNS, these look for the home-screen
         * supplement plist with or without a versions level. parseConfiguration uses a found
         * record only if its file name equals IOS_HOME_SCREEN_CONFIG_PLIST.
         */
        private val HOME_CONFIG_PATTERNS = arrayOf(
            "%sversions/%%/supplements/%%/com.apple.posterkit.provider.supplementURL.homescreenConfiguration.plist",
            "%ssupplements/%%/com.apple.posterkit.provider.supplementURL.homescreenConfiguration.plist"
        )
        /**
         * Compared with the file name of each record found in parseConfiguration, to tell the
         * home-screen supplement apart from ConfigurationModel.plist.
         */
        const val IOS_HOME_SCREEN_CONFIG_PLIST = "com.apple.posterkit.provider.supplementURL.homescreenConfiguration.plist"

        /**
         * The external files folder name storing the restored home wallpaper image
         */
        private const val IOS_HOME_WALLPAPER_ROOT_PATH = "ios_home_wallpaper"

        /**
         * The external files folder name storing the restored lock wallpaper image
         */
        private const val IOS_LOCK_WALLPAPER_ROOT_PATH = "ios_lock_wallpaper"

        /**
         * Get ios wallpaper file local path
         */
        private fun getWallpaperFilePath(
            domain: String,
            relativePath: String
        ): File {
            // Joins the extraction root, the manifest domain and the backup-relative path. For
            // example, the PosterBoard domain and "Library/x.plist" become
            // "<root>/AppDomain-com.apple.PosterBoard/Library/x.plist". The file may be absent, so
            // callers check exists() first.
            return File(Paths.get(CableConstant.getBaseExtractDirectory(), domain, relativePath).toString())
        }
    }

    private val manifestDBParser = ManifestDBParser(app)
    /**
     * Written only by restoreWallpaperV16 and read by the isNeed*, isMultiLockScreen and set*
     * helpers, so those helpers see data only after that method has run.
     */
    private var mSelectPosterWallpaperInfo: PosterWallpaperInfo? = null     // select current wallpaper
    /**
     * Set only when the selected poster is a HOME_POSTER. In that case it supplies the home image
     * in place of the selected poster's own data.
     */
    private var mAssociateWallpaperInfo: PosterWallpaperInfo? = null    // associate alternative poster wallpaper

    /**
     * The report count is the number of sides applied (0, 1 or 2), and fileSize is the sum of the
     * written JPEG sizes. If no selected id, no config record or no parsable configuration is
     * found, getEmptyReport() is returned before anything is written.
     */
    fun restoreWallpaperV16(): IosReportBean {
        DMLog.i(TAG, "restoreWallpaperV16 start to restore IOS wallpaper")

        // The database answer wins. The plist is read only when the database yields "", for
        // example when its record or file is missing or no row matches.
        val selectedPosterUUID = getSelectedPosterUUID().ifEmpty { getSelectedConfigurationIdentifier() }
        if (selectedPosterUUID.isEmpty()) {
            DMLog.e(TAG, "restoreWallpaperV16 no select poster uuid")
            return getEmptyReport()
        }

        // Looks up the manifest record for the selected poster's providerInfo.plist. The "%" left
        // in the formatted path stands for the extension folder, which is not yet known here.
        val configRecord = manifestDBParser.getPosterBoardRecord(IOS_WALLPAPER_CONFIG.format(selectedPosterUUID))
        if (configRecord == null) {
            DMLog.w(TAG, "restoreWallpaperV16 no poster board record")
            return getEmptyReport()
        }

        DMLog.d(TAG, "restoreWallpaperV16 **************** start to get select wallpaper config info")
        // Kept in the field as well because restoreHomeWallpaper and restoreLockWallpaper read it
        // from there, not from a parameter.
        mSelectPosterWallpaperInfo = parseConfiguration(configRecord.relativePath)
        val selectWallpaperInfo = mSelectPosterWallpaperInfo
        if (selectWallpaperInfo == null) {
            DMLog.e(TAG, "restoreWallpaperV16 can not parse select wallpaper config and image")
            return getEmptyReport()
        }
        DMLog.i(TAG, "restoreWallpaperV16 **************** select wallpaper info: $selectWallpaperInfo")

        // A HOME_POSTER configuration may come back without image data. The home image is then
        // taken from the photos poster whose associated UUID points at this one.
        if (selectWallpaperInfo.wallpaperType == HOME_POSTER) {
            // Dashes are removed because the associated UUID is compared as plain hex text; for
            // example, "12AB-34CD" becomes "12AB34CD".
            val formatPosterUUID = selectedPosterUUID.replace("-", "")
            DMLog.d(TAG, "restoreWallpaperV16 **************** start to get associate wallpaper config info")
            mAssociateWallpaperInfo = getAssociateWallpaperInfo(formatPosterUUID)
            if (mAssociateWallpaperInfo != null) {
                DMLog.i(TAG, "restoreWallpaperV16 **************** associate wallpaper info: $mAssociateWallpaperInfo")
            }
        }
        val bean = IosReportBean()
        // Home is done before lock. Each step returns -1 when skipped or failed, and only a
        // positive size is counted, so an empty written file also counts as a failure.
        val sizeHome = restoreHomeWallpaper()
        if (sizeHome > 0L) {
            // fileSize is assigned rather than added here because home is the first possible
            // contribution; the lock step adds to it.
            bean.count++
            bean.fileSize = sizeHome
        }
        val sizeLock = restoreLockWallpaper()
        if (sizeLock > 0) {
            bean.count++
            bean.fileSize += sizeLock
        }
        return bean
    }

    /**
     * Returns the written image size, or -1 when isNeedRestoreHome rejects the current poster data
     * or the save fails.
     */
    private fun restoreHomeWallpaper(): Long {
        if (!isNeedRestoreHome()) {
            DMLog.w(TAG, "restoreHomeWallpaper not need restore home wallpaper")
            return -1L
        }
        // getExternalFilesDir can return null when external storage is unavailable;
        // setHomeWallpaper then returns -1.
        val destFolder = app.getExternalFilesDir(IOS_HOME_WALLPAPER_ROOT_PATH)
        return setHomeWallpaper(destFolder)
    }

    private fun restoreLockWallpaper(): Long {
        if (!isNeedRestoreLock()) {
            DMLog.w(TAG, "restoreLockWallpaper not need restore lock wallpaper")
            return -1L
        }
        val destFolder = app.getExternalFilesDir(IOS_LOCK_WALLPAPER_ROOT_PATH)
        return setLockWallpaper(destFolder)
    }

    /**
     * Fallback source for the selected id. It reads the string stored under
     * selectedConfigurationIdentifier in the plist's root dictionary. A missing record or file, a
     * non-dictionary root, a non-string, null or empty value, or any parse exception gives "".
     */
    fun getSelectedConfigurationIdentifier(): String {
        val configIdRecord = manifestDBParser.getPosterBoardRecord(IOS_SELECT_CONFIG_ID_PATH)
        if (configIdRecord == null) {
            DMLog.w(TAG, "getSelectedConfigurationIdentifier no select config id file")
            return ""
        }
        val file = getWallpaperFilePath(configIdRecord.domain, configIdRecord.relativePath)
        DMLog.i(TAG, "getSelectedConfigurationIdentifier select config id plist file: ${file.absolutePath}")
        if (!file.exists()) {
            DMLog.w(TAG, "getSelectedConfigurationIdentifier select config id plist is not exist")
            return ""
        }
        var identifier = ""
        try {
            val rootDict = PropertyListParser.parse(file)
            if (rootDict !is NSDictionary) {
                DMLog.e(TAG, "getSelectedConfigurationIdentifier invalid select config id plist file")
                return ""
            }
            val idObj = rootDict["selectedConfigurationIdentifier"]
            if (idObj !is NSString) {
                DMLog.w(TAG, "getSelectedConfigurationIdentifier no select config id data in plist file")
                return ""
            }
            if (idObj.content == null || idObj.content.isEmpty()) {
                DMLog.w(TAG, "getSelectedConfigurationIdentifier no select config id data in plist file")
                return ""
            }
            identifier = idObj.content
        } catch (e: Exception) {
            DMLog.e(TAG, "getSelectedConfigurationIdentifier get select config id exception: ${e.message}")
        }
        DMLog.i(TAG, "getSelectedConfigurationIdentifier select config id: $identifier")
        return identifier
    }

    /**
     * Opens the extracted PosterBoard SQLite file and returns the posterUUID of the first row that
     * matches the lock-screen selection filter. It returns "" when the record or file is missing,
     * the database cannot be opened, no row matches, or the query throws.
     */
    fun getSelectedPosterUUID(): String {
        val posterUUIDRecord = manifestDBParser.getPosterBoardRecord(IOS_SELECT_POSTER_UUID_PATH)
        if (posterUUIDRecord == null) {
            DMLog.w(TAG, "getSelectedPosterUUID no poster board record")
            return ""
        }
        val file = getWallpaperFilePath(posterUUIDRecord.domain, posterUUIDRecord.relativePath)
        DMLog.i(TAG, "getSelectedPosterUUID select poster uuid file: ${file.absolutePath}")
        if (!file.exists()) {
            DMLog.w(TAG, "getSelectedPosterUUID select poster uuid is not exist")
            return ""
        }
        val sqLiteDatabase = try {
            app.openOrCreateDatabase(file.canonicalPath, 0, null)
        } catch (e: Exception) {
            DMLog.e(TAG, "getSelectedPosterUUID open poster uuid db exception: ${e.message}")
            return ""
        }
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen) {
            DMLog.e(TAG, "getSelectedPosterUUID sqLiteDatabase is null or not open")
            return ""
        }
        var posterUUID = ""
        // query select wallpaper poster uuid
        var cursor: Cursor? = null
        try {
            // Only the posterUUID column is requested. The filter holds fixed constants, so no
            // selection arguments are passed.
            cursor = sqLiteDatabase.query(
                PBF_POSTER_TABLE_NAME,
                arrayOf(KEY_POSTER_UUID),
                "${KEY_ROLE_ID} == '$ROLE_ID_WALLPAPER' AND " +
                        "$KEY_ATTRIBUTE_IDENTIFIER == '$SELECT_ATTR_IDENTIFIER' AND " +
                        "$KEY_ATTRIBUTE_PAYLOAD == ${ATTRIBUTE_PAYLOAD_FLAG}",
                null,
                null,
                null,
                null,
                null
            )
            // On a new cursor, moveToNext moves to the first row, so if several rows qualify only
            // the first one is used.
            if (cursor != null && cursor.moveToNext()) {
                posterUUID = cursor.getString(0)
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "getSelectedPosterUUID get select poster uuid exception: ${e.message}")
        } finally {
            // Closed on every path, including after a query exception, because it sits in finally.
            cursor?.close()
        }
        DMLog.i(TAG, "getSelectedPosterUUID select poster uuid: $posterUUID")
        return posterUUID
    }

    /**
     * Given a providerInfo.plist path, takes its configuration folder from the regex and asks the
     * manifest for ConfigurationModel.plist and the home-screen supplement there. The wallpaper
     * type comes from the supplement and the image data from the model. It returns null when the
     * path does not match, no records exist, image data is missing (except for HOME_POSTER), or
     * anything throws.
     */
    private fun parseConfiguration(relativePath: String): PosterWallpaperInfo? {
        try {
            DMLog.i(TAG, "parseConfiguration wallpaper config plist path: $relativePath")
            val matcher = WALLPAPER_CONFIG_MATCHER.matcher(relativePath)
            if (!matcher.matches()) {
                DMLog.w(TAG, "parseConfiguration no match path: $relativePath")
                return null
            }
            val wallpaperConfigDir = matcher.group(1)
            // File drops the trailing slash, so two parent steps lead to the extension folder. For
            // example, ".../Extensions/com.apple.X/configurations/ID/" yields "com.apple.X".
            val wallpaperAppName = File(matcher.group(1)).parentFile?.parentFile?.name
            val wallpaperGroupName = matcher.group(3)
            DMLog.d(
                TAG,
                "parseConfiguration wallpaper configuration: wallpaperConfigDir: $wallpaperConfigDir; " +
                        "wallpaperAppName: $wallpaperAppName; wallpaperGroupName: $wallpaperGroupName"
            )

            val configFileList = mutableListOf<ManifestDbSelectArg>()

            for (pattern in CONFIG_MODEL_PATTERNS) {
                // For example, a folder "P/configurations/ID/" gives
                // "P/configurations/ID/versions/%/ConfigurationModel.plist".
                val uri = pattern.format(wallpaperConfigDir)
                configFileList.add(ManifestDbSelectArg(IOS_WALLPAPER_DOMAIN, uri, true))
            }

            for (pattern in HOME_CONFIG_PATTERNS) {
                val uri = pattern.format(wallpaperConfigDir)
                configFileList.add(ManifestDbSelectArg(IOS_WALLPAPER_DOMAIN, uri, true))
            }

            val dataList = manifestDBParser.getRecords(configFileList, 1)
            if (dataList.isEmpty()) {
                DMLog.w(TAG, "parseConfiguration no wallpaper configuration data")
                return null
            }
            var configPlistFile: File? = null
            var homeScreenConfigPlistFile: File? = null
            // Records are matched by file name alone. If several share a name, the last one in
            // dataList is kept.
            for (data in dataList) {
                DMLog.d(TAG, "parseConfiguration find wallpaper config file: ${data.relativePath}")
                val name = File(data.relativePath).name
                when (name) {
                    IOS_CONFIGURATION_MODEL_PLIST -> {
                        configPlistFile = getWallpaperFilePath(data.domain, data.relativePath)
                        DMLog.d(TAG, "parseConfiguration configuration plist file: ${configPlistFile.absolutePath}")
                    }
                    IOS_HOME_SCREEN_CONFIG_PLIST -> {
                        homeScreenConfigPlistFile = getWallpaperFilePath(data.domain, data.relativePath)
                        DMLog.d(TAG, "parseConfiguration home screen configuration plist file: ${homeScreenConfigPlistFile.absolutePath}")
                    }
                }
            }
            // The supplement file is passed even when none was found, and the type comes only from
            // that file.
            val wallpaperType = PosterWallpaperUtils.getWallpaperType(homeScreenConfigPlistFile)
            val posterWallpaperData = parsePhotosContentData(configPlistFile)
            if (posterWallpaperData == null) {
                // Returning HOME_POSTER info without data still lets restoreWallpaperV16 look up
                // the associated poster. The home image then depends on mAssociateWallpaperInfo,
                // while setLockWallpaper finds no image and returns -1.
                if (wallpaperType == HOME_POSTER) {
                    DMLog.w(TAG, "parseConfiguration ConfigurationModel missing, but HOME_POSTER -> will try associate provider later")
                    return PosterWallpaperInfo(wallpaperAppName ?: "", wallpaperType, null)
                }
                DMLog.w(TAG, "parseConfiguration missing posterWallpaperData")
                return null
            }
            return PosterWallpaperInfo(wallpaperAppName ?: "", wallpaperType, posterWallpaperData)
        } catch (e: Exception) {
            DMLog.e(TAG, "parseConfiguration exception: ${e.message}")
            return null
        }
    }

    /**
     * Reads root.configurationType and root.media from ConfigurationModel.plist. For each media
     * entry it finds the segmentation contents.plist, the image file and the layer-stack
     * Contents.json, then lets PosterWallpaperUtils build one PosterWallpaperImage from them. It
     * returns null for a missing file, a missing "root" or an empty result.
     */
    private fun parsePhotosContentData(configPlistFile: File?): PosterWallpaperData? {
        if (configPlistFile == null || !configPlistFile.exists()) {
            DMLog.w(TAG, "parsePhotosContentData wallpaper configuration plist file: $IOS_CONFIGURATION_MODEL_PLIST is not exist")
            return null
        }

        try {
            DMLog.i(TAG, "parsePhotosContentData configPlistFile: ${configPlistFile.absolutePath}")
            // If the top level is not a dictionary, the cast throws, which the catch below turns
            // into null.
            val rootOriginal = PlistParser.parseDictionary(PropertyListParser.parse(configPlistFile) as NSDictionary)
            val root = rootOriginal["root"] as? Map<*, *>
            if (root == null) {
                DMLog.e(TAG, "parsePhotosContentData invalid config plist file")
                return null
            }

            // A missing or non-Int configurationType becomes -1, and that value is still passed to
            // WallpaperDisplayType.valueOf.
            val configType = root["configurationType"] as? Int ?: -1
            val mediaArr = root["media"] as? List<*> ?: emptyList<Any>()

            val wallpaperImageList = mutableListOf<PosterWallpaperImage>()
            // Keeps everything up to the file name, including the trailing separator. For example,
            // "/x/versions/3/contents/ConfigurationModel.plist" gives "/x/versions/3/contents/".
            val wallpaperBasePath = configPlistFile.absolutePath.substring(
                0,
                configPlistFile.absolutePath.lastIndexOf(IOS_CONFIGURATION_MODEL_PLIST)
            )
            // media may also sit beside the "contents" folder
            val baseDir = File(wallpaperBasePath)
            // For the example above, the File name is "contents", so the fallback becomes
            // "/x/versions/3". A folder with any other name uses the same path twice.
            val fallbackBase = if (baseDir.name == "contents") {
                baseDir.parentFile?.path ?: wallpaperBasePath
            } else {
                wallpaperBasePath
            }

            for (itemObj in mediaArr) {
                val itemDict = itemObj as? Map<*, *> ?: continue
                val subpath = itemDict["subpath"] as? String
                if (subpath.isNullOrEmpty()) continue

                // The folder beside the model file is tried first and the parent of "contents"
                // second.
                val candidateDirs = listOf(
                    File(wallpaperBasePath, subpath),
                    File(fallbackBase, subpath)
                )

                var usedDir: File? = null
                var usedContentConfig: File? = null
                // The first candidate whose contents.plist exists wins. That folder is also used
                // for the image and Contents.json, so all three come from the same place.
                for (dir in candidateDirs) {
                    val content = File(dir, "input.segmentation/asset.resource/contents.plist")
                    DMLog.d(TAG, "probe content config: ${content.absolutePath}")
                    if (content.exists()) {
                        usedDir = dir
                        usedContentConfig = content
                        break
                    }
                }
                if (usedDir == null || usedContentConfig == null) {
                    DMLog.w(TAG, "parsePhotosContentData content config plist file not exist (tried contents & non-contents)")
                    continue
                }

                val imageConfig = PlistParser.parseDictionary(
                    PropertyListParser.parse(usedContentConfig) as NSDictionary
                )
                // imageFile is preferred and proxyImage is used only when imageFile is absent or
                // empty. An entry with neither is skipped.
                var wallpaperImageFileName = imageConfig["imageFile"] as? String ?: ""
                if (wallpaperImageFileName.isEmpty()) {
                    wallpaperImageFileName = imageConfig["proxyImage"] as? String ?: ""
                }
                if (wallpaperImageFileName.isEmpty()) {
                    DMLog.w(TAG, "parsePhotosContentData no imageFile/proxyImage in content config")
                    continue
                }

                val wallpaperImageFile = File(usedDir, "input.segmentation/asset.resource/$wallpaperImageFileName")
                val wallpaperImageContentJsonFile = File(usedDir, "output.layerStack/Contents.json")

                DMLog.d(TAG, "parsePhotosContentData wallpaper image file name: $wallpaperImageFileName")
                DMLog.d(TAG, "parsePhotosContentData wallpaper image file path: ${wallpaperImageFile.absolutePath}")
                DMLog.d(TAG, "parsePhotosContentData wallpaper content json path: ${wallpaperImageContentJsonFile.absolutePath}")

                val wallpaperImageData = PosterWallpaperUtils.parseWallpaperImageInfo(
                    wallpaperImageFileName,
                    wallpaperImageFile,
                    wallpaperImageContentJsonFile
                )
                // A media entry that fails any check or parses to null is skipped without dropping
                // the others.
                if (wallpaperImageData != null) wallpaperImageList.add(wallpaperImageData)
            }

            // An empty list gives null, so the caller treats the configuration as having no image
            // data.
            return if (wallpaperImageList.isNotEmpty()) {
                PosterWallpaperData(
                    WallpaperDisplayType.valueOf(configType),
                    wallpaperImageList
                )
            } else null
        } catch (e: Exception) {
            DMLog.e(TAG, "parsePhotosContentData parse config plist file: ${configPlistFile.absolutePath} exception: ${e.message}")
            return null
        }
    }

    /**
     * Lists every photos-provider providerInfo.plist through IOS_HOME_WALLPAPER_CONFIG, a fixed
     * path with "%" in place of the configuration id that is used without format. It checks each
     * file against the given dashless UUID. If several match, the last one in dataList wins; if
     * none match, the result is null.
     */
    private fun getAssociateWallpaperInfo(formatSelectedPosterUUID: String): PosterWallpaperInfo? {
        var associateWallpaperInfo: PosterWallpaperInfo? = null

        // Library/Application Support/PRBPosterExtensionDataStore/__/Extensions/com.apple.PhotosUIPrivate.PhotosPosterProvider/configurations/%/providerInfo.plist
        // get ios home wallpaper and lock wallpaper config plist file
        val dataList = manifestDBParser.getRecords(
            arrayListOf(ManifestDbSelectArg(IOS_WALLPAPER_DOMAIN, IOS_HOME_WALLPAPER_CONFIG)),
            1
        )
        if (dataList.isEmpty()) {
            DMLog.w(TAG, "getAssociateWallpaperInfo can not get IOS home wallpaper config file")
            return null
        }
        for (data in dataList) {
            val localPath = getWallpaperFilePath(data.domain, data.relativePath)
            val info = getAssociateWallpaperInfo(localPath, data.relativePath, formatSelectedPosterUUID)
            if (info != null) associateWallpaperInfo = info
        }

        return associateWallpaperInfo
    }

    /**
     * Reads one provider plist and, when its associated poster UUID equals the selected one,
     * parses that provider's own configuration. Any missing key, failed cast or decode error gives
     * null.
     */
    private fun getAssociateWallpaperInfo(
        plistConfigFile: File,
        relativePath: String,
        formatSelectedPosterUUID: String
    ): PosterWallpaperInfo? {
        DMLog.i(TAG, "getAssociateWallpaperInfo associate wallpaper config plist file: ${plistConfigFile.absolutePath}")
        if (!plistConfigFile.exists()) {
            DMLog.w(TAG, "getAssociateWallpaperInfo associate wallpaper config plist file is not exist")
            return null
        }

        try {
            val rootOriginal = PlistParser.parseDictionary(PropertyListParser.parse(plistConfigFile) as NSDictionary)
            val root: Map<*, *>? = rootOriginal["root"] as? Map<*, *>
            if (root == null) {
                DMLog.w(TAG, "getAssociateWallpaperInfo invalid associate wallpaper config plist file")
                return null
            }
            // The UUID is stored as root → kConfigurationAssociatedPosterUUIDKey → NS.uuidbytes,
            // with the bytes held as Base64 text.
            val keyUUIDBytes = root["kConfigurationAssociatedPosterUUIDKey"] as? Map<*, *>
            if (keyUUIDBytes == null) {
                DMLog.w(TAG, "getAssociateWallpaperInfo not find key: kConfigurationAssociatedPosterUUIDKey")
                return null
            }
            val posterUUIDBase64Str = keyUUIDBytes["NS.uuidbytes"] as? String
            if (posterUUIDBase64Str == null) {
                DMLog.w(TAG, "getAssociateWallpaperInfo not find the value of key: kConfigurationAssociatedPosterUUIDKey")
                return null
            }
            // The decoded bytes are turned into hex text by HexUtils and compared with
            // equals(ignoreCase = true), so letter case does not affect the match with the
            // dashless selected UUID.
            val bytes = android.util.Base64.decode(posterUUIDBase64Str.toByteArray(), android.util.Base64.DEFAULT)
            val posterUUID = HexUtils.byte2HexString(bytes)
            DMLog.d(TAG, "getAssociateWallpaperInfo get selected poster uuid from kConfigurationAssociatedPosterUUIDKey: $posterUUID")
            if (formatSelectedPosterUUID.equals(posterUUID, true)) {
                // relativePath is this provider's providerInfo.plist, so it must also match
                // WALLPAPER_CONFIG_MATCHER, or the result is null.
                return parseConfiguration(relativePath)
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "getAssociateWallpaperInfo exception: ${e.message}")
        }
        return null
    }

    /**
     * Returns false when nothing was parsed.
     */
    private fun isNeedRestoreHome(): Boolean {
        val wallpaperInfo = mSelectPosterWallpaperInfo
        if (wallpaperInfo == null) {
            return false
        }
        // A lock poster supplies its own image for home too. It qualifies only when its image type
        // is PHOTOS and its display type is SINGLE, so SHUFFLE or missing data gives false.
        if (wallpaperInfo.wallpaperType == LOCK_POSTER) {
            // current just support photos
            return wallpaperInfo.wallpaperImageType == PHOTOS &&
                // current just support single wallpaper
                wallpaperInfo.wallpaperData?.wallpaperDisplayType == SINGLE
        }

        // A home poster qualifies only through the associated photos poster, with the same PHOTOS
        // and SINGLE rules.
        if (wallpaperInfo.wallpaperType == HOME_POSTER) {
            val homeWallpaperInfo = mAssociateWallpaperInfo
            if (homeWallpaperInfo == null) {
                return false
            }
            return homeWallpaperInfo.wallpaperImageType == PHOTOS &&
                // current just support single wallpaper
                homeWallpaperInfo.wallpaperData?.wallpaperDisplayType == SINGLE
        }
        return false
    }

    /**
     * True only when the selected poster's display type is SHUFFLE; it is false when there is no
     * info or no data.
     */
    private fun isMultiLockScreen(): Boolean {
        val wallpaperInfo = mSelectPosterWallpaperInfo
        if (wallpaperInfo != null) {
            return when (wallpaperInfo.wallpaperData?.wallpaperDisplayType) {
                SHUFFLE -> true
                else -> false
            }
        }
        return false
    }

    /**
     * Only the image type is checked, not the display type, so a SHUFFLE lock poster still goes on
     * and setLockWallpaper uses its first image.
     */
    private fun isNeedRestoreLock(): Boolean {
        val wallpaperInfo = mSelectPosterWallpaperInfo
        if (wallpaperInfo != null) {
            return wallpaperInfo.wallpaperImageType == PHOTOS
        }
        return false
    }

    /**
     * Picks the home image, crops and saves it into destFolder, applies it with FLAG_SYSTEM, and
     * returns the saved file's size. It returns -1 for a null folder, a missing image, a failed
     * crop, a failed setWallpaper or any exception.
     */
    private fun setHomeWallpaper(destFolder: File?): Long {
        if (destFolder == null) {
            DMLog.d(TAG, "setHomeWallpaper destFolder is null")
            return -1L
        }
        try {
            // A plain file with the folder's name would block mkdirs, so it is removed first.
            if (destFolder.isFile) {
                destFolder.delete()
            }
            destFolder.mkdirs()

            // Not null here because restoreHomeWallpaper calls this only after isNeedRestoreHome,
            // which returns false for null.
            val selectWallpaper = mSelectPosterWallpaperInfo!!
            // HOME_POSTER takes the first image of the associated poster, and LOCK_POSTER reuses
            // the selected poster's first image.
            val wallpaperImageData: PosterWallpaperImage? = when (selectWallpaper.wallpaperType) {
                HOME_POSTER -> {
                    // get alternate wallpaper info
                    mAssociateWallpaperInfo?.wallpaperData?.wallpaperImageList?.getOrNull(0)
                }

                LOCK_POSTER -> {
                    // get select wallpaper info
                    selectWallpaper.wallpaperData?.wallpaperImageList?.getOrNull(0)
                }

                else -> {
                    DMLog.w(TAG, "setHomeWallpaper not support wallpaper type: ${selectWallpaper.wallpaperType}")
                    null
                }
            }

            if (wallpaperImageData == null || wallpaperImageData.file == null) {
                DMLog.e(TAG, "setHomeWallpaper wallpaper image file is not exist")
                return -1L
            }
            if (!wallpaperImageData.file.exists()) {
                DMLog.e(TAG, "setHomeWallpaper wallpaper image file is not exist")
                return -1L
            }
            // The JPEG is written as destFolder/name, and that same path is then handed to
            // setWallpaper.
            if (!cropAndMoveWallpaper(wallpaperImageData, destFolder)) {
                DMLog.e(TAG, "setHomeWallpaper get cropped image failed")
                return -1L
            }
            val commandFile = Paths.get(destFolder.absolutePath, wallpaperImageData.name).toString()
            val headers = setWallpaper(commandFile, WallpaperManager.FLAG_SYSTEM)
            if (!headers) {
                return -1L
            }
            // The size returned is that of the re-encoded JPEG, not of the backup image.
            return File(Paths.get(destFolder.absolutePath, wallpaperImageData.name).toString()).length()
        } catch (e: Exception) {
            DMLog.e(TAG, "setHomeWallpaper exception: ${e.message}")
            return -1L
        }
    }

    /**
     * Works like setHomeWallpaper but applies the image with FLAG_LOCK.
     */
    private fun setLockWallpaper(destFolder: File?): Long {
        if (destFolder == null) {
            DMLog.d(TAG, "setLockWallpaper destFolder is null")
            return -1L
        }
        try {
            if (destFolder.isFile) {
                destFolder.delete()
            }
            destFolder.mkdirs()

            // Always the selected poster's first image, even for a HOME_POSTER, which may have no
            // data and then returns -1.
            val wallpaperImageData = mSelectPosterWallpaperInfo?.wallpaperData?.wallpaperImageList?.getOrNull(0)
            if (wallpaperImageData == null || wallpaperImageData.file == null) {
                DMLog.e(TAG, "setLockWallpaper wallpaper image file is not exist")
                return -1L
            }
            if (!wallpaperImageData.file.exists()) {
                DMLog.e(TAG, "setLockWallpaper wallpaper image file is not exist")
                return -1L
            }
            if (!cropAndMoveWallpaper(wallpaperImageData, destFolder)) {
                DMLog.e(TAG, "setLockWallpaper get cropped image failed")
                return -1L
            }
            val commandFile = Paths.get(destFolder.absolutePath, wallpaperImageData.name).toString()
            val success = setWallpaper(commandFile, WallpaperManager.FLAG_LOCK)
            if (!success) {
                return -1L
            }
            return File(Paths.get(destFolder.absolutePath, wallpaperImageData.name).toString()).length()
        } catch (e: Exception) {
            DMLog.e(TAG, "setLockWallpaper exception: ${e.message}")
            return -1L
        }
    }

    /**
     * Decodes the backup image, undoes its EXIF orientation, crops it to the stored rectangle, and
     * writes it to destFolder as a JPEG named after the image. It returns true only when the file
     * was written; a null bitmap, a failed write or any exception gives false.
     */
    fun cropAndMoveWallpaper(wallpaperImageData: PosterWallpaperImage, destFolder: File): Boolean {
        DMLog.i(TAG, "cropAndMoveWallpaper wallpaper image path: ${wallpaperImageData.file!!.absolutePath}")

        var out: ByteArrayOutputStream? = null
        try {
            // handle the wallpaper orientation
            val wpImageAttr = ExifInterface(wallpaperImageData.file.absolutePath)
            val wpImageOrientation = wpImageAttr.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
            DMLog.d(TAG, "cropAndMoveWallpaper wallpaper image orientation: $wpImageOrientation")

            val bitmap: Bitmap?
            // handle wallpaper image special orientation
            if (wpImageOrientation == ExifInterface.ORIENTATION_UNDEFINED ||
                wpImageOrientation == ExifInterface.ORIENTATION_NORMAL
            ) {
                bitmap = BitmapFactory.decodeFile(wallpaperImageData.file.absolutePath)
            } else {
                val tempBitmap = BitmapFactory.decodeFile(wallpaperImageData.file.absolutePath)
                // createBitmap recycles tempBitmap, so only the returned bitmap may be used from
                // here on.
                bitmap = createBitmap(tempBitmap, wpImageOrientation)

                if (bitmap == null) {
                    DMLog.e(TAG, "cropAndMoveWallpaper rotate bitmap file for ${wallpaperImageData.name}")
                    return false
                }
            }

            if (bitmap == null) {
                DMLog.e(TAG, "cropAndMoveWallpaper load bitmap is null")
                return false
            }

            // crop check
            var x = wallpaperImageData.mCropLeft
            var y = wallpaperImageData.mCropTop
            var w = wallpaperImageData.mCropRight - wallpaperImageData.mCropLeft
            var h = wallpaperImageData.mCropBottom - wallpaperImageData.mCropTop
            val bw = bitmap.width
            val bh = bitmap.height
            // The clamp runs only when the origin lies within the bitmap. For example, bw 1000, x
            // 900 and w 300 give w = 100, and a negative x becomes 0. Rectangles that this does
            // not fix make Bitmap.createBitmap throw, which the catch turns into false.
            if (x <= bw && y <= bh) {
                x = Math.max(x, 0)
                y = Math.max(y, 0)
                if (bw < x + w) w = bw - x
                if (bh < y + h) h = bh - y
            }

            val croppedBitmap = Bitmap.createBitmap(bitmap, x, y, w, h)
            out = ByteArrayOutputStream()
            // Always encoded as JPEG at quality 100 and saved under the image's own name, whatever
            // extension that name has.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            val destFile = File(destFolder, wallpaperImageData.name)
            val fileResult = FileUtils.makeFile(destFile, out.toByteArray())
            if (!fileResult) {
                DMLog.e(TAG, "cropAndMoveWallpaper save wallpaper image to path: ${destFile.absolutePath} failed")
                // Both bitmaps are recycled on success and on write failure. On an exception they
                // are not recycled here.
                bitmap.recycle()
                croppedBitmap.recycle()
                return false
            }
            bitmap.recycle()
            croppedBitmap.recycle()
            return true
        } catch (e: Exception) {
            DMLog.e(TAG, "cropAndMoveWallpaper exception: ${e.message}")
            return false
        } finally {
            out?.closeQuietly()
        }
    }

    /**
     * Builds a matrix that undoes the EXIF orientation and redraws the whole bitmap through it
     * with filtering; for example, ROTATE_90 turns a 4000x3000 image into 3000x4000. src is
     * recycled in finally even if drawing fails, so the caller must not use it again. It returns
     * null on failure.
     */
    private fun createBitmap(src: Bitmap, orientation: Int): Bitmap? {
        var bitmap: Bitmap? = null
        val m = Matrix()

        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> m.setRotate(180f)
            // A 180° rotation followed by a horizontal mirror gives a vertical flip.
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                m.setRotate(180f)
                m.postScale(-1f, 1f)
            }

            // Rotating 90° and then mirroring reflects the image across its main diagonal.
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                m.setRotate(90f)
                m.postScale(-1f, 1f)
            }

            ExifInterface.ORIENTATION_ROTATE_90 -> m.setRotate(90f)
            // Rotating -90° and then mirroring reflects the image across its other diagonal.
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                m.setRotate(-90f)
                m.postScale(-1f, 1f)
            }

            ExifInterface.ORIENTATION_ROTATE_270 -> m.setRotate(-90f)
            else -> {}
        }

        try {
            bitmap = Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
        } catch (e: Exception) {
            DMLog.e(TAG, "createBitmap exception: ${e.message}")
        } finally {
            src.recycle()
        }
        return bitmap
    }
}
