/*
 * Captures device settings into a local Room settings database and staged files on the sending
 * side, then applies them on the receiving side. On capture, getSettingsConfigurationFile records
 * each setting as a SettingsItem row and passes every file to be transferred to the caller's
 * callback as (name, absolute path, length in bytes). Data moves in two ways: launcher data goes
 * in chunks through a content provider call protocol, and PKB data goes through
 * AppDataRepository's backup and restore flows. On apply, applySettings, applyLauncherFiles,
 * applyWallpaper and restorePKBData read those rows back, push the values into system services,
 * and record isApplied and an ErrorType for each row. Staged launcher and wallpaper files sit in a
 * MigrationData folder under the app's data directory. UniversalApp.MUTEX is held around the PKB
 * backup and the launcher apply.
 */
package com.motorola.cn.migrate.brcore

import android.app.Application
import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.media.RingtoneManager
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.motorola.cn.migrate.brcore.settings.SettingsApplyPOJO
import com.motorola.cn.migrate.brcore.settings.SettingsDB
import com.motorola.cn.migrate.brcore.settings.SettingsDao
import com.motorola.cn.migrate.brcore.settings.SettingsItem
import com.motorola.cn.migrate.brcore.settings.SettingsSelectionPOJO
import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus
import com.motorola.cn.migrate.brcore.transport.bean.BackupRestoreInfo
import com.motorola.cn.migrate.brcore.transport.zip.BackupZip
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.DisplayDensityUtils
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.room.ErrorType
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.sync.withLock

/**
 * Every path, system service and the settings database come from the Application passed in.
 * Callers reach capture through getSettingsConfigurationFile and apply through applySettings,
 * applyWallpaper and applyLauncherFiles.
 */
class SysSettingsRepository(private val app: Application) {

    /**
     * Counts extra launcher reads in collectLauncher. Nothing shown resets it, so the
     * LAUNCHER_MAX_RETRY_TIMES budget of 3 is shared by every call on one instance.
     */
    private var launcherRetryTimes = 0
    var isUserCanceled = false

    /**
     * Links the name stored on each VOLUME row to its AudioManager stream. getAudioVolume records
     * one row per entry, and applyVolume looks the stream up again by row name with !!, so a row
     * name that is not a key here throws.
     */
    private val volumeMap = HashMap<String, Int>().apply {
        this[STREAM_RING] = AudioManager.STREAM_RING
        this[STREAM_ALARM] = AudioManager.STREAM_ALARM
        this[STREAM_NOTIFICATION] = AudioManager.STREAM_NOTIFICATION
        this[STREAM_VOICE_CALL] = AudioManager.STREAM_VOICE_CALL
        this[STREAM_SYSTEM] = AudioManager.STREAM_SYSTEM
        this[STREAM_MUSIC] = AudioManager.STREAM_MUSIC
    }

    /**
     * Links the name stored on each RINGTONE row to a RingtoneManager type. getRingtone records
     * one default per entry, and applyRingtone resolves the type by row name with !!.
     */
    private val ringtoneMap = HashMap<String, Int>().apply {
        this[TYPE_RINGTONE_NAME] = TYPE_RINGTONE
        this[TYPE_RINGTONE_2_NAME] = TYPE_RINGTONE_2
        this[TYPE_NOTIFICATION_NAME] = TYPE_NOTIFICATION
        this[TYPE_ALARM_NAME] = TYPE_ALARM
    }

    /**
     * Column order is part of the contract: IDX_DATA (0), IDX_DISPLAY_NAME (1) and IDX_SIZE (2)
     * index this projection in resolveRingtoneCursorInfo.
     */
    private val mediaProjection = arrayOf(
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.SIZE
    )

    /**
     * Staging folder for the launcher backup zip and the wallpaper PNGs. It is created with mkdir
     * only when missing. applyLauncherFiles reads the launcher file back from this same path.
     */
    private val migrationDataDir = File(app.dataDir, "MigrationData")
    private val appDataRepo = AppDataRepository(app)

    /**
     * The capture side inserts rows here. The apply side queries rows by category and writes their
     * apply state through SettingsApplyPOJO.
     */
    val settingsDb: SettingsDao = SettingsDB.getDatabase(app).settingsDao()

    /**
     * Reports files through fileCallback as (file name, absolute path, length). The settings
     * database is reported last, so it already holds every row inserted by the steps before it.
     */
    suspend fun getSettingsConfigurationFile(fileCallback: suspend (String, String, Long) -> Unit) {
        //get pkb and @pm@.zip
        if (CommonUtils.hasPermission("android.permission.BACKUP")) {
            // The PKB backup needs two things: the package is installed on this device, and both
            // shared-preference flags say the remote side has PKB and supports backup. The shared
            // mutex keeps it from running alongside other work that holds the same lock.
            UniversalApp.MUTEX.withLock {
                if (SystemUtils.isPackageInstalled(app, PKB_SERVICE) && isRemoteNeedPKB()) {
                    backupPKBData(fileCallback)
                } else {
                    DMLog.w(TAG, "PKB service not installed")
                }
            }
        } else {
            DMLog.e(TAG, "Device doesn't have permission to backup PKB data")
        }

        //get launcher settings file
        getLauncherFiles(fileCallback)

        //get ringtone settings file
        getRingtone(fileCallback)

        //get audio volume
        getAudioVolume()

        // get wallpaper file
        getWallpaperFile(fileCallback)

        // get font size
        getFontSize()

        // display size
        getDisplaySize()

        // get wifi ssid
        getWifiInfo()

        //get settings db file
        // also need to add -shm/-wal file
        val file = app.getDatabasePath("settings_db_file")
        // The -shm and -wal companions are sent too, because with SQLite write-ahead logging the
        // most recent rows can still sit in the -wal file. Sending only the main file could lose
        // them.
        fileCallback(file.name, file.absolutePath, file.length())
        // The companions are reported even when absent. File.length() returns 0 for a missing
        // file, so the callback then gets a size of 0.
        wrapFileCallback(file.absolutePath + "-shm", fileCallback)
        wrapFileCallback(file.absolutePath + "-wal", fileCallback)
    }

