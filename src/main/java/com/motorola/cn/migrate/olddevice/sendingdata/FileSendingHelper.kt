/*
 * Uploads the old device's files to a peer over HTTP through RequestManager and records each
 * item's outcome in the transfer database for the current transaction. Set transactionID first,
 * which opens the DAO, then call init to build the RequestManager around uploadCallback.
 * startSendingFiles queries the items still to send, sorts them, and starts five chains that take
 * items from one shared iterator under UniversalApp.MUTEX; each success or failure callback calls
 * nextDataFile, so the chain keeps going. When the iterator runs dry and no calls are running, the
 * items are queried again, for up to MAX_RETRY_TIMES rounds, and then onUploadComplete is
 * reported. The transfer list DB and its -shm and -wal files go through a separate iterator, one
 * file per successful response.
 */
package com.motorola.cn.migrate.olddevice.sendingdata

import android.app.Application
import android.content.pm.PackageManager
import com.google.gson.Gson
import com.motorola.cn.migrate.olddevice.UploadListener
import com.motorola.cn.migrate.olddevice.network.ClientMessageResolver
import com.motorola.cn.migrate.olddevice.network.RequestManager
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.FileUploadFormData
import com.motorola.cn.migrate.universal.models.ItemTransferInfo
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.ErrorTypePOJO
import com.motorola.cn.migrate.universal.room.SendingStatePOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.TransferListDB
import io.netty.handler.codec.http.HttpResponseStatus
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * The scope comes from MainScope, so every launch without an explicit dispatcher runs on the main
 * dispatcher.
 */
class FileSendingHelper(val app: Application) : CoroutineScope by MainScope() {

    internal var mUploadListener: UploadListener? = null

    /**
     * This iterator is shared by all five sending chains. It stays null until the first round
     * builds it, and it also blocks startSendingFiles from running a second time.
     */
    private var sendingFilesIterator: Iterator<FileUploadFormData>? = null
    /**
     * Once set, this iterator makes later sendTransferListDB calls return early.
     */
    private var dbFilesIterator: Iterator<FileUploadFormData>? = null
    /**
     * Stays null until transactionID is set; every database call here uses ?. and is skipped until
     * then.
     */
    internal var transferDao: TransferItemDao? = null
    internal lateinit var clientMsgResolver: ClientMessageResolver
    /**
     * Only checked when a chain is about to take its next item, so uploads already in flight still
     * finish.
     */
    private var isCanceledByUser = false
    private var isConnectionLost = false
    private var isSendingComplete = false
    /**
     * Armed at the start of each round and cleared by the first chain that finds the iterator
     * empty with no calls running, so only one new round starts.
     */
    private var needRetry = false
    private var retryTime = 0
    lateinit var requestManager: RequestManager

    /**
     * Must run before any send, because requestManager and clientMsgResolver are lateinit.
     */
    suspend fun init(inetSocketAddress: InetSocketAddress, msgResolver: ClientMessageResolver, publicKeySHA256Fp : String?) : FileSendingHelper {
        clientMsgResolver = msgResolver
        requestManager = RequestManager(publicKeySHA256Fp).setServerAddress(inetSocketAddress)
                .setOnMessageListener(clientMsgResolver)
                .setFileUploadCallback(uploadCallback)
                .initHttpClient()
        return this
    }

    fun cancelSending() {
        isCanceledByUser = true
    }

    fun setUploadCallback(callback: UploadListener?) {
        mUploadListener = callback
    }

    var transactionID : String = ""
        set(value) {
            field = value

            // Each new id opens that transaction's database. sendTransferListDB builds its file
            // name from the same id.
            transferDao = TransferListDB.getDatabase(app, value).itemDao()
        }

    // 开始传输文件
    fun startSendingFiles() {
        if (sendingFilesIterator != null) {
            return
        }
        sendSelectedFiles()
    }

    /**
     * Returns true only on the first call made before sending completes. In one batch, it marks
     * every item not yet transferred with NET_WORK_ERROR.
     */
    suspend fun markConnectionLost(): Boolean {
        if (isConnectionLost || isSendingComplete) {
            return false
        }
        DMLog.w(TAG, "Mark failed with net error")
        isConnectionLost = true
        transferDao?.queryNotTransferred()?.map { simplePOJO ->
            ErrorTypePOJO(simplePOJO.id, ErrorType.NET_WORK_ERROR.value)
        }?.let { errList ->
            transferDao?.setErrorTypeBatch(errList)
        }
        return true
    }

