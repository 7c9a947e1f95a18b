/*
 * Receives multipart HTTP uploads from the sending device through Netty and moves each uploaded
 * file into place on this device. persistUploadedFileData feeds a request and its content chunks
 * into one multipart decoder at a time. When the last chunk arrives, it hands that decoder to an
 * IO coroutine. The coroutine reads the category and path attributes, stores the file part at a
 * location chosen by category, and marks the matching row in the transfer-list database as
 * transferred. It then reports the outcome through the message manager and a callback.
 * setItemTransferred relies on itemDao, which initItemDao only sets once three transfer-list files
 * have been stored, so those files must arrive before any item that marks itself transferred.
 */
package com.motorola.cn.migrate.newdevice.data

import android.content.Context
import com.google.gson.Gson
import com.motorola.cn.devicemigration.brcommon.calendar.AndroidCalendarDB
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsDB
import com.motorola.cn.devicemigration.brcommon.contacts.ContactDB
import com.motorola.cn.devicemigration.brcommon.sms.SmsDB
import com.motorola.cn.migrate.brcore.calendar.MotoCalendarDB
import com.motorola.cn.migrate.brcore.settings.SettingsDB
import com.motorola.cn.migrate.newdevice.ServerService
import com.motorola.cn.migrate.newdevice.datatransfer.isInReceiveFolders
import com.motorola.cn.migrate.newdevice.network.ServerMessageManager
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.ItemTransferInfo
import com.motorola.cn.migrate.universal.models.TransferItemState
import com.motorola.cn.migrate.universal.room.IsTransferredPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.TransferListDB
import io.netty.handler.codec.http.HttpContent
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpObject
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.LastHttpContent
import io.netty.handler.codec.http.multipart.Attribute
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory
import io.netty.handler.codec.http.multipart.FileUpload
import io.netty.handler.codec.http.multipart.HttpPostMultipartRequestDecoder
import io.netty.handler.codec.http.multipart.InterfaceHttpData
import io.netty.util.CharsetUtil
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Coroutines are launched from a main-thread scope, but the decoding work is explicitly switched
 * to Dispatchers.IO.
 */
class FileUploadMgr(private val hostService: ServerService) : CoroutineScope by MainScope() {
    companion object {
        const val TAG = "FileUploadMgr"
    }

    /**
     * Matches a full path under a non-zero user's emulated storage, e.g.
     * /storage/emulated/10/DCIM/a.jpg; the first digit cannot be 0, so user 0 paths never match.
     */
    private val matchFull = Pattern.compile("^/storage/emulated/[1-9][0-9]{0,3}/.+")
    /**
     * Only the prefix, so replaceFirst turns /storage/emulated/10/DCIM/a.jpg into
     * /storage/emulated/0/DCIM/a.jpg.
     */
    private val sub = Pattern.compile("^/storage/emulated/[1-9][0-9]{0,3}/")
    /**
     * The true flag makes Netty keep uploaded parts on disk, which is why the persist helpers move
     * the temporary file with renameTo instead of writing bytes.
     */
    private val factory = DefaultHttpDataFactory(true)

    /**
     * Decoder for the upload currently streaming in; it is null once its last chunk has been
     * handed off.
     */
    private var fullHttpDecoder: HttpPostMultipartRequestDecoder? = null
    /**
     * Counts transfer-list files received over this manager's lifetime; nothing in this class
     * resets it.
     */
    private var transferListDBCounter = 0
    private lateinit var itemDao: TransferItemDao

