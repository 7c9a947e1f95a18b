/*
 * Uploads the selected data files and the transfer-list database to the new device, one file at a
 * time, with each upload's callback starting the next. init builds the RequestManager and must run
 * first, and transactionID must be set before either sending method, since both read it. Data
 * files go in rounds: each round reads items from the transaction's database, sorts them by
 * category and walks them through nextDataFile. When a round runs out, another starts, until
 * MAX_RETRY_TIMES rounds have run. Results are written back to that database, which
 * markConnectionLost also updates.
 */
package com.motorola.cn.migrate.olddevice

import android.app.Application
import com.google.gson.Gson
import com.motorola.cn.migrate.olddevice.network.ClientMessageResolver
import com.motorola.cn.migrate.olddevice.network.RequestManager
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.model.FileUploadFormData
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.ItemTransferInfo
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.ErrorTypePOJO
import com.motorola.cn.migrate.universal.room.SendingStatePOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import io.netty.handler.codec.http.HttpResponseStatus
import java.io.IOException
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Push Data files to new device
 */
internal class FileSendingHelper(val app: Application) : CoroutineScope by MainScope() {
    lateinit var transactionID: String
    lateinit var requestManager: RequestManager
    private lateinit var clientMsgResolver: ClientMessageResolver
    private lateinit var transferDao: TransferItemDao
    /**
     * Counts rounds started by sendSelectedFiles, not single-file retries, and is never reset, so
     * one helper runs at most MAX_RETRY_TIMES rounds.
     */
    private var retryTime = 0
    /**
     * Replaced at the start of each round; once non-null, startSendingFiles does nothing.
     */
    private var sendingFilesIterator: Iterator<FileUploadFormData>? = null
    /**
     * Holds the database file and its -shm and -wal companions; each successful DB response
     * advances it by one.
     */
    private var dbFilesIterator: Iterator<FileUploadFormData>? = null
    /**
     * Keeps both chains moving: a success advances the DB or data iterator, and every failure goes
     * through handleFailure.
     */
    private val uploadCallback = object : RequestManager.UploadCallback {
        override fun onResponse(category: String, response: String?, code: Int) {
            // A null response is logged and handled as a failure for that upload.
            response?.let {
                // The status is checked before parsing, and the failure log shows the raw body.
                if (code != HttpResponseStatus.OK.code()) {
                    DMLog.e(TAG, "Upload failure CODE : $code\n$response")
                    handleFailure(category)
                    return
                }
                val result = Gson().fromJson(response, ItemTransferInfo::class.java)
                // The category echoed in the response body, not the callback's category argument,
                // picks which chain advances.
                when (result.fileCategory) {
                    FileCategory.TRANSFER_LIST_DB -> {
                        DMLog.d(TAG, "Send DB success : ${result.fileName}")
                        nextDBFile()
                    }

                    else -> {
                        DMLog.d(TAG, "Send File success : ${result.fileName}, ${result.fileCategory}")
                        // Only the first row matching the echoed path and category is marked sent;
                        // if none match, the next file is still sent.
                        launch {
                            val queryResult: List<UniSimplePOJO> =
                                transferDao.queryItemByPathAndCategory(
                                    result.fullPath,
                                    result.fileCategory.name
                                )
                            if (queryResult.isNotEmpty())
                                transferDao.updateSendingState(
                                    SendingStatePOJO(queryResult[0].id, true, ErrorType.SUCCESS.value)
                                )
                            nextDataFile()
                        }
                    }
                }
            }
            if (response == null) {
                DMLog.e(TAG, "Response body is empty")
                handleFailure(category)
            }
        }

        override fun onFailure(category: String, fullPath: String, e: IOException) {
            DMLog.e(TAG, "Upload failed:${e.message} :: $category:$fullPath ")
            handleFailure(category)
        }
    }
    /**
     * Set only when the last round ends, so markConnectionLost ignores a drop after that.
     */
    private var isSendingComplete = false
    private var isCanceledByUser: Boolean = false
    private var isConnectionLost = false

    fun startSendingFiles() {
        if (sendingFilesIterator != null) return
        sendSelectedFiles()
    }

    fun sendTransferListDB() {
        if (dbFilesIterator != null) return
        val dbName = "transfer_list_$transactionID"
        launch(Dispatchers.IO) {
            val dbFilePath = app.getDatabasePath(dbName).absolutePath
            val dbFileUploadData = FileUploadFormData(
                FileCategory.TRANSFER_LIST_DB,
                dbFilePath,
                dbName
            )
            val dbFileShmUploadData = FileUploadFormData(
                FileCategory.TRANSFER_LIST_DB,
                "$dbFilePath-shm",
                "$dbName-shm"
            )
            val dbFileWalUploadData = FileUploadFormData(
                FileCategory.TRANSFER_LIST_DB,
                "$dbFilePath-wal",
                "$dbName-wal"
            )

            // nextDBFile sends the next file only after a successful response, so a failure on the
            // main file stops the -shm and -wal uploads.
            val dbList = ArrayList<FileUploadFormData>().apply {
                add(dbFileUploadData)
                add(dbFileShmUploadData)
                add(dbFileWalUploadData)
            }

            dbFilesIterator = dbList.iterator()
            nextDBFile()
        }


    }