    /**
     * Both flags default to false. PKB is therefore skipped unless both values were stored as true
     * earlier.
     */
    private fun isRemoteNeedPKB() =
        CommonUtils.readSp("val_is_remote_has_pkb", false) &&
                CommonUtils.readSp("val_is_remote_support_backup", false)


    /**
     * Turns the callback-based startBackupNew into a Flow. Each BackupRestoreInfo is logged, and
     * only a successful backup event for the PKB package itself triggers packaging and sending its
     * files.
     */
    private suspend fun backupPKBData(fileCallback: suspend (String, String, Long) -> Unit) {
        callbackFlow<BackupRestoreInfo> {
            appDataRepo.startBackupNew(
                PKB_SERVICE
            ) { info -> trySend(info) }
            // startBackupNew returns once its own flow has ended (completed, failed or no
            // transport), so this flow ends with it.
            close()
            // callbackFlow requires awaitClose. Because close() has already run, it does not hold
            // the flow open, and events already sent are still delivered to collect.
            awaitClose { }
        }.collect {
            DMLog.d(TAG, "getPKBData result: ${it.packageName}, ${it.status}")
            // Other packages and any non-success statuses are only logged. A PKB success reported
            // more than once would package and report the files again.
            if (it.status == BackupRestoreStatus.BACKUP_APP_SUCCESS && it.packageName == PKB_SERVICE) {
                getPkbData(fileCallback)
            }
        }
    }

    /**
     * The channel is closed from inside the callback on the first status other than
     * RESTORE_APP_START, so collect ends right after that event. Until such an event arrives, this
     * call stays suspended. Without the backup permission it only logs.
     */
    suspend fun restorePKBData() {
        if (CommonUtils.hasPermission("android.permission.BACKUP")) {
            callbackFlow<BackupRestoreInfo> {
                appDataRepo.startRestoreNew(
                    PKB_SERVICE
                ) { info ->
                    trySend(info)
                    if (info.status != BackupRestoreStatus.RESTORE_APP_START) close()
                }
                // Keeps the callbackFlow open until the callback above closes the channel.
                awaitClose { }
            }.collect {
                DMLog.d(TAG, "restorePKBData result: ${it.packageName}, ${it.status}")
            }
        } else {
            DMLog.e(TAG, "Device doesn't have permission to restore PKB data")
        }
    }

    /**
     * Delegates to AppDataRepository. It affects the PKB flow started through appDataRepo.
     */
    fun cancelBackup() {
        appDataRepo.cancelBackup()
    }

    /**
     * Delegates to AppDataRepository, like cancelBackup.
     */
    fun cancelRestore() {
        appDataRepo.cancelRestore()
    }

    private suspend fun getPkbData(fileCallback: suspend (String, String, Long) -> Unit) {
        try {
            // Throws PackageManager.NameNotFoundException when the package is absent. The catch
            // below logs it, and no row or callback is produced.
            app.packageManager.getApplicationInfo(PKB_SERVICE, PackageManager.GET_META_DATA)
            val pkbData =
                File(
                    app.filesDir,
                    "migration_backup_restore/1/_full/$PKB_SERVICE"
                )
            // An empty or missing backup file produces no rows and no zip.
            if (pkbData.exists() && pkbData.length() > 0) {
                DMLog.d(TAG, "Get PKB data success")
                val pmData =
                    File(
                        app.filesDir,
                        "migration_backup_restore/1/_delta/@pm@"
                    )
                val pmDataZip =
                    File(
                        app.filesDir,
                        "migration_backup_restore/1/_delta/pm_data.zip"
                    )
                BackupZip.createZipFile(pmData, pmDataZip)
                DMLog.d(TAG, "Record PKB: ${pkbData.absolutePath}, ${pkbData.exists()}")
                settingsDb.insertItem(
                    SettingsItem(
                        category = "PKB",
                        name = pkbData.name,
                        path = pkbData.absolutePath,
                        size = pkbData.length()
                    )
                )
                // The callback name is the package name. This matches pkbData.name, since the file
                // is named after the package.
                fileCallback(PKB_SERVICE, pkbData.absolutePath, pkbData.length())

                DMLog.d(
                    TAG,
                    "Record @pm@: ${pmDataZip.absolutePath}, ${pmDataZip.exists()}"
                )
                settingsDb.insertItem(
                    SettingsItem(
                        category = "PKB",
                        name = pmDataZip.name,
                        path = pmDataZip.absolutePath,
                        size = pmDataZip.length()
                    )
                )
                fileCallback("pm_data.zip", pmDataZip.absolutePath, pmDataZip.length())
            } else {
                DMLog.w(TAG, "No data found for PKB: ${pkbData.length()}")
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "Get PKB data, package not exists: ${e.message}")
        }
    }

    /**
     * Reports whatever is at the path without checking that it exists. A missing file is reported
     * with length 0.
     */
    private suspend fun wrapFileCallback(filePath: String, fileCallback: suspend (String, String, Long) -> Unit) {
        File(filePath).let { dbFile ->
            fileCallback(dbFile.name, dbFile.absolutePath, dbFile.length())
        }
    }

    /**
     * When the launcher data is empty, no LAUNCHER row is inserted and nothing is sent.
     * applyLauncherFiles on the receiving side expects a LAUNCHER row to be present.
     */
    private suspend fun getLauncherFiles(fileCallback: suspend (String, String, Long) -> Unit) {
        val launcherFile = collectLauncher()
        if (launcherFile.length() <= 0) {
            CoreLog.e(TAG, "Launcher file content is empty")
        } else {
            settingsDb.insertItem(
                SettingsItem(
                    category = "LAUNCHER",
                    name = launcherFile.name,
                    path = launcherFile.absolutePath,
                    size = launcherFile.length()
                )
            )
            fileCallback(launcherFile.name, launcherFile.absolutePath, launcherFile.length())
        }
    }

