/*
 * Receives files uploaded to the new device over HTTP, stores each one where its category
 * dictates, and records in the transfer-list database that the item arrived. persistUploadedFile
 * wraps the upload in an ItemTransferInfo, dispatches through persist by FileCategory, answers the
 * sender with the JSON result, then hands that result to the caller's callback. Database uploads
 * arrive as several files, so initDBInstanceIfComplete counts them in the app's databases
 * directory and invalidates the matching DB singleton once the set is complete. itemDao exists
 * only after a transfer-list database has been received and initItemDao has run, so those uploads
 * must come before any item whose state is marked.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.motorola.cn.devicemigration.brcommon.calendar.AndroidCalendarDB
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsDB
import com.motorola.cn.devicemigration.brcommon.contacts.ContactDB
import com.motorola.cn.devicemigration.brcommon.ioscalendar.IosCalendarDB
import com.motorola.cn.devicemigration.brcommon.ioscontact.IosContactDB
import com.motorola.cn.devicemigration.brcommon.sms.SmsDB
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarDB
import com.motorola.cn.migrate.brcore.settings.SettingsDB
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.network.HttpChannelManager
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.ItemTransferInfo
import com.motorola.cn.migrate.universal.models.MoverHttpRequestInfo
import com.motorola.cn.migrate.universal.models.TransferItemState
import com.motorola.cn.migrate.universal.room.IsTransferredPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.TransferListDB
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.multipart.FileUpload
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One instance serves a WirelessService, which supplies the Context for databases and storage and
 * receives the transaction id. The counter and itemDao are shared across all uploads.
 */
class FileReceiveMgr(private val hostService: WirelessService) {
    @Suppress("UNUSED")
    companion object {
        const val TAG = "FileUploadMgr"
    }

    /**
     * Counts TRANSFER_LIST_DB uploads. It only ever increases, so the DAO is opened once, on the
     * third upload, and later uploads only log a warning.
     */
    private var transferListDBCounter = 0
    /**
     * Assigned only in initItemDao when a transfer id is found. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemDao: TransferItemDao

    /**
     * Accepts a full path under a secondary user's emulated storage: the user id is 1 to 9999 with
     * no leading zero. So "/storage/emulated/10/DCIM/a.jpg" matches, while
     * "/storage/emulated/0/..." and a bare prefix with nothing after it do not.
     */
    internal val matchFull: Pattern =
        Pattern.compile("^/storage/emulated/[1-9][0-9]{0,3}/.+")

    // Matches the "/storage/emulated/<user id>/" prefix
    internal val sub: Pattern =
        Pattern.compile("^/storage/emulated/[1-9][0-9]{0,3}/")


    // Lazy-init dirs
    private val iosPhotoDir: File by lazy { createIosPhotoDir() }
    /**
     * Both directories are created on first access, that is on the first iOS photo or video
     * upload, and are reused afterwards.
     */
    private val iosVideoDir: File by lazy { createIosVideoDir() }

    /**
     * Serves one upload request: builds the result from the request's category and path, persists
     * the file, replies to the sender, then invokes filePersistCB with the same result. The HTTP
     * reply is always sent before the callback runs.
     */
    suspend fun persistUploadedFile(
        channelMgr: HttpChannelManager,
        requestInfo: MoverHttpRequestInfo,
        filePersistCB: suspend (ItemTransferInfo) -> Unit
    ) {
        val result = ItemTransferInfo().apply {
            fileCategory = requestInfo.fileCategory
            fullPath = requestInfo.fullPath
        }

        // Without a fileUpload nothing is stored, and the result keeps ItemTransferInfo's initial
        // state. It is reported as OK unless that state is ERROR.
        requestInfo.fileUpload?.let { upload ->
            try {
                persist(result, upload)
                result.itemState = TransferItemState.COMPLETE
            } catch (e: IOException) {
                DMLog.e(TAG, "resolve full request IO/error : ${e.message}")
                result.itemState = TransferItemState.ERROR
            }
            // Name and size are filled in after persisting, on success and failure alike, so the
            // JSON reply carries them either way.
            result.fileName = upload.filename
            result.contentSize = upload.length()
        }

        if (result.itemState == TransferItemState.ERROR) {
            channelMgr.respondCharSequence(
                Gson().toJson(result),
                HttpResponseStatus.INTERNAL_SERVER_ERROR
            )
        } else {
            channelMgr.respondCharSequence(Gson().toJson(result), HttpResponseStatus.OK)
        }

        filePersistCB.invoke(result)
    }

