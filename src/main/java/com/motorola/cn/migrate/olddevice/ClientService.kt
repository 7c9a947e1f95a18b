/*
 * Runs the old phone's end of a migration as a bound service on the main coroutine scope. A screen
 * calls ClientBinder.connectServer, which builds a FileSendingHelper with a ClientMessageResolver
 * made on this service; the public on... methods relay peer events as numbered Messages to
 * whichever of three Messengers the screens registered: connect, data selection or sending.
 * Outgoing actions are formatted by msgFormatter and sent over the helper's requestManager.
 * isConnectionEstablished decides whether the Wi-Fi Direct receiver reports a loss, and totalSent
 * adds up upload progress until connectServer or startSending resets it.
 */
package com.motorola.cn.migrate.olddevice

import android.Manifest.permission
import android.app.Service
import android.app.backup.BackupManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Binder
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.google.gson.Gson
import com.motorola.cn.migrate.brcore.transport.MoverTransportService
import com.motorola.cn.migrate.olddevice.network.ClientMessageResolver
import com.motorola.cn.migrate.olddevice.sendingdata.FileSendingHelper
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.message.ActionName
import com.motorola.cn.migrate.universal.message.CommonResponseInfo
import com.motorola.cn.migrate.universal.message.MessageFormatter
import com.motorola.cn.migrate.universal.message.VerConfirmResponseInfo
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.DownloadRequestInfo
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The old phone's side of a migration. It holds the connection to the new phone (WebSocket and
 * HTTPS clients through FileSendingHelper), relays what the new phone says to the bound screens
 * as numbered Messages, and sends the selected files. The screens reach it through ClientBinder.
 */
class ClientService : Service(), CoroutineScope by MainScope() {

    /**
     * Codes below 1000 go to the connect screen and 2001 to 2004 to the sending screen. The 100xx
     * codes go to the data selection screen and must equal the MSG_ constants that
     * DataSelectViewModel's handler matches.
     */
    companion object {
        const val TAG = "ClientService"
        const val MSG_SERVER_BOUND = 100
        const val MSG_APK_DOWNLOADED = 200
        const val MSG_APK_DL_PROGRESS = 300
        const val MSG_APK_DL_COMPLETE = 400
        const val MSG_UPDATE_UI_PROGRESS = 2001
        const val MSG_UPLOAD_COMPLETE = 2002
        const val MSG_SERVER_CANCEL = 2003
        const val MSG_CONNECTION_LOST = 2004
        const val MSG_SERVER_READY = 10010
        const val MSG_SERVER_DISCONNECT = 10030
        const val MSG_SERVER_BATTERY_LEVEL = 10040
        const val MSG_DOWNLOAD_LIST_RECEIVED = 10060
        /**
         * Sent as the category of the DownloadRequestInfo in downloadApk.
         */
        const val DL_CATEGORY_APK = "dl_category_apk"
    }

    val msgFormatter = MessageFormatter()
    /**
     * Set from the version confirmation's success, and cleared by connectServer and
     * releaseService.
     */
    var isConnectionEstablished = false
    private val binder = ClientBinder()
    private var fileSendingHelper: FileSendingHelper? = null
    private var connectClient: Messenger? = null
    private var dataSelectClient: Messenger? = null
    private var sendingDataClient: Messenger? = null
    /**
     * Only stored here and read back through ClientBinder.transferList.
     */
    private var transferList: String? = null
    /**
     * Replaced as a whole by sendDownloadList; getDownloadList returns this same instance, not a
     * copy.
     */
    private var downloadList = ArrayList<DownloadAppItem>()
    private var isOOBE = false
    /**
     * Running byte total behind the sending screen's progress; connectServer and startSending
     * reset it to 0, so each sending counts from zero.
     */
    private val totalSent = AtomicLong(0)