    /**
     * Reads once, then retries while the file is still empty, waiting 150 ms after each retry.
     * Example on a fresh instance whose provider never returns data: one initial read plus 3
     * retries gives 4 reads and about 450 ms of delay. Each read reopens the file without append,
     * so a retry replaces the content rather than adding to it.
     */
    private suspend fun collectLauncher(): File {
        if (!migrationDataDir.exists()) {
            //make_dir
            migrationDataDir.mkdir()
        }
        val backupFile = File(migrationDataDir, LAUNCHER_BACKUP_FILE)
        readLauncherFile(backupFile)
        // Stops as soon as any bytes were written, or once the retry budget is used up. The file
        // is returned either way, and the caller checks its length.
        while (backupFile.length() == 0L) {
            if (launcherRetryTimes < LAUNCHER_MAX_RETRY_TIMES) {
                readLauncherFile(backupFile)
                delay(150)
                launcherRetryTimes++
                CoreLog.d(TAG, "Retry Launcher read : $launcherRetryTimes")
                continue
            }
            break
        }
        return backupFile
    }

    /**
     * Pulls the launcher backup through ContentResolver.call in a loop, passing the same timestamp
     * token on every call of one read. Each reply is handled in one of four ways. A null reply
     * stops the loop. A reply with error_key stops it and logs the code. A len of -1 marks the
     * end. Otherwise len bytes of backup_content, starting at offset IDX_DATA (0), are appended.
     */
    private fun readLauncherFile(backupFile: File) {
        FileOutputStream(backupFile).use { outputStream ->
            val token = System.currentTimeMillis().toString()
            // Only IllegalArgumentException and SecurityException are caught; other exceptions
            // propagate to the caller. Bytes already written stay in the file and are used as they
            // are.
            try {
                while (true) {
                    val result = app.contentResolver.call(
                        Uri.parse(LAUNCHER_URI),
                        METHOD_BACKUP_LAUNCHER,
                        token,
                        null
                    )
                    if (result == null) {
                        CoreLog.e(TAG, "No result got from Launcher Provider")
                        break
                    } else if (result.containsKey(KEY_ERROR_KEY)) {
                        val err = result.getInt(KEY_ERROR_KEY)
                        CoreLog.e(TAG, "Get Launcher backup error - $err")
                        break
                    } else {
                        val len = result.getInt(KEY_LEN)
                        if (len == -1) {
                            //EOF
                            break
                        }
                        val content = result.getByteArray(KEY_BACKUP_CONTENT)
                        outputStream.write(content, IDX_DATA, len)
                    }
                }
            } catch (e: IllegalArgumentException) {
                CoreLog.e(TAG, "Get Launcher IllegalArgumentException : ${e.message}")
            } catch (e: SecurityException) {
                CoreLog.e(TAG, "Get Launcher SecurityException : ${e.message}")
            }
        }
    }