    /**
     * Chooses storage and bookkeeping by category. DB categories persist first and then check
     * whether their file set is complete. Most categories then mark the item transferred in
     * itemDao, matching either by path alone or by path and category.
     */
    private suspend fun persist(result: ItemTransferInfo, data: FileUpload) {
        when (result.fileCategory) {
            FileCategory.IOS_TRANSFER_LIST_DB -> {
                DMLog.d(TAG, "RECEIVED IOS LIST DB : ${result.fileCategory} : ${result.fullPath}")
                persistIosDb(hostService, data)
                initDBInstanceIfComplete(FileCategory.IOS_TRANSFER_LIST_DB)
            }

            FileCategory.TRANSFER_LIST_DB -> {
                DMLog.d(TAG, "RECEIVED LIST DB : ${result.fileCategory} : ${result.fullPath}")
                persistFileToOriginPath(result.fullPath, data)
                initDBInstanceIfComplete(FileCategory.TRANSFER_LIST_DB)
            }

            FileCategory.MOVER_APK -> {
                val downloadDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val outputFile = File(downloadDir, data.filename)
                // Rejects names that resolve outside Downloads. For example, "../x.apk"
                // canonicalizes to the parent directory and throws IOException, which
                // persistUploadedFile reports as ERROR. The appended separator also stops a
                // sibling such as "Downloads2" from passing the prefix test.
                if (!outputFile.canonicalPath.startsWith(downloadDir.canonicalPath + File.separator)) {
                    throw IOException("Invalid file name : ${data.filename}")
                }
                data.renameTo(outputFile)
            }

            FileCategory.CONTACTS,
            FileCategory.SMS,
            FileCategory.CALL_LOG,
            FileCategory.CALENDAR -> {
                DMLog.d(TAG, "RECEIVED DB file : ${result.fileCategory} : ${result.fullPath}")
                persistFileToOriginPath(result.fullPath, data)
                initDBInstanceIfComplete(result.fileCategory)
                setItemTransferred(result.fullPath)
            }

            FileCategory.APKS -> {
                DMLog.d(TAG, "RECEIVED APK file : ${result.fileCategory} : ${data.filename}")
                persistToApkCacheDir(hostService, data)
                setItemTransferred(result.fullPath)
            }

            FileCategory.APP_DATA -> {
                DMLog.d(TAG, "RECEIVED APP DATA file : ${result.fileCategory} : ${data.filename}")
                // an already existing pm_data.zip is dropped instead of overwritten
                if (data.filename == "pm_data.zip" && File(result.fullPath).exists()) {
                    // Only the temporary upload is discarded; the file already at fullPath is left
                    // as it is.
                    data.delete()
                    DMLog.d(TAG, "Ignore duplicated APP_DATA file : ${result.fullPath}")
                } else {
                    persistFileToOriginPath(result.fullPath, data)
                }
                // APP_DATA is marked both by path plus category and by path alone, even when the
                // duplicate was dropped.
                setAppDataTransferred(result.fullPath)
                setItemTransferred(result.fullPath)
            }

            FileCategory.SETTINGS -> {
                result.fileName = data.filename
                DMLog.d(TAG, "RECEIVED SETTINGS file : ${result.fileName} : ${result.fullPath}")
                // Only files with the settings_db_file prefix count toward the settings DB set and
                // are matched by path alone. Other settings files are matched by path and
                // SETTINGS.
                if (result.fileName.startsWith("settings_db_file")) {
                    persistFileToOriginPath(result.fullPath, data)
                    initDBInstanceIfComplete(result.fileCategory)
                    setItemTransferred(result.fullPath)
                } else {
                    persistFileToOriginPath(result.fullPath, data)
                    setItemTransferred(result.fullPath, FileCategory.SETTINGS)
                }
            }

            FileCategory.IOS_CONTACT,
            FileCategory.IOS_CALENDAR -> {
                DMLog.d(TAG, "RECEIVED iOS DB : ${result.fileCategory} : ${result.fullPath}")
                persistIosDb(hostService, data)
                // Unlike the Android DBs, the item is marked before the iOS DB is invalidated.
                setItemTransferred(result.fullPath, result.fileCategory)
                initDBInstanceIfComplete(result.fileCategory)
            }

            FileCategory.IOS_IMAGE -> {
                DMLog.d(TAG, "RECEIVED iOS photo file : ${result.fileCategory} : ${result.fullPath}")
                persistIosFileRenamed(iosPhotoDir, result, data)
                setItemTransferred(result.fullPath, result.fileCategory)
            }

            FileCategory.IOS_VIDEO -> {
                DMLog.d(TAG, "RECEIVED iOS video file : ${result.fileCategory} : ${result.fullPath}")
                persistIosFileRenamed(iosVideoDir, result, data)
                setItemTransferred(result.fullPath, result.fileCategory)
            }

            else -> {
                // rename conflict file name
                val category = result.fileCategory
                DMLog.d(TAG, "RECEIVED data file : $category : ${result.fullPath}")
                persistFileToOriginPathRenamed(result, data)
                setItemTransferred(result.fullPath, result.fileCategory)
            }
        }
    }