    private fun nextDBFile() {
        // Once all three are sent, nothing more happens; no completion callback is raised for the
        // database here.
        if (dbFilesIterator!!.hasNext()) {
            if (!requestManager.uploadFile(dbFilesIterator!!.next())) {
                handleFailure(FileCategory.TRANSFER_LIST_DB.name)
            }
        }
    }

    internal fun nextDataFile() {
        // Cancelling stops the chain here: the upload already in flight finishes, but no next
        // file, new round or onUploadComplete follows.
        if (isCanceledByUser) return
        sendingFilesIterator?.let {
            if (it.hasNext()) {
                val data = it.next()
                // A false return gets no callback, so the item is marked FILE_NOT_FOUND and the
                // chain is advanced from here instead.
                if (!requestManager.uploadFile(data)) {
                    launch {
                        val queryResult: List<UniSimplePOJO> =
                            transferDao.queryItemByPathAndCategory(data.filePath, data.dataCategory.name)
                        if (queryResult.isNotEmpty())
                            transferDao.setErrorType(
                                ErrorTypePOJO(
                                    queryResult[0].id,
                                    ErrorType.FILE_NOT_FOUND.value
                                )
                            )
                        nextDataFile()
                    }
                }
            } else {
                // An exhausted round starts the next one, which may send nothing if the query
                // returns no rows.
                sendSelectedFiles()
            }
        }
    }

    private fun sendSelectedFiles() {
        // Example: rounds 1, 2 and 3 raise retryTime to 1, 2 and 3; when round 3 runs out, 3 >= 3
        // ends sending with onUploadComplete.
        if (retryTime >= MAX_RETRY_TIMES) {
            isSendingComplete = true
            clientMsgResolver.onUploadComplete()
            return
        }
        ++retryTime
        DMLog.d(TAG, "Send files for round $retryTime")
        launch {
            // Only rounds after the first wait RETRY_INTERVAL before querying again.
            if (retryTime > 1) {
                delay(RETRY_INTERVAL)
            }
            // transferDao is first assigned here, and the upload callback and markConnectionLost
            // both rely on it.
            transferDao = TransferListDB.getDatabase(app, transactionID).itemDao()
            val itemList = transferDao.querySendingItems()
            // sortedBy is stable, so files are grouped by category in enum declaration order and
            // keep their query order within a category.
            val dataFiles = itemList.map { item ->
                FileUploadFormData(nameToCategory(item.category), item.path, item.fileName)
            }.sortedBy { data ->
                data.dataCategory.ordinal
            }
            sendingFilesIterator = dataFiles.iterator()
            nextDataFile()
        }
    }

    private fun nameToCategory(category: String): FileCategory {
        // Enum valueOf throws IllegalArgumentException for a name that is not a FileCategory
        // constant.
        return FileCategory.valueOf(category)
    }

    /**
     * After FAILED_DELAY, a DB failure is only reported and stops the DB chain, while a data-file
     * failure is reported and the next file is sent anyway.
     */
    private fun handleFailure(category: String) {
        launch {
            delay(FAILED_DELAY)
            if (category == FileCategory.TRANSFER_LIST_DB.name) {
                clientMsgResolver.onDBUploadFailed()
            } else {
                clientMsgResolver.onUploadFileFailed()
                nextDataFile()
            }
        }
    }

    /**
     * Returns this so the call can be chained; the resolver receives both server messages and
     * upload-state events.
     */
    suspend fun init(serverAddress: InetSocketAddress, resolver: ClientMessageResolver): FileSendingHelper {
        clientMsgResolver = resolver
        requestManager = RequestManager()
            .setServerAddress(serverAddress)
            .setOnMessageListener(clientMsgResolver)
            .setFileUploadCallback(uploadCallback)
            .initHttpClient()
        return this
    }

    /**
     * Only sets the flag that nextDataFile checks; it does not interrupt an upload already in
     * progress.
     */
    fun cancelSending() {
        this.isCanceledByUser = true
    }

    /**
     * Returns true only on the first call before sending completes, after marking every
     * not-transferred item NET_WORK_ERROR; later calls return false.
     */
    suspend fun markConnectionLost() : Boolean {
        if (isConnectionLost || isSendingComplete) return false
        DMLog.w(TAG, "Mark failed with net error")
        isConnectionLost = true
        transferDao.queryNotTransferred().forEach { item ->
            transferDao.setErrorType(
                ErrorTypePOJO(
                    item.id,
                    ErrorType.NET_WORK_ERROR.value
                )
            )
        }
        return true
    }

    companion object {
        const val TAG = "FileSendingHelper"
        const val MAX_RETRY_TIMES = 3
        const val RETRY_INTERVAL = 200L
        const val FAILED_DELAY = 500L
    }
}