    /**
     * Called for each decoded HTTP object of a connection, in arrival order: a request header
     * first, then one or more content chunks ending with LastHttpContent.
     */
    fun persistUploadedFileData(
        msgManager: ServerMessageManager,
        data: HttpObject,
        fullUploadCallback: (ItemTransferInfo) -> Unit
    ) {
        when (data) {
            is HttpRequest -> {
                if (data.uri() == "/upload" && data.method() == HttpMethod.POST) {
                    // Destroys an unfinished previous decoder so its temporary data is released
                    // before it is replaced.
                    fullHttpDecoder?.destroy()
                    fullHttpDecoder = HttpPostMultipartRequestDecoder(factory, data, CharsetUtil.UTF_8)
                }
            }
            is HttpContent -> {
                val decoder = fullHttpDecoder
                if (decoder != null) {
                    try {
                        decoder.offer(data)
                    } catch (e: java.lang.Exception) {
                        // Offer errors are only logged; the upload still reaches resolution when
                        // the last chunk arrives.
                        DMLog.w(TAG, "Offering httpContent error : ${e.message}")
                    }

                    if (data is LastHttpContent) {
                        // The field is cleared before launching, so a following upload can start
                        // its own decoder while this one is resolved in the background through the
                        // local reference.
                        fullHttpDecoder = null
                        launch(Dispatchers.IO) {
                            // Starts as a default object so the failure response and the callback
                            // still have something to send if resolution throws.
                            var transferInfo = ItemTransferInfo()
                            try {
                                transferInfo = resolveDecodedFullContent(hostService, decoder)
                                if (transferInfo.itemState == TransferItemState.ERROR) {
                                    msgManager.sendUploadFailedResponse(Gson().toJson(transferInfo))
                                } else {
                                    msgManager.sendUploadOkResponse(Gson().toJson(transferInfo))
                                }
                            } catch (e: Exception) {
                                msgManager.sendUploadFailedResponse(Gson().toJson(transferInfo))
                                DMLog.e(TAG, "Handle decode error : ${e.message}")
                            } finally {
                                // Runs whether or not resolution succeeded, releasing whatever the
                                // decoder still holds after the file has been moved.
                                decoder.destroy()
                            }
                            // Called after the response is sent, in both the success and failure
                            // paths.
                            fullUploadCallback(transferInfo)
                        }
                    }
                }

            }
            else -> {
            }
        }
    }


    /**
     * Parts are handled in body order, so the dataCategory and filePath attributes must come
     * before the file part, or the file is routed by the default category and an unset path.
     */
    private suspend fun resolveDecodedFullContent(
        ctx: Context,
        decoder: HttpPostMultipartRequestDecoder?
    ): ItemTransferInfo {
        val result = ItemTransferInfo()

        // A null decoder yields the default, empty result.
        decoder ?: return result

        for (data in decoder.bodyHttpDatas) {
            when (data.httpDataType) {
                InterfaceHttpData.HttpDataType.Attribute -> {
                    data as Attribute
                    when (data.name) {
                        "dataCategory" -> {
                            // An unrecognised category name leaves fileCategory unchanged.
                            FileCategory.values().find { data.value == it.name }?.let { categoryResult ->
                                result.fileCategory = categoryResult
                            }
                        }
                        "filePath" -> {
                            result.fullPath = data.value
                        }
                    }
                }
                InterfaceHttpData.HttpDataType.FileUpload -> {
                    data as FileUpload
                    // Only IOException is turned into an ERROR state here; any other exception
                    // escapes to the caller's catch, which sends the failure response with the
                    // default info.
                    try {
                        when (result.fileCategory) {
                            FileCategory.TRANSFER_LIST_DB -> {
                                if (hostService.isReconnect()) {
                                    DMLog.e(TAG, "Reconnect mode, ignore transfer_list files")
                                    // This is a plain Exception, not IOException, so it leaves
                                    // this method and the caller reports failure with an empty
                                    // ItemTransferInfo.
                                    throw java.lang.Exception("Rejected transfer_list due to reconnect mode.")
                                }

                                DMLog.d(TAG, "RECEIVED LIST DB : ${result.fileCategory} : ${result.fullPath}")
                                persistFileToOriginPath(result.fullPath, data)

                                // No setItemTransferred here, since itemDao only exists after the
                                // third list file.
                                initDBInstanceIfComplete(FileCategory.TRANSFER_LIST_DB)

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
                                persistToApkCacheDir(ctx, data)
                                setItemTransferred(result.fullPath)
                            }
                            FileCategory.SETTINGS -> {
                                result.fileName = data.filename

                                DMLog.d(TAG, "RECEIVED SETTINGS file : ${result.fileName} : ${result.fullPath}")
                                // Only files with this prefix count toward the settings database
                                // set; other settings files are just stored and marked by path and
                                // category.
                                if (result.fileName.startsWith("settings_db_file")) {
                                    persistFileToOriginPath(result.fullPath, data)
                                    initDBInstanceIfComplete(result.fileCategory)
                                    setItemTransferred(result.fullPath)
                                } else {
                                    persistFileToOriginPath(result.fullPath, data)
                                    setItemTransferred(result.fullPath, FileCategory.SETTINGS)
                                }
                            }
                            else -> {
                                DMLog.d(TAG, "RECEIVED data file : ${result.fileCategory} : ${result.fullPath}")
                                persistFileToOriginPathRenamed(result, data)
                                setItemTransferred(result.fullPath, result.fileCategory)
                            }
                        }
                        result.itemState = TransferItemState.COMPLETE
                    } catch (e: IOException) {
                        DMLog.e(TAG, "resolve full request error : ${e.message}")
                        result.itemState = TransferItemState.ERROR
                    }
                    // Overwrites fileName with the upload name in every branch, including after an
                    // error.
                    result.fileName = data.filename
                    result.contentSize = data.length()
                }
                else -> {
                    DMLog.d(TAG, "Unexpected httpDataType")
                }
            }
        }
        return result
    }