    /**
     * Marks the first row whose path matches as transferred. A null or empty query result is a
     * no-op, and any further matching rows are left unchanged.
     */
    private suspend inline fun setItemTransferred(fullPath: String) {
        itemDao.queryItemByPath(fullPath)?.let { transInfos ->
            if (transInfos.isNotEmpty()) {
                itemDao.updateTransferredState(IsTransferredPOJO(transInfos[0].id, true))
            }
        }
    }

    private suspend fun setAppDataTransferred(fullPath: String) {
        itemDao.queryItemByPathAndCategory(fullPath, FileCategory.APP_DATA.name)?.let { transInfos ->
            if (transInfos.isNotEmpty()) {
                itemDao.updateTransferredState(IsTransferredPOJO(transInfos[0].id, true))
            }
        }
    }

    /**
     * Works like the path-only overload but narrows the match to category.name, so equal paths in
     * different categories are kept apart.
     */
    private suspend inline fun setItemTransferred(fullPath: String, category: FileCategory) {
        itemDao.queryItemByPathAndCategory(fullPath, category.name)?.let { transInfos ->
            if (transInfos.isNotEmpty()) {
                itemDao.updateTransferredState(IsTransferredPOJO(transInfos[0].id, true))
            }
        }
    }


    /**
     * Invalidates a DB singleton once every file of its set is in the databases directory, so the
     * next access reopens it with the complete files. Android sets need three files per prefix,
     * calendar needs six across two prefixes, and an iOS set needs just one.
     */
    private fun initDBInstanceIfComplete(category: FileCategory) {
        when (category) {
            FileCategory.IOS_TRANSFER_LIST_DB -> {
                initItemDao()
            }

            FileCategory.TRANSFER_LIST_DB -> {
                transferListDBCounter += 1
                // These files are listed only for the log; the decision rests on the counter, not
                // on them.
                val filesMain = hostService.databaseList().filter { it.contains("transfer_list") }
                DMLog.d(TAG, "[TLDB] files in /databases: ${filesMain.joinToString()}")
                when {
                    // Example: the first two uploads log "waiting", the third opens the DAO, and a
                    // fourth only warns.
                    transferListDBCounter == 3 -> {
                        DMLog.d(TAG, "[TLDB] counter hit (==3); calling initItemDao()")
                        initItemDao()
                    }

                    transferListDBCounter > 3 -> {
                        DMLog.w(
                            TAG,
                            "[TLDB] counter exceeded target (>3); unexpected extra increments?"
                        )
                    }

                    else -> {
                        DMLog.d(TAG, "[TLDB] counter not reached; waiting")
                    }
                }
            }

            FileCategory.CONTACTS -> {
                hostService.databaseList().filter { file -> file.startsWith("contact_db_file") }
                    .takeIf { list -> list.size == 3 }
                    ?.also { ContactDB.invalidate() }
            }

            FileCategory.SMS -> {
                hostService.databaseList().filter { file -> file.startsWith("sms_db_file") }
                    .takeIf { list -> list.size == 3 }
                    ?.also { SmsDB.invalidate() }
            }

            FileCategory.CALL_LOG -> {
                hostService.databaseList().filter { file -> file.startsWith("call_logs_db_file") }
                    .takeIf { list -> list.size == 3 }
                    ?.also { CallLogsDB.invalidate() }
            }

            FileCategory.CALENDAR -> {
                val dbFilesMain =
                    hostService.databaseList().filter { file -> file.startsWith("calendar_db_file") }
                val dbFilesMoto = hostService.databaseList()
                    .filter { file -> file.startsWith("moto_calendar_db_file") }
                // Both calendar DBs are invalidated together once the two prefixes total six
                // files, for example three each.
                if ((dbFilesMain.size + dbFilesMoto.size) == 6) {
                    AndroidCalendarDB.invalidate()
                    MotoCalendarDB.invalidate()
                }
            }

            FileCategory.SETTINGS -> {
                hostService.databaseList().filter { file -> file.startsWith("settings_db_file") }
                    .takeIf { list -> list.size == 3 }
                    ?.also { SettingsDB.invalidate() }
            }

            FileCategory.IOS_CONTACT -> {
                hostService.databaseList().filter { file -> file.startsWith("ios_contact") }
                    .takeIf { list -> list.isNotEmpty() }
                    ?.also { IosContactDB.invalidate() }
            }

            FileCategory.IOS_CALENDAR -> {
                hostService.databaseList().filter { file -> file.startsWith("ios_calendar") }
                    .takeIf { list -> list.isNotEmpty() }
                    ?.also { IosCalendarDB.invalidate() }
            }

            else -> {
                DMLog.d(TAG, "Unsupported file category : ${category.name}")
                // Ignore unsupported file category
            }
        }
    }