    /** The Wi-Fi Direct group this phone joined: once it is gone, so is the new phone. */
    private var p2pReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val ni: NetworkInfo? = intent?.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO)
            // The receiver ignores a change that leaves the group connected, and any change that
            // comes before a successful version confirmation.
            if (isConnectionEstablished && ni != null && !ni.isConnected) {
                onSocketFailure("Wi-Fi Direct group left")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with stopListenToWifiDirect, which onDestroy or a screen may call first; nulling
        // the field keeps the receiver from being unregistered twice.
        registerReceiver(p2pReceiver, IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION))
    }

    override fun onBind(intent: Intent?): IBinder {
        DMLog.d(TAG, "ClientService onBind")
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        binder.stopListenToWifiDirect()
        // Cancels MainScope, which drops any pending connectServer init and connection-loss check.
        cancel()
        DMLog.d(TAG, "Client service destroy")
    }

    /**
     * A null client drops the message silently. Exceptions from Messenger.send, such as a
     * RemoteException once the screen's handler is gone, are logged and not rethrown.
     */
    private fun send(client: Messenger?, what: Int, obj: Any? = null) {
        try {
            client?.send(Message.obtain(null, what).also { it.obj = obj })
        } catch (e: Exception) {
            DMLog.w(TAG, "Send message $what failed : ${e.message}")
        }
    }

    private fun sendAction(actionName: ActionName, extra: String? = ""): Boolean {
        // Returns false while there is no helper or requestManager; otherwise it returns what
        // sendMessage reports.
        return fileSendingHelper?.requestManager?.sendMessage(msgFormatter.formatAction(actionName, extra)) ?: false
    }

    fun downloadTransferList(name: String?, callback: Callback) {
        // A null name is requested as the empty string.
        fileSendingHelper?.requestManager?.downloadStrings(callback, name ?: "")
    }

    fun notifyServerBond(info: VerConfirmResponseInfo) {
        // A failed confirmation leaves the flag false, so Wi-Fi Direct changes stay unreported.
        isConnectionEstablished = info.success
        isOOBE = info.isOOBE
        send(connectClient, MSG_SERVER_BOUND, info)
    }

    fun onBatteryLevelResponse(extra: String) {
        val response = Gson().fromJson(extra, CommonResponseInfo::class.java)
        // Only the success flag goes on, and the data selection handler casts obj to Boolean.
        send(dataSelectClient, MSG_SERVER_BATTERY_LEVEL, response.success)
    }

    fun onDownloadListResponse(extra: String) {
        val response = Gson().fromJson(extra, CommonResponseInfo::class.java)
        send(dataSelectClient, MSG_DOWNLOAD_LIST_RECEIVED, response.success)
    }

    /** The new phone is ready for the files: the screen that is up goes on to sending. */
    fun onServerReady() {
        // Falls back to the connect screen while no data selection screen has registered its
        // Messenger.
        send(dataSelectClient ?: connectClient, MSG_SERVER_READY)
    }

    fun onServerWaitingCanceled() {
        send(dataSelectClient, MSG_SERVER_DISCONNECT)
    }

    fun onServerReceiveCanceled() {
        send(sendingDataClient, MSG_SERVER_CANCEL)
    }

    fun onRequestingUploadApk() {
        fileSendingHelper?.sendApkFileToPeer()
    }

    fun onServerPing() {
        fileSendingHelper?.requestManager?.pongReceiver()
    }

    fun onUploadDataSentSize(size: Long) {
        // addAndGet returns the new running total, so the screen gets the bytes sent so far rather
        // than the increment: reports of 100 and 50 send 100, then 150.
        send(sendingDataClient, MSG_UPDATE_UI_PROGRESS, totalSent.addAndGet(size))
    }

    fun onDBUploadFailed() {
        DMLog.e(TAG, "Transfer list upload failed")
    }

    fun onUploadFileFailed() {
        DMLog.w(TAG, "A file failed to upload")
    }

    fun onUploadComplete() {
        // The peer is told before the sending screen.
        sendAction(ActionName.UPLOAD_COMPLETE)
        send(sendingDataClient, MSG_UPLOAD_COMPLETE)
    }

    fun onMoverApkUploaded() {
        DMLog.i(TAG, "Mover APK uploaded to the peer")
    }

    fun onSocketClose(reason: String) {
        DMLog.w(TAG, "Socket closed : $reason")
        onConnectionLost()
    }

    fun onSocketFailure(msg: String?) {
        DMLog.e(TAG, "Socket failure : $msg")
        onConnectionLost()
    }

    private fun onConnectionLost() {
        launch {
            // The helper is read once, so a connectServer that replaces it meanwhile does not
            // change which helper is asked; with no helper nothing is sent.
            val helper = fileSendingHelper ?: return@launch
            // markConnectionLost runs on the IO dispatcher, and the screens hear of the loss only
            // when it returns true.
            if (withContext(Dispatchers.IO) { helper.markConnectionLost() }) {
                send(sendingDataClient, MSG_CONNECTION_LOST)
                send(dataSelectClient, MSG_SERVER_DISCONNECT)
            }
        }
    }

    /**
     * Returned by onBind. As an inner class it reads and writes the service's fields directly, so
     * screens call it as a plain object.
     */
    inner class ClientBinder : Binder() {

        val transferList: String?
            get() = this@ClientService.transferList

        val isOOBE: Boolean
            get() = this@ClientService.isOOBE

        /** Connects to the new phone at the message's socket_address; 100 answers on msg.replyTo. */
        fun connectServer(msg: Message, certFp: String?) {
            connectClient = msg.replyTo
            // The Bundle must hold an InetSocketAddress under this key.
            val address = msg.data.getSerializable("socket_address") as InetSocketAddress
            isConnectionEstablished = false
            totalSent.set(0)
            // The helper is assigned inside the coroutine, so right after connectServer returns,
            // fileSendingHelper may still be null or the previous helper, and the ?. calls below
            // act on that.
            launch {
                fileSendingHelper = FileSendingHelper(application)
                    .init(address, ClientMessageResolver(this@ClientService), certFp)
            }
        }

        fun setTransactionID(transactionId: String) {
            // Does nothing while no helper exists.
            fileSendingHelper?.transactionID = transactionId
        }

        fun setTransferList(list: String?) {
            this@ClientService.transferList = list
        }

        fun setDataSelectVmMessenger(msg: Message) {
            dataSelectClient = msg.replyTo
        }

        fun setSendingDataMsgHandler(msg: Message) {
            sendingDataClient = msg.replyTo
        }

        fun setUploadCallback(callback: UploadListener?) {
            fileSendingHelper?.setUploadCallback(callback)
        }

        fun ensureRemoteBattery(): Boolean {
            return sendAction(ActionName.ENSURE_BATTERY_LEVEL)
        }

        suspend fun sendDownloadList(list: ArrayList<DownloadAppItem>) {
            downloadList = list
            // Returns without the peer's answer and ignores whether the send succeeded; the reply
            // comes later through onDownloadListResponse as 10060.
            sendAction(ActionName.APK_DOWNLOAD_LIST, Gson().toJson(list))
        }

        /** "1" keeps what the new phone already received (a resume), "0" starts over. */
        suspend fun callServerToDeleteExistedTransferData(transactionId: String, isResume: String): Boolean {
            DMLog.d(TAG, "Delete transfer data of $transactionId on the server, resume : $isResume")
            // transactionId is only logged; the action carries nothing but isResume.
            return sendAction(ActionName.SERVER_DELETE_TRANSFER_DB, isResume)
        }

        fun startSendingDBFiles() {
            fileSendingHelper?.sendTransferListDB()
        }

        fun startSending() {
            totalSent.set(0)
            fileSendingHelper?.startSendingFiles()
        }

        fun startSending(identifier: String) {
            DMLog.i(TAG, "Start sending for transfer $identifier")
            // The identifier is only logged; this call also resets totalSent.
            startSending()
        }

        fun onSelectionCanceled() {
            sendAction(ActionName.CLIENT_SELECTION_CANCELED)
        }

        fun onSendingCanceled() {
            // The peer is told before the local sending is canceled.
            sendAction(ActionName.CLIENT_SENDING_CANCELED)
            fileSendingHelper?.cancelSending()
        }

        fun getDownloadList(): ArrayList<DownloadAppItem> = downloadList

        /**
         * Asks the new phone for its own APK (an upgrade from the peer): 300 progress, 200 the file;
         * 400 only when the download fails.
         */
        fun downloadApk() {
            // Asks for this app's own package name under the APK category.
            val requestInfo = DownloadRequestInfo(1, packageName, DL_CATEGORY_APK)
            fileSendingHelper?.requestManager?.downloadStreamFile(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    DMLog.e(TAG, "APK download failed : ${e.message}")
                    send(connectClient, MSG_APK_DL_COMPLETE)
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.body
                    if (!response.isSuccessful || body == null) {
                        DMLog.e(TAG, "APK download failed : ${response.code}")
                        send(connectClient, MSG_APK_DL_COMPLETE)
                        return
                    }
                    // Saved as apkCache/<package name with dots as underscores>.apk in the
                    // external cache, so a package a.b.c becomes a_b_c.apk. mkdirs creates the
                    // folder when it is missing.
                    val apk = File(File(externalCacheDir, "apkCache").apply { mkdirs() },
                        packageName.replace(".", "_") + ".apk")
                    // contentLength is -1 when the size is unknown; then no progress is sent, only
                    // 200 at the end.
                    val total = body.contentLength()
                    var written = 0L
                    body.byteStream().use { input ->
                        apk.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                written += read
                                if (total > 0) {
                                    // Progress is a fraction from 0 to 1, sent after every read of
                                    // up to 64 KB: 32 MB written of 64 MB sends 0.5.
                                    send(connectClient, MSG_APK_DL_PROGRESS, written.toFloat() / total)
                                }
                            }
                        }
                    }
                    // obj carries the File, written in full.
                    send(connectClient, MSG_APK_DOWNLOADED, apk)
                }
            }, requestInfo)
        }

        fun disableBackupTransport() {
            // Without the BACKUP permission the transport was never selected.
            if (!CommonUtils.hasPermission(permission.BACKUP)) {
                return
            }
            val backupManager = BackupManager(this@ClientService)
            val moverComponent = ComponentName(this@ClientService, MoverTransportService::class.java)
            // Backup is turned off only when this app's MoverTransportService is the current
            // transport.
            if (backupManager.currentTransportComponent == moverComponent) {
                backupManager.isBackupEnabled = false
                DMLog.d(TAG, "Disable backup transport")
            }
        }

        fun stopListenToWifiDirect() {
            p2pReceiver?.let {
                unregisterReceiver(it)
                p2pReceiver = null
            }
        }

        /**
         * Marks the connection gone and sets the sending's cancel flag (nothing is closed here); the
         * service stays for the report.
         */
        fun releaseService() {
            isConnectionEstablished = false
            fileSendingHelper?.cancelSending()
            stopSelf()
        }

        fun stopService() {
            stopSelf()
        }
    }
}