    fun sendApkFileToPeer() {
        // For example, package a.b.c is sent as a_b_c.apk.
        val pkName = app.packageName.replace(".", "_")+".apk"
        val appInfo = app.packageManager.getApplicationInfo(app.packageName, PackageManager.MATCH_ALL)
        val apkPath = appInfo.sourceDir
        // The returned flag is ignored. Success arrives in uploadCallback, which calls
        // onMoverApkUploaded for MOVER_APK.
        requestManager.uploadFile(FileUploadFormData(
            FileCategory.MOVER_APK,
            apkPath, pkName))
    }

    // 存在旧设备上的list db
    fun sendTransferListDB() {
        if (dbFilesIterator != null) {
            return
        }

        val dbName = "transfer_list_"+transactionID
        launch(Dispatchers.IO) {
            val dbFile = app.getDatabasePath(dbName)
            val dbFilePath = dbFile.absolutePath
            val dbUploadForm = FileUploadFormData(FileCategory.TRANSFER_LIST_DB, dbFilePath, dbName)
            // SQLite keeps recent WAL-mode changes in the -shm and -wal files, so they are sent
            // along with the main file.
            val shmUploadForm = FileUploadFormData(FileCategory.TRANSFER_LIST_DB, "$dbFilePath-shm", "$dbName-shm")
            val walUpdateForm = FileUploadFormData(FileCategory.TRANSFER_LIST_DB, "$dbFilePath-wal", "$dbName-wal")
            val dbList = listOf(dbUploadForm, shmUploadForm, walUpdateForm)
            dbFilesIterator = dbList.iterator()
            // Only the first file is sent here. Each successful DB response calls nextDBFile
            // again, so the three files go out one after another.
            nextDBFile()
        }
    }

    private fun nextDBFile() {
        checkNotNull(dbFilesIterator).apply {
            if (hasNext()) {
                if (!requestManager.uploadFile(next())) {
                    // A refused DB upload ends this chain and is reported through the DB branch of
                    // handleFailure.
                    handleFailure(FileCategory.TRANSFER_LIST_DB.name)
                }
            }
        }
    }

    private fun sendSelectedFiles() {
        launch {
            delay(RETRY_INTERVAL)
            // retryTime goes 0→1→2→3 over three rounds, so the fourth call reports completion
            // instead of querying.
            if (retryTime >= MAX_RETRY_TIMES) {
                isSendingComplete = true
                clientMsgResolver.onUploadComplete()
                return@launch
            }
            ++retryTime
            DMLog.i(TAG, "Send files for round $retryTime")

            // Items are ordered by the declaration order of their category, and videos are also
            // ordered largest first, so a 900 MB video goes before a 20 MB one. The sort is
            // stable, so other categories keep the order the query returned.
            sendingFilesIterator = transferDao?.querySendingItems()?.map { sendingItem ->
                val type = nameToCategory(sendingItem.category)
                // Only video sizes are read, because only videos are ordered by size.
                val fileSize = if (type == FileCategory.VIDEO) getFileSize(sendingItem.path) else 0L

                FileUploadFormData(type, sendingItem.path, sendingItem.fileName, fileSize)
            }?.sortedWith(
                compareBy<FileUploadFormData> { it.dataCategory.ordinal }
                    .thenByDescending { currentItem ->
                        if (currentItem.dataCategory == FileCategory.VIDEO) {
                            currentItem.fileSize
                        } else {
                            0L
                        }
                    }
            )?.iterator()

            needRetry = true
            // 同时开启5路发送
            repeat(5) {
                launch {
                    DMLog.d(TAG, "Launch sending cycle : $it")
                    nextDataFile()
                }
            }
        }
    }

    private fun getFileSize(filePath: String?) : Long {
        return try {
            // A null path throws inside the try, so it yields 0 just as a missing file does.
            File(filePath).length()
        } catch (e: Exception) {
            DMLog.e(TAG, "Failed to get file size for $filePath $e")
            0
        }
    }

    private fun nameToCategory(category: String) : FileCategory {
        // The stored category string must exactly match the name of a FileCategory constant.
        return FileCategory.valueOf(category)
    }