    /**
     * Drops the cached TransferListDB, then reopens it for the id from CommonUtils.getValidTransID
     * and passes that id to the host service. With no id, itemDao keeps any earlier value or stays
     * uninitialized.
     */
    private fun initItemDao() {
        TransferListDB.invalidate()
        val transId = CommonUtils.getValidTransID(hostService)
        if (transId != null) {
            itemDao = TransferListDB.getDatabase(hostService, transId).itemDao()
            hostService.setTransactionInfo(transId)
        } else {
            DMLog.e(TAG, "initItemDao: No valid transfer list files")
        }
    }


    /**
     * Each of these wrappers runs its blocking file work on Dispatchers.IO and suspends the caller
     * until that work finishes.
     */
    private suspend fun persistToApkCacheDir(
        ctx: Context,
        data: FileUpload
    ) {
        withContext(Dispatchers.IO) {
            persistToApkCacheDirBlock(ctx, data)
        }
    }

    private suspend fun persistFileToOriginPath(
        absolutePath: String,
        data: FileUpload
    ) {
        withContext(Dispatchers.IO) {
            persistFileToOriginPathBlock(absolutePath, data)
        }
    }


    private suspend fun persistIosDb(ctx: Context, data: FileUpload) {
        withContext(Dispatchers.IO) {
            persistIosDbBlock(ctx, data)
        }
    }

    private suspend fun persistIosFileRenamed(
        parentDir: File, result: ItemTransferInfo, data: FileUpload
    ) {
        withContext(Dispatchers.IO) {
            persistIosFileRenamedBlock(parentDir, data, result)
        }
    }

    /**
     * Moves the upload to the first free name "base(n)ext" beside dest, with n from 1 to 10000,
     * and records the result in renamedPath. The extension starts at the last dot: "IMG.jpg" tries
     * "IMG(1).jpg", then "IMG(2).jpg", and so on, "a.tar.gz" gives "a.tar(1).gz", and ".nomedia"
     * gives "(1).nomedia". The name of dest itself is never tried.
     */
    internal fun renameOrdinal(dest: File, data: FileUpload, result: ItemTransferInfo) {
        val filename: String = dest.name
        var separatorPos = filename.lastIndexOf(".")
        // no extension: the whole name is the base name
        if (separatorPos < 0) separatorPos = filename.length
        val fileNumberStart = "("
        val fileNumberEnd = ")"
        val removedExtension = filename.substring(0, separatorPos)
        val extPure = filename.substring(separatorPos)
        var i = 1
        while (i <= 10000) {
            val nameCopy = removedExtension + fileNumberStart + i + fileNumberEnd + extPure
            val one = File(dest.parent, nameCopy)
            if (!one.exists()) {
                DMLog.d(TAG, "Renamed copy : ${one.absolutePath}")
                data.renameTo(one)
                result.renamedPath = one.absolutePath
                return
            } else {
                // Logs the first collision and then every hundredth attempt, so even a full search
                // writes about a hundred lines at most.
                if (i == 1) {
                    DMLog.d(
                        TAG,
                        "Duplicate file detected, start enumerating… ($removedExtension$extPure)"
                    )
                } else if (i % 100 == 0) {
                    DMLog.w(
                        TAG,
                        "Still searching for free name: tried $i copies of $removedExtension$extPure"
                    )
                }
            }
            ++i
        }

        // Every one of the 10000 names is taken, so the upload is deleted and renamedPath is left
        // unset.
        DMLog.e(TAG, "Too many duplicated files (>10000), ignore this file : ${result.fullPath}")
        data.delete()
    }


    private suspend fun persistFileToOriginPathRenamed(
        result: ItemTransferInfo,
        data: FileUpload
    ) {
        withContext(Dispatchers.IO) {
            persistFileToOriginPathRenamedBlock(result, data)
        }
    }

}