    /**
     * Marks only the first row whose path matches; no match leaves the database untouched.
     */
    private suspend fun setItemTransferred(fullPath: String) {
        val dataList = itemDao.queryItemByPath(fullPath)
        if (dataList.isNotEmpty()) {
            itemDao.updateTransferredState(IsTransferredPOJO(dataList[0].id, true))
        }
    }

    /**
     * Same as above, but the row must also match the category name, so items sharing a path in
     * different categories are kept apart.
     */
    private suspend fun setItemTransferred(fullPath: String, category: FileCategory) {
        val dataList = itemDao.queryItemByPathAndCategory(fullPath, category.name)
        if (dataList.isNotEmpty()) {
            itemDao.updateTransferredState(IsTransferredPOJO(dataList[0].id, true))
        }
    }

    /**
     * Each database group is reopened only when its full set of files is present, so a partly
     * received set is never opened.
     */
    private fun initDBInstanceIfComplete(fileCategory: FileCategory) {
        when (fileCategory) {
            FileCategory.TRANSFER_LIST_DB -> {
                transferListDBCounter++
                if (transferListDBCounter == 3) { // all three list database files received
                    initItemDao()
                }
            }
            FileCategory.CONTACTS -> {
                // Counts files among the service's databases with this prefix; exactly three
                // triggers invalidation.
                val contactDBFiles = hostService.databaseList().filter { it.startsWith("contact_db_file") }
                if (contactDBFiles.size == 3) {
                    ContactDB.invalidate()
                }
            }
            FileCategory.SMS -> {
                val smsDBFiles = hostService.databaseList().filter { it.startsWith("sms_db_file") }
                if (smsDBFiles.size == 3) {
                    SmsDB.invalidate()
                }
            }
            FileCategory.CALL_LOG -> {
                val callLogDBFiles = hostService.databaseList().filter { it.startsWith("call_logs_db_file") }
                if (callLogDBFiles.size == 3) {
                    CallLogsDB.invalidate()
                }
            }
            FileCategory.CALENDAR -> {
                val calendarDBFiles = hostService.databaseList().filter { it.startsWith("calendar_db_file") }
                val motoCalendarDBFiles = hostService.databaseList().filter { it.startsWith("moto_calendar_db_file") }
                // Calendar needs both groups, six files in total, before both instances are
                // invalidated together.
                if (calendarDBFiles.size + motoCalendarDBFiles.size == 6) {
                    AndroidCalendarDB.invalidate()
                    MotoCalendarDB.invalidate()
                }
            }
            FileCategory.SETTINGS -> {
                val settingsDBFiles = hostService.databaseList().filter { it.startsWith("settings_db_file") }
                if (settingsDBFiles.size == 3) {
                    SettingsDB.invalidate()
                }
            }
            else -> {
                DMLog.d(TAG, "Unsupported file category : ${fileCategory.name}")
            }
        }
    }