    // 发送逻辑
    internal fun nextDataFile() {
        launch {
            if (isCanceledByUser) {
                return@launch
            }
            val iterator = sendingFilesIterator ?: return@launch
            // The lock stops two chains from taking the same item and makes the empty-iterator
            // check below atomic.
            UniversalApp.MUTEX.withLock {
                if (iterator.hasNext()) {
                    val nextItem = iterator.next()
                    // A refused upload does not produce a callback. So the item is marked
                    // FILE_NOT_FOUND, by the first row that matches its path and category, and the
                    // chain moves straight on to the next item.
                    if (!requestManager.uploadFile(nextItem)) {
                        // 如果文件不存在，记录到error中，不再传递
                        transferDao?.queryItemByPathAndCategory(nextItem.filePath, nextItem.dataCategory.name)?.let { errorItem ->
                            errorItem.takeUnless { it.isNullOrEmpty() }?.let { nonNullItems ->
                                transferDao?.setErrorType(ErrorTypePOJO(nonNullItems[0].id, ErrorType.FILE_NOT_FOUND.value))
                            }
                        }
                        nextDataFile()
                    }
                } else if (requestManager.noMoreRunningCalls() && needRetry) {
                    needRetry = false
                    // 已发送完成需要重新查询一遍待传文件
                    launch {
                        sendSelectedFiles()
                    }
                }
            }

        }
    }

    /**
     * handleFailure treats a tag equal to TRANSFER_LIST_DB's name as part of the DB chain, and any
     * other tag as a data file.
     */
    private val uploadCallback = object : RequestManager.UploadCallback {
        override fun onResponse(tag: String, body: String?, code: Int) {
            if (body == null) {
                DMLog.e(TAG, "Response body is empty")
                handleFailure(tag)
                return
            }
            // The status is checked before parsing, and the failure log shows the raw body.
            if (code != HttpResponseStatus.OK.code()) {
                DMLog.e(TAG, "Upload failure CODE : $code\n$body")
                handleFailure(tag)
                return
            }
            // The response body holds the details of the file that was uploaded. Its category
            // decides which chain continues.
            val fileInfo = Gson().fromJson(body, ItemTransferInfo::class.java)

            when (fileInfo.fileCategory) {
                // APP_DATA_DB responses also move the DB iterator forward.
                FileCategory.TRANSFER_LIST_DB, FileCategory.APP_DATA_DB -> {
                    DMLog.i(TAG, "Send DB success : ${fileInfo.fileName}")
                    nextDBFile()
                }
                else -> {
                    DMLog.i(TAG, "Send File success : ${fileInfo.fileName}, ${fileInfo.fileCategory}")
                    if (fileInfo.fileCategory == FileCategory.MOVER_APK) {
                        clientMsgResolver.onMoverApkUploaded()
                    }

                    launch {
                        // 记录发送成功
                        val item = transferDao?.queryItemByPathAndCategory(fileInfo.fullPath, fileInfo.fileCategory.name)
                        // Only the first row that matches the path and category is marked as sent
                        // with SUCCESS.
                        item?.takeIf { it.isNotEmpty() }?.let { nonNullItems ->
                            transferDao?.let { nonNullTransferDao ->
                                SendingStatePOJO(nonNullItems[0].id, true, ErrorType.SUCCESS.value).also { updateItem ->
                                    nonNullTransferDao.updateSendingState(updateItem)
                                }
                            }
                        }

                        // The next item is picked only after the success is written, so a later
                        // re-query leaves this file out.
                        nextDataFile()
                    }
                }
            }
        }

        override fun onFailure(tag: String, filePath: String, e: IOException) {
            DMLog.e(TAG, "Upload failed:${e.message} :: $tag:$filePath ")
            handleFailure(tag)
        }
    }

    private fun handleFailure(tag: String) {
        launch {
            // The 500 ms pause comes before any failure is reported or the next item is picked.
            delay(FAILED_DELAY)
            if (tag == FileCategory.TRANSFER_LIST_DB.name) {
                clientMsgResolver.onDBUploadFailed()
                mUploadListener?.apply { onTransferListUploadFailed() }
            } else {
                clientMsgResolver.onUploadFileFailed()
                mUploadListener?.apply { onFileUploadFailed() }
                // Going on after a failed data file keeps this chain from stalling. A failed DB
                // file ends the DB chain instead.
                nextDataFile()
            }
        }
    }

    companion object {
        const val TAG = "FileSendingHelper"
        /**
         * Delay in milliseconds before each sending round.
         */
        const val RETRY_INTERVAL = 300L
        const val MAX_RETRY_TIMES = 3
        const val FAILED_DELAY = 500L
    }
}