    /**
     * Pushes the staged launcher file back to the launcher provider while holding the shared
     * mutex. It returns true only after the provider accepts the end-of-data call.
     */
    suspend fun applyLauncherFiles() = UniversalApp.MUTEX.withLock {
        CoreLog.d(TAG, "applyLauncherFiles")
        val launcherList = settingsDb.queryLauncherState()
        // Makes the call idempotent: once the first launcher state row has an errorType other than
        // NOT_HANDLED, the stored isApplied is returned and nothing is sent again.
        if (launcherList.isNotEmpty() && launcherList[0].errorType != ErrorType.NOT_HANDLED.value) {
            DMLog.d(TAG, "Launcher already handled")
            return@withLock launcherList[0].isApplied
        }
        val backupFile = File(migrationDataDir, LAUNCHER_BACKUP_FILE)
        // Precondition: a LAUNCHER row exists, which the sender inserts in getLauncherFiles.
        // Without one, [0] throws before any state is written.
        val launcherItemId = settingsDb.queryItemByCategory("LAUNCHER")[0].id
        if (!backupFile.exists()) {
            settingsDb.updateApplyState(SettingsApplyPOJO(launcherItemId, false, ErrorType.FILE_NOT_FOUND.value))
            return@withLock false
        }
        var len: Int
        try {
            FileInputStream(backupFile).use { inputStream ->
                val contentString = System.currentTimeMillis().toString()
                // Chunk size is 800 × 1024 = 819200 bytes. Example: a 2,000,000-byte file is sent
                // as 819200, 819200 and 361600 bytes, followed by a fourth call with len -1, which
                // carries no content and marks the end.
                val buffer = ByteArray(800 * 1024)
                do {
                    len = inputStream.read(buffer)
                    val data = Bundle()
                    data.putInt(KEY_LEN, len)
                    if (len != -1) {
                        // The whole buffer is attached. On a short final chunk, only the first len
                        // bytes are new data, so the provider has to rely on len.
                        data.putByteArray(KEY_RESTORE_CONTENT, buffer)
                    }
                    val result = app.contentResolver.call(
                        Uri.parse(LAUNCHER_URI),
                        METHOD_RESTORE_LAUNCHER,
                        contentString,
                        data
                    )
                    // A null reply or an error_key on any chunk stops the transfer, marks the row
                    // APPLY_FAILED and returns false. Chunks already sent are not withdrawn.
                    if (result == null) {
                        settingsDb.updateApplyState(
                            SettingsApplyPOJO(
                                launcherItemId,
                                false,
                                ErrorType.APPLY_FAILED.value
                            )
                        )
                        CoreLog.e(TAG, "Sending data to provider failed")
                        return@withLock false
                    } else if (result.containsKey(KEY_ERROR_KEY)) {
                        val err = result.getInt(KEY_ERROR_KEY)
                        settingsDb.updateApplyState(
                            SettingsApplyPOJO(
                                launcherItemId,
                                false,
                                ErrorType.APPLY_FAILED.value
                            )
                        )
                        CoreLog.e(TAG, "Send Launcher backup error - $err")
                        return@withLock false
                    }
                } while (len != -1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DMLog.e(TAG, "Apply Launcher error: ${e.message}")
            settingsDb.updateApplyState(
                SettingsApplyPOJO(
                    launcherItemId,
                    true,
                    ErrorType.REMOTE_EXCEPTION.value
                )
            )
            return@withLock false
        }
        // Reached only after the len -1 call was accepted without an error. The row is then marked
        // applied with SUCCESS.
        settingsDb.updateApplyState(
            SettingsApplyPOJO(
                launcherItemId,
                true,
                ErrorType.SUCCESS.value
            )
        )
        true
    }

    private suspend fun getFontSize() {
        // Reads the current font scale, using 0f when the setting cannot be read as a float. The
        // value is stored on a FONT_SIZE row for applyFontSize.
        val fontScale = Settings.System.getFloat(app.contentResolver, Settings.System.FONT_SCALE, 0f)
        CoreLog.i(TAG, "font size:$fontScale")
        settingsDb.insertItem(
            SettingsItem(
                category = "FONT_SIZE",
                value = fontScale
            )
        )
    }

    /**
     * Stores a density level rather than a raw density. applyDisplaySize turns the level back into
     * a density on the target device through getDisplayDensityByLevel.
     */
    private suspend fun getDisplaySize(){
        val currentDisplayDensity = DisplayDensityUtils().getCurrentDisplayDensityLevel(app)
        CoreLog.d(TAG, "getDisplaySize current display density level: $currentDisplayDensity")
        settingsDb.insertItem(
            SettingsItem(
                category = "DISPLAY_SIZE",
                value = currentDisplayDensity.toFloat()
            )
        )
    }

    /**
     * Inserts one VOLUME row per volumeMap entry (six streams), named by the map key and holding
     * the current stream volume as a float.
     */
    private suspend fun getAudioVolume() {
        val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volumeMap.onEach {
            getAudioVolumeByType(am, it.key, it.value)
        }
    }

    private suspend fun getAudioVolumeByType(
        audioManager: AudioManager,
        key: String,
        type: Int
    ) {
        val value = audioManager.getStreamVolume(type)
        settingsDb.insertItem(
            SettingsItem(
                category = "VOLUME",
                name = key,
                value = value.toFloat()
            )
        )
    }

    /**
     * Captures the home wallpaper first, then the lock wallpaper. Each one independently yields a
     * staged PNG, a row and a callback, or nothing.
     */
    private suspend fun getWallpaperFile(fileCallback: suspend (String, String, Long) -> Unit) {
        getWallpaperFileByWhich(FLAG_SYSTEM, fileCallback)
        getWallpaperFileByWhich(FLAG_LOCK, fileCallback)
    }

    /**
     * Fallback order differs by target. Home: the user file, then the built-in home drawable.
     * Lock: the user lock file, then the home file, then the built-in lock drawable, then the
     * built-in home drawable. A live wallpaper (non-null wallpaperInfo) stops home capture at
     * once, and stops lock capture when no lock file is set. Built-in drawables must be
     * BitmapDrawable. Anything else yields nothing.
     */
    suspend fun getWallpaperFileByWhich(
        whichWallpaper: Int,
        fileCallback: suspend (String, String, Long) -> Unit
    ) {
        val wpm = app.getSystemService(
            Context.WALLPAPER_SERVICE
        ) as WallpaperManager
        val home = wpm.wallpaperInfo
        if (home != null && whichWallpaper == FLAG_SYSTEM) {
            CoreLog.e(TAG, "getWallpaperFile not support migrate live home wallpaper")
            return;
        }
        // Any exception inside this block is caught and only logged below. No row is inserted and
        // no callback is made for that wallpaper.
        val result = runCatching {
            if (!migrationDataDir.exists()) {
                migrationDataDir.mkdir()
            }
            var file = wpm.getWallpaperFile(whichWallpaper)
            // fall back to the home screen wallpaper when no lock screen wallpaper is set
            if (file == null && whichWallpaper == FLAG_LOCK) {
                if (home != null) {
                    CoreLog.e(TAG, "getWallpaperFile not support migrate live lock wallpaper")
                    return@runCatching null
                }
                file = wpm.getWallpaperFile(FLAG_SYSTEM)
                CoreLog.d(TAG, "get lockscreen from home screen, is null: ${file == null}")
            }
            var baseDrawable: Drawable? = null
            if (file == null) {
                baseDrawable = wpm.getBuiltInDrawable(whichWallpaper)
                if (baseDrawable == null && whichWallpaper == FLAG_LOCK) {
                    baseDrawable = wpm.getBuiltInDrawable(FLAG_SYSTEM)
                    CoreLog.d(TAG, "get lockscreen from builtin home screen, is null: ${baseDrawable == null}")
                }
            }
            if (file == null && baseDrawable == null) {
                CoreLog.e(TAG, "user set and builtin are all null: $whichWallpaper")
                return@runCatching null
            }
            val wallpaperBmp =
                if (file == null) {
                    try {
                        (baseDrawable as BitmapDrawable).bitmap
                    } catch (e: Exception) {
                        DMLog.e(TAG, "Error : ${e.message}")
                        return@runCatching null
                    }
                }
                else BitmapFactory.decodeStream(FileInputStream(file.fileDescriptor))
            // The output name fixes the target: FLAG_SYSTEM writes home_wallpaper.png, and
            // anything else writes lock_wallpaper.png.
            val fileName = if (whichWallpaper == FLAG_SYSTEM) HOME_WALLPAPER_FILE
            else LOCK_WALLPAPER_FILE
            val bitmapFile = File(migrationDataDir, fileName)
            //bitmap to bmpFile
            FileOutputStream(bitmapFile).use { outputStream ->
                wallpaperBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
                outputStream.close()
            }
            return@runCatching bitmapFile
        }
        result.exceptionOrNull()?.let {
            if (whichWallpaper == FLAG_SYSTEM) {
                it.printStackTrace()
                CoreLog.e(
                    TAG, "getWallpaperFile get home wallpaper failed: ${it.message}"
                )
            } else {
                it.printStackTrace()
                CoreLog.e(TAG, "getWallpaperFile get lock wallpaper failed: ${it.message}")

            }
        }
        // A null result, whether from an early exit or an exception, inserts no row and makes no
        // callback. Otherwise the row category matches what applyWallpaper later queries.
        result.getOrNull()?.let { file ->
            settingsDb.insertItem(
                SettingsItem(
                    category = if (whichWallpaper == FLAG_SYSTEM) "HOME_WALLPAPER"
                    else "LOCK_WALLPAPER",
                    name = file.name,
                    path = file.absolutePath,
                    size = file.length()
                )
            )
            fileCallback(file.name, file.absolutePath, file.length())
        }
    }

    /**
     * Captures the default for each of the four types in ringtoneMap.
     */
    private suspend fun getRingtone(fileCallback: suspend (String, String, Long) -> Unit) {
        ringtoneMap.onEach {
            getRingtoneByType(it.key, it.value, fileCallback)
        }
    }

    private suspend fun getRingtoneByType(
        key: String,
        type: Int,
        fileCallback: suspend (String, String, Long) -> Unit
    ) {
        // Returns with nothing recorded when no default is set for this type.
        val defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(app, type) ?: return
        // Built-in sounds in internal media are stored by title only, with an empty path.
        // applyRingtone then looks for a matching title on the target device. Other sounds are
        // resolved to a file path and sent.
        if (isRingtoneUriInStorage(defaultRingtoneUri)) {
            val ringtoneTitle = RingtoneManager.getRingtone(app, defaultRingtoneUri).getTitle(app)
            settingsDb.insertItem(
                SettingsItem(
                    category = "RINGTONE",
                    name = key,
                    title = ringtoneTitle
                )
            )
        } else {
            app.contentResolver
                .query(defaultRingtoneUri, mediaProjection, null, null, null)
                ?.use { cursor: Cursor ->
                    resolveRingtoneCursorInfo(cursor, key, fileCallback)
                }
        }
    }

    private fun isRingtoneUriInStorage(ringtone: Uri): Boolean {
        val baseUri = ContentProvider.getUriWithoutUserId(ringtone) ?: return false
        val internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()
        return baseUri.toString().startsWith(internalUri)
    }

    /**
     * Inserts a RINGTONE row and makes a callback for each cursor row whose DATA path lies under
     * primary external storage; other rows are skipped. Every file is reported under the same
     * name, settings_ringtone, so only the path tells the files apart.
     */
    private suspend fun resolveRingtoneCursorInfo(
        cursor: Cursor,
        key: String,
        fileCallback: suspend (String, String, Long) -> Unit
    ) {
        while (cursor.moveToNext()) {
            try {
                val title = cursor.getString(IDX_DISPLAY_NAME)
                val filePath = cursor.getString(IDX_DATA)
                val absolutePath = Environment.getExternalStorageDirectory().absolutePath
                if (!filePath.contains(absolutePath)) {
                    continue
                }
                val fileSize = cursor.getLong(IDX_SIZE)
                settingsDb.insertItem(
                    SettingsItem(
                        category = "RINGTONE",
                        name = key,
                        path = filePath,
                        size = fileSize,
                        title = title
                    )
                )
                fileCallback("settings_ringtone", filePath, fileSize)
            } catch (e: IllegalArgumentException) {
                CoreLog.e(
                    TAG, "Ringtone content invalid : ${e.message}"
                )
            }
        }
    }

    /**
     * Reads saved networks through privilegedConfiguredNetworks; any exception is only logged.
     * Carrier-merged, suggestion-based and ephemeral networks are left out. Each remaining network
     * becomes a WIFI_INFO row with the SSID as name and title and the full configuration
     * serialized by Gson in extra.
     */
    private suspend fun getWifiInfo() {
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        runCatching {
            // runCatching is inline, so this return leaves getWifiInfo entirely when the list is
            // null.
            val configures = wifiManager.privilegedConfiguredNetworks ?: return
            configures.filterNot { config ->
                 config.carrierMerged
              || config.fromWifiNetworkSuggestion
              || config.isEphemeral
            }.onEach {
                CoreLog.d(TAG, "get the configuration of wifi: " + it.SSID)
                settingsDb.insertItem(
                    SettingsItem(
                        category = "WIFI_INFO",
                        name = it.SSID,
                        title = it.SSID,
                        extra = Gson().toJson(it).toString()
                    )
                )
            }
        }.onFailure {
            CoreLog.e(TAG, "get wifi info exception: ${it.message}")
        }
    }

    /**
     * Order is fixed: font size, display size, volume, ringtones, then Wi-Fi. An exception that
     * escapes one step stops the later steps. Wallpapers and launcher are applied separately
     * through applyWallpaper and applyLauncherFiles.
     */
    suspend fun applySettings() {
        applyFontSize()
        applyDisplaySize()
        applyVolume()
        applyRingtone()
        applyWifiInfo()
    }

    suspend fun isAllApplied(): Boolean {
        // True when the DAO reports no unapplied rows.
        return settingsDb.queryNotAppliedSettings().isEmpty()
    }

    /**
     * Precondition: a FONT_SIZE row exists, otherwise [0] throws. A row already applied or not
     * selected is left untouched, so repeated calls do nothing. An exception from saveFontScale is
     * not caught here.
     */
    private suspend fun applyFontSize() {
        CoreLog.d(TAG, "applyFontSize")
        val fontSize = settingsDb.queryItemByCategory("FONT_SIZE")
        if (fontSize[0].isSelected && !fontSize[0].isApplied) {
            val fontScale = fontSize[0].value
            DisplayDensityUtils().saveFontScale(app, fontScale)
            settingsDb.updateApplyState(
                SettingsApplyPOJO(
                    id = fontSize[0].id,
                    isApplied = true,
                    errorType = ErrorType.SUCCESS.value
                )
            )
        }
    }

    /**
     * Precondition: a DISPLAY_SIZE row exists. The stored level is converted to this device's
     * density, and a failure while converting or saving marks the row APPLY_FAILED.
     */
    private suspend fun applyDisplaySize() {
        CoreLog.d(TAG, "applyDisplaySize")
        val displaySize = settingsDb.queryItemByCategory("DISPLAY_SIZE")
        if (displaySize[0].isSelected && !displaySize[0].isApplied) {
            val displayDensityLevel = displaySize[0].value.toInt()
            CoreLog.d(TAG, "applyDisplaySize displayDensityLevel: $displayDensityLevel")
            runCatching {
                val displayDensityUtils = DisplayDensityUtils()
                val displayDensity = displayDensityUtils.getDisplayDensityByLevel(app, displayDensityLevel)
                CoreLog.d(TAG, "applyDisplaySize displayDensity: $displayDensity")
                if (displayDensity > 0) {
                    displayDensityUtils.saveDisplayDensity(app, displayDensity)
                }
            }.onSuccess {
                settingsDb.updateApplyState(
                    SettingsApplyPOJO(
                        id = displaySize[0].id,
                        isApplied = true,
                        errorType = ErrorType.SUCCESS.value
                    )
                )
            }.onFailure {
                settingsDb.updateApplyState(
                    SettingsApplyPOJO(
                        id = displaySize[0].id,
                        isApplied = false,
                        errorType = ErrorType.APPLY_FAILED.value
                    )
                )
                it.printStackTrace()
                CoreLog.e(TAG, "Unable to save display density setting, err: ${it.message}")
            }
        }
    }

    /**
     * The ringer mode is read once, before any volume is changed. A failed setStreamVolume is
     * recorded as IS_SILENT_MODE when the device started in silent mode, and as APPLY_FAILED
     * otherwise. isApplied is true only for SUCCESS.
     */
    private suspend fun applyVolume() {
        CoreLog.d(TAG, "applyVolume")
        val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volumeItems = settingsDb.queryItemByCategory("VOLUME")
        val origRingerMode = am.ringerMode
        volumeItems.onEach {
            if (it.isSelected && !it.isApplied) {
                val volumeType = volumeMap[it.name]!!
                val errorType = try {
                    CoreLog.d(TAG, "applyVolume setStreamVolume $volumeType:${it.value}")
                    // Flags 0 means no volume UI and no feedback sound while the volume is set.
                    am.setStreamVolume(volumeType, it.value.toInt(), 0)
                    ErrorType.SUCCESS.value
                } catch (e: Exception) {
                    CoreLog.e(TAG, "setStreamVolume ${it.name} exception: ${e.message}")
                    if (origRingerMode == AudioManager.RINGER_MODE_SILENT) ErrorType.IS_SILENT_MODE.value
                    else ErrorType.APPLY_FAILED.value
                }
                settingsDb.updateApplyState(
                    SettingsApplyPOJO(
                        id = it.id, isApplied = ErrorType.SUCCESS.value == errorType,
                        errorType = errorType
                    )
                )
            }
        }
    }

    /**
     * Rows with an empty path are matched by title against this device's sounds of the same type,
     * and the first match becomes the default; with no match, RINGTONE_NOT_SUPPORT is recorded.
     * Rows with a path are scanned into the media store, and the scan callback sets the default to
     * the scanned URI.
     */
    private suspend fun applyRingtone() {
        val ringtoneItems = settingsDb.queryItemByCategory("RINGTONE")
        ringtoneItems.onEach {
            if (it.isSelected && !it.isApplied) {
                if (it.path.isEmpty()) {
                    var isSetSuccess = false
                    val ringtoneMgr = RingtoneManager(app)
                    ringtoneMgr.setType(ringtoneMap[it.name]!!)
                    val cursor = ringtoneMgr.cursor
                    while (cursor.moveToNext()) {
                        val title =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                        // The title comparison is exact. The stored value came from
                        // Ringtone.getTitle on the sending device and is compared with the TITLE
                        // column here.
                        if (it.title != title) {
                            continue
                        }
                        RingtoneManager.setActualDefaultRingtoneUri(
                            app,
                            ringtoneMap[it.name]!!,
                            ringtoneMgr.getRingtoneUri(cursor.position)
                        )
                        isSetSuccess = true
                        break
                    }
                    CoreLog.d(TAG, "applyRingtone ${it.name} to ${it.title}, result: $isSetSuccess")
                    settingsDb.updateApplyState(
                        SettingsApplyPOJO(
                            id = it.id,
                            isApplied = isSetSuccess,
                            errorType = if (isSetSuccess) ErrorType.SUCCESS.value else ErrorType.RINGTONE_NOT_SUPPORT.value
                        )
                    )
                } else {
                    val ringtoneMgr = RingtoneManager(app)
                    ringtoneMgr.setType(ringtoneMap[it.name]!!)
                    val paths = arrayOf<String>(it.path)
                    // The default is set inside the scan callback, using the URI the scanner
                    // reports for that path.
                    MediaScannerConnection.scanFile(
                        UniversalApp.INSTANCE,
                        paths,
                        arrayOfNulls(1)
                    ) { path, uri ->
                        CoreLog.d(TAG, "applyRingtone ${it.name} to ${it.title}, uri: $uri")
                        RingtoneManager.setActualDefaultRingtoneUri(
                            app,
                            ringtoneMap[it.name]!!,
                            uri
                        )
                    }
                    settingsDb.updateApplyState(
                        SettingsApplyPOJO(
                            id = it.id,
                            isApplied = true,
                            errorType = ErrorType.SUCCESS.value
                        )
                    )
                }
            }
        }
    }

    /**
     * Applies the staged PNG for the home wallpaper (FLAG_SYSTEM) or the lock wallpaper (anything
     * else), then records the result on the first row of that category. It returns true only when
     * setStream succeeds.
     */
    suspend fun applyWallpaper(whichWallpaper: Int): Boolean {
        CoreLog.d(TAG, "Apply wallpaper : $whichWallpaper")
        val type = if (whichWallpaper == FLAG_SYSTEM) "HOME_WALLPAPER" else "LOCK_WALLPAPER"
        val wallpapers = settingsDb.queryItemByCategory(type)
        if (wallpapers.isNotEmpty() && wallpapers[0].isSelected && !wallpapers[0].isApplied) {
            val wpmPath = wallpapers[0].path
            val wpm = app.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager
            val result = runCatching {
                // The crop hint is null and the backup flag is false. The last argument applies
                // the stream to the requested wallpaper only.
                wpm.setStream(FileInputStream(wpmPath), null, false, whichWallpaper)
            }
            result.fold(
                onSuccess = {
                    CoreLog.d(TAG, "Apply wallpaper $whichWallpaper success")
                    settingsDb.updateApplyState(
                        SettingsApplyPOJO(
                            id = wallpapers[0].id,
                            isApplied = true,
                            errorType = ErrorType.SUCCESS.value
                        )
                    )
                    return true
                },
                onFailure = {
                    settingsDb.updateApplyState(
                        SettingsApplyPOJO(
                            id = wallpapers[0].id,
                            isApplied = false,
                            errorType = ErrorType.APPLY_FAILED.value
                        )
                    )
                    CoreLog.e(TAG, "Unable to set wallpaper, which:$whichWallpaper, ${it.message}")
                    return false
                }
            )
        } else {
            CoreLog.e(TAG, "Wallpaper item is empty...")
        }
        // Reached only when the first row is missing, not selected or already applied, because
        // both fold branches return. If a row exists, it is marked APPLY_FAILED.
        if (wallpapers.isNotEmpty()) {
            settingsDb.updateApplyState(
                SettingsApplyPOJO(
                    id = wallpapers[0].id,
                    isApplied = false,
                    errorType = ErrorType.APPLY_FAILED.value
                )
            )
        }
        return false
    }

    /**
     * Does nothing unless at least one WIFI_INFO row is selected. Each selected row not yet
     * applied is then checked: an SSID already saved on the device counts as SUCCESS without being
     * added. Otherwise the stored JSON is patched, deserialized into a WifiConfiguration and
     * passed to addNetwork.
     */
    private suspend fun applyWifiInfo() {
        CoreLog.d(TAG, "applyWifiInfo")
        val items= settingsDb.queryItemByCategory("WIFI_INFO")
        if (!items.any{ it.isSelected }) {
            CoreLog.d(TAG, "No selected wifi info")
            return
        }
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val currentConfiguredWifiSet = mutableSetOf<String>()
        runCatching {
            // If reading the current networks fails, the set stays empty, so every selected row is
            // attempted and none is skipped as already present.
            val currentConfiguredNetworks = wifiManager.privilegedConfiguredNetworks
            currentConfiguredNetworks?.onEach { item ->
                currentConfiguredWifiSet.add(item.SSID)
            }
        }.onFailure {
            CoreLog.e(TAG, "get current configured wifi info exception: ${it.message}")
        }
        items.filter{
            it.isSelected && !it.isApplied
        }.onEach {
            if (currentConfiguredWifiSet.contains(it.name)) {
                CoreLog.d(TAG, "applyWifiInfo wifi: ${it.name} already exist, skip")
                settingsDb.updateApplyState(
                    SettingsApplyPOJO(
                        id = it.id,
                        isApplied = true,
                        errorType = ErrorType.SUCCESS.value
                    )
                )
                return@onEach
            }
            CoreLog.d(TAG, "applyWifiInfo apply wifi ssid: ${it.name}")
            // for android UpsideDownCake (Android 14)
            runCatching {
                val wifiConfig = modifyJsonToCompatibleWithAndroidU(it.extra)
                val config =
                    Gson().fromJson(wifiConfig, WifiConfiguration::class.java)
                        .apply {
                            // On API 33 and above, the MAC randomization from the source device is
                            // replaced with RANDOMIZATION_AUTO.
                            if (Build.VERSION.SDK_INT >= 33) {
                                macRandomizationSetting = WifiConfiguration.RANDOMIZATION_AUTO
                            }
                        }
                wifiManager.addNetwork(config)
            }.onSuccess { netId ->
                val result = netId >= 0
                settingsDb.updateApplyState(
                    SettingsApplyPOJO(
                        id = it.id,
                        isApplied = result,
                        errorType = if (result) ErrorType.SUCCESS.value else ErrorType.NO_WIFI_PERM.value
                    )
                )
                if (!result) {
                    CoreLog.e(TAG, "apply wifi: ${it.name} failed, can not add network")
                }
            }.onFailure {ex ->
                CoreLog.e(TAG, "apply wifi: ${it.name} failed: ${ex.message}}")
                settingsDb.updateApplyState(
                    SettingsApplyPOJO(
                        id = it.id,
                        isApplied = false,
                        errorType = ErrorType.NO_WIFI_PERM.value
                    )
                )
            }
        }
    }

    /**
     * Returns (selected, total) for a summary. Every VOLUME row counts as one entry, as does every
     * WIFI_INFO row and every PKB row; each other row counts alone. Example: 6 VOLUME rows (2
     * selected), 3 WIFI_INFO rows (none selected), a selected FONT_SIZE row and an unselected
     * HOME_WALLPAPER row give total 2 + 1 + 1 = 4 and selected 1 + 1 = 2.
     */
    fun calcSettingsCount(settingsList: List<SettingsSelectionPOJO>): Pair<Int, Int> {
        var settingsCount = 0
        var settingsTotal = 0
        var hasVolume = false
        var hasWifi = false
        var hasPkb = false
        var volumeSelected = false
        var wifiSelected = false
        var pkbSelected = false
        settingsList.onEach {
            when (it.category) {
                "VOLUME" -> {
                    hasVolume = true
                    if(!volumeSelected && it.isSelected){
                        volumeSelected = true
                    }
                }
                "WIFI_INFO" -> {
                    hasWifi = true
                    if(!wifiSelected && it.isSelected){
                        wifiSelected = true
                    }
                }
                "PKB" -> {
                    hasPkb = true
                    if(!pkbSelected && it.isSelected){
                        pkbSelected = true
                    }
                }
                else -> {
                    settingsTotal += 1
                    if(it.isSelected){
                        settingsCount += 1
                    }
                }
            }
        }
        // Each grouped category adds one to the total, but only if at least one of its rows
        // appeared.
        if (hasVolume) {
            settingsTotal += 1
        }
        if(hasWifi) {
            settingsTotal += 1
        }
        if(hasPkb) {
            settingsTotal += 1
        }
        // A group counts as selected if any one of its rows is selected.
        if(volumeSelected){
            settingsCount += 1
        }
        if(wifiSelected){
            settingsCount += 1
        }
        if(pkbSelected){
            settingsCount += 1
        }
        return Pair(settingsCount, settingsTotal)
    }

    /**
     * 修改wifi配置文件中的长度（mNetworkSeclectionDisableCounter，设置为16），以兼容安卓U
     */
    private fun modifyJsonToCompatibleWithAndroidU(configJson: String?): String {
        // Throws when configJson is null or either field is missing. applyWifiInfo catches that
        // and records NO_WIFI_PERM for the row.
        val jsonObject= Gson().fromJson(configJson, JsonObject::class.java)
        val numbers = jsonObject
            .get("mNetworkSelectionStatus").asJsonObject
            .get("mNetworkSeclectionDisableCounter").asJsonArray
        // Appends zeros up to 16 entries. Example: an array of 14 gets two zeros. With 16 or more
        // entries, the range is empty and nothing changes.
        for (i in 0 until 16 - numbers.size()) {
            numbers.add(0)
        }
        return jsonObject.toString()
    }

    companion object {
        const val TAG = "SysSettingsRepo"

        /**
         * Extra launcher reads allowed after the first one, shared through launcherRetryTimes.
         */
        const val LAUNCHER_MAX_RETRY_TIMES = 3
        /**
         * Column indexes into mediaProjection. IDX_DATA also serves as the zero write offset in
         * readLauncherFile.
         */
        const val IDX_DATA = 0
        const val IDX_DISPLAY_NAME = 1
        const val IDX_SIZE = 2

        /**
         * The package whose data is backed up and restored through AppDataRepository. Its name
         * also serves as the name of the staged backup file.
         */
        const val PKB_SERVICE = "com.motorola.cn.pkbservice"

        /**
         * Authority URI for every ContentResolver.call in the launcher backup and restore
         * protocol. The two method names that follow select the direction.
         */
        const val LAUNCHER_URI = "content://com.motorola.launcher3.settings/"
        const val METHOD_BACKUP_LAUNCHER = "backup_launcher"
        const val METHOD_RESTORE_LAUNCHER = "restore_launcher"
        const val LAUNCHER_APP_LABEL = "launcher_app_label"
        const val LAUNCHER_STYLE = "launcher_style"
        const val LAUNCHER_ICON_SIZE = "launcher_icon_size"
        const val PERSONALIZE_IC_PACK = "personalize_icon_pack"
        const val PERSONALIZE_THEME = "personalize_theme"
        const val PERSONALIZE_DARK_MODE = "personalize_dark_mode"
        const val PERSONALIZE_AOD = "personalize_aod"

        const val PERSONALIZE_IC_SHAPE = "personalize_icon_shape"
        const val PERSONALIZE_FONT_STYLE = "personalize_font_style"
        const val PERSONALIZE_COLOR = "personalize_color"
        /**
         * File names inside migrationDataDir. applyLauncherFiles and the wallpaper rows depend on
         * these names staying the same between capture and apply.
         */
        const val LAUNCHER_BACKUP_FILE = "launcher_backup_file.zip"
        const val HOME_WALLPAPER_FILE = "home_wallpaper.png"
        const val LOCK_WALLPAPER_FILE = "lock_wallpaper.png"

        /**
         * Row names for VOLUME rows. They are stored in the database, so they must match between
         * the sending and receiving sides.
         */
        const val STREAM_RING = "stream_ring"
        const val STREAM_ALARM = "stream_alarm"
        const val STREAM_NOTIFICATION = "stream_notification"
        const val STREAM_VOICE_CALL = "stream_voice_call"
        const val STREAM_SYSTEM = "stream_system"
        const val STREAM_MUSIC = "stream_music"

        const val TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE
        /**
         * Passed to RingtoneManager in the same way as the other types.
         */
        const val TYPE_RINGTONE_2 = 64
        const val TYPE_NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION
        const val TYPE_ALARM = RingtoneManager.TYPE_ALARM

        /**
         * Row names for RINGTONE rows. applyRingtone resolves the type from them through
         * ringtoneMap.
         */
        const val TYPE_RINGTONE_NAME = "call_ringtone"
        const val TYPE_RINGTONE_2_NAME = "call_ringtone_2"
        const val TYPE_NOTIFICATION_NAME = "notification_ringtone"
        const val TYPE_ALARM_NAME = "alarm_ringtone"

        /**
         * Bundle keys of the launcher protocol. Backup replies carry backup_content with len, or
         * error_key. Restore calls send len and, except on the final call (len -1),
         * restore_content.
         */
        const val KEY_BACKUP_CONTENT = "backup_content"
        const val KEY_LEN = "len"
        const val KEY_ERROR_KEY = "error_key"
        const val KEY_RESTORE_CONTENT = "restore_content"

        const val ERROR_INVALID_BACKUP_KEY = 101
        const val ERROR_BACKUP_FILES_ERROR = 102
        const val ERROR_READ_BACKUP_FILE_ERROR = 103

        const val ERROR_INVALID_RESTORE_KEY = 201
        const val ERROR_INVALID_RESTORE_LEN = 202
        const val ERROR_INVALID_RESTORE_CONTENT = 203
        const val ERROR_WRITE_RESTORE_FILE_ERROR = 204
        const val ERROR_RESTORE_FILES_ERROR = 205

        const val APPLY_SUCCESS = "apply_success"
        const val ERR_NOT_APPLICABLE = "not_applicable"
        const val ERR_NO_PERM = "no_permission"
        const val ERR_WRITE_FAILED = "write_failed"
        const val ERR_FILE_NOT_EXISTS = "file_not_exists"
    }
}
