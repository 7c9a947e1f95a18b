/*
 * Answers a client's download request by sending either the transfer list as JSON text or a file
 * over the HTTP channel. The request's download type chooses the branch. Before the list is
 * serialized, each data category's transferred records are checked. A category with too few
 * transferred entries is reset to not transferred, and its database files are deleted. File
 * downloads first resolve a name and path pair, then report progress and completion to the hosting
 * service through a callback.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.network.HttpChannelManager
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.MoverHttpRequestInfo
import com.motorola.cn.migrate.universal.room.IsTransferredPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.TransferListDB
import io.netty.handler.codec.http.HttpResponseStatus
import java.io.File

class FileRespondMgr(
    private val hostService: WirelessService
) {
    companion object {
        const val TAG = "FileRespondMgr"
    }

    /**
     * Responds to a client download request, either with the transfer list as plain text
     * or with the requested file.
     */
    suspend fun respondDownload(channelMgr: HttpChannelManager, requestInfo: MoverHttpRequestInfo) {
        val type = requestInfo.downloadType
        // Only "1" streams a file, and any value other than "0" or "1" falls back to the transfer
        // list.
        when (type) {
            "0" -> {
                respondPlainText(channelMgr, requestInfo)
            }
            "1" -> {
                respondFileInternal(channelMgr, requestInfo, object: HttpChannelManager.ProgressCB {
                    override fun onProgress(progress: Float) {
                        // Each progress update is only stored on the service's sendProgress field
                        // and is not forwarded anywhere from here.
                        hostService.sendProgress = progress
                    }

                    override fun onComplete(fileName: String) {
                        hostService.onResponseFileFinish(fileName)
                    }
                })
            }
            else -> {
                respondPlainText(channelMgr, requestInfo)
            }
        }
    }

    private suspend fun respondPlainText(channelMgr: HttpChannelManager, requestInfo: MoverHttpRequestInfo) {
        try {
            // The database is opened by the request's downloadName, so different names read
            // different transfer lists.
            val dao = TransferListDB.getDatabase(hostService.applicationContext, requestInfo.downloadName).itemDao()
            // The check has to run before queryAll so that entries it resets appear as not
            // transferred in the JSON sent back.
            checkDBFileIsIntegrity(dao)
            val list = dao.queryAll()
            val content = Gson().toJson(list)
            channelMgr.respondCharSequence(content, HttpResponseStatus.OK)
        } catch (e: Exception) {
            channelMgr.respondCharSequence(e.message ?: "Download failed", HttpResponseStatus.INTERNAL_SERVER_ERROR)
        }
    }

    private fun respondFileInternal(channelMgr: HttpChannelManager, requestInfo: MoverHttpRequestInfo, callback: HttpChannelManager.ProgressCB) {
        val filePathInfo = getFilePath(requestInfo.dlCategory, requestInfo.downloadName)
        DMLog.d(TAG, "DL Info: $filePathInfo")
        // respondFile takes the name first and the path second, in the same order as the pair from
        // getFilePath.
        channelMgr.respondFile(filePathInfo.first, filePathInfo.second, callback)
    }

    /**
     * @return pair first: filename, second: file path
     */
    private fun getFilePath(category: String, fileName: String): Pair<String, String> {
        return if (category == "dl_category_apk") {
            // For example, "com.example.app" becomes "com_example_app.apk", and File.name keeps
            // only the text after the last path separator.
            val tmp = File(fileName.replace(".", "_") + ".apk").name
            try {
                // Here fileName is used as a package name, and sourceDir of the returned info
                // gives the installed APK's path.
                val info = hostService.packageManager.getApplicationInfo(fileName, 131072)
                Pair(tmp, info.sourceDir)
            } catch (e: Exception) {
                DMLog.e(TAG, "Get APK file error: ${e.message}")
                // When the lookup fails, the pair holds the raw fileName first and the derived
                // .apk name second, instead of a resolved path.
                Pair(fileName, tmp)
            }
        } else {
            // Every category other than APK gets the path of the "migration_transaction" database,
            // whatever fileName asks for.
            Pair(fileName, hostService.getDatabasePath("migration_transaction").absolutePath)
        }
    }

    /**
     * Check some db files to make sure these files aren't corrupted.
     * When a category has fewer transferred entries than expected, its entries are marked
     * as not transferred and its db files are deleted:
     * 1. contact db: count < 3
     * 2. sms db: count < 3
     * 3. call log db: count < 3
     * 4. calendar db: count < 6
     * 5. setting db: count < 3 (only entries whose file name starts with settings_db_file)
     */
    private suspend fun checkDBFileIsIntegrity(itemDao: TransferItemDao) {
        // Only entries already marked as transferred are returned, so the threshold counts
        // transferred records only.
        val contactList = itemDao.queryTransferredByCategory(FileCategory.CONTACTS.name)
        // With 2 contact entries, both are reset and contact_db_file is deleted. An empty list
        // also deletes the file, and 3 or more leaves everything as it is.
        if (contactList.size < 3) {
            for (file in contactList) {
                itemDao.updateTransferredState(IsTransferredPOJO(file.id, false))
            }

            val dbFiles = arrayOf("contact_db_file")
            CommonUtils.deleteDBFile(dbFiles, hostService.application)
        }

        val smsList = itemDao.queryTransferredByCategory(FileCategory.SMS.name)
        if (smsList.size < 3) {
            for (file in smsList) {
                itemDao.updateTransferredState(IsTransferredPOJO(file.id, false))
            }

            val dbFiles = arrayOf("sms_db_file")
            CommonUtils.deleteDBFile(dbFiles, hostService.application)
        }

        val callLogList = itemDao.queryTransferredByCategory(FileCategory.CALL_LOG.name)
        if (callLogList.size < 3) {
            for (file in callLogList) {
                itemDao.updateTransferredState(IsTransferredPOJO(file.id, false))
            }

            val dbFiles = arrayOf("call_logs_db_file")
            CommonUtils.deleteDBFile(dbFiles, hostService.application)
        }

        val calendarList = itemDao.queryTransferredByCategory(FileCategory.CALENDAR.name)
        // Calendar needs at least 6 transferred entries, and on failure both calendar database
        // files are removed together.
        if (calendarList.size < 6) {
            for (file in calendarList) {
                itemDao.updateTransferredState(IsTransferredPOJO(file.id, false))
            }

            val calendarFiles = arrayOf("calendar_db_file", "moto_calendar_db_file")
            CommonUtils.deleteDBFile(calendarFiles, hostService.application)
        }

        val settingList = itemDao.queryTransferredByCategory(FileCategory.SETTINGS.name).filter {
            // Only entries whose file name starts with settings_db_file are counted
            it.fileName.startsWith("settings_db_file")
        }
        // Settings entries removed by the filter are also never reset, even when this branch
        // deletes settings_db_file.
        if (settingList.size < 3) {
            for (file in settingList) {
                itemDao.updateTransferredState(IsTransferredPOJO(file.id, false))
            }

            val dbFiles = arrayOf("settings_db_file")
            CommonUtils.deleteDBFile(dbFiles, hostService.application)
        }
    }
}