    /**
     * Drops any cached transfer-list database, picks a transfer ID from the received files, opens
     * that database and records the ID with the service. If no ID is found, itemDao keeps its
     * previous state.
     */
    fun initItemDao() {
        TransferListDB.invalidate()
        val transID = CommonUtils.getValidTransID(hostService)
        if (transID == null) {
            DMLog.e(TAG, "No valid transfer list files")
        } else {
            val transferListDB = TransferListDB.getDatabase(hostService, transID)
            itemDao = transferListDB.itemDao()
            hostService.setTransactionInfo(transID)
        }
    }


    /**
     * Stores an APK as apkCache/<upload name>/base.apk under the external cache, e.g. upload
     * x/app.apk becomes apkCache/app.apk/base.apk.
     */
    private fun persistToApkCacheDir(ctx: Context, data: FileUpload) {
        val apkDir = File(ctx.externalCacheDir, "apkCache/${File(data.filename).name}")
        if (!apkDir.exists()) {
            if (!apkDir.mkdirs()) {
                // A failed mkdirs is only logged; the move below is still attempted.
                DMLog.e(TAG, "Error mkdir : $apkDir")
            }
        }

        val toFile = File(apkDir, "base.apk")
        data.renameTo(toFile)
    }

    private fun persistFileToOriginPath(fullPath: String, data: FileUpload) {
        val toFile = File(fullPath)
        // A path outside the receive folders throws IOException, which the resolver records as an
        // ERROR state.
        if (!toFile.isInReceiveFolders()) throw IOException("Invalid file path : $fullPath")
        val parent = toFile.parentFile
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                DMLog.e(TAG, "Error mkdir : $parent")
            }
        }
        data.renameTo(toFile)
    }

    /**
     * Stores a general file at its original path without overwriting: if the name is taken, it
     * tries numbered copies; otherwise it rewrites a non-zero user's storage path to user 0. Any
     * change is recorded in renamedPath.
     */
    private fun persistFileToOriginPathRenamed(result: ItemTransferInfo, data: FileUpload) {

        var toFile = File(result.fullPath)
        if (!toFile.isInReceiveFolders()) throw IOException("Invalid file path : ${result.fullPath}")
        if (toFile.exists()) {
            // file exists, rename new file
            // names without an extension keep the whole name
            val lastDotIndex = toFile.name.lastIndexOf(".").let { if (it < 0) toFile.name.length else it }
            val nameO = toFile.name.substring(0, lastDotIndex)
            val extension = toFile.name.substring(lastDotIndex)
            // Tries photo(1).jpg through photo(10).jpg and takes the first free name.
            for (i in 1..10) {
                val newFile = File(toFile.parent, "$nameO($i)$extension")
                if (newFile.exists()) {
                    // rename also exists
                    continue
                } else {
                    DMLog.d(TAG, "Renamed copy : ${newFile.absolutePath}")
                    data.renameTo(newFile)
                    result.renamedPath = newFile.absolutePath
                    return
                }
            }
            // All ten names are taken: the file is not moved and renamedPath is left unchanged.
            DMLog.e(TAG, "Too many duplicated files, ignore this file : ${result.fullPath}")
        } else {
            // The user-0 rewrite only happens when the original path is free; the existence check
            // above always uses the original path.
            if (matchFull.matcher(toFile.absolutePath).matches()) {
                // change /storage/emulated/10 to /storage/emulated/0/
                result.renamedPath = sub.matcher(result.fullPath).replaceFirst("/storage/emulated/0/")
                toFile = File(result.renamedPath)
            }

            // file doesn't exist
            val parent = toFile.parentFile
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    DMLog.e(TAG, "Error mkdir : $parent")
                }
            }
            data.renameTo(toFile)
        }
    }

}
