/*
 * Runs the receiving side of a wireless migration as a foreground bound service: it brings up a
 * soft AP or P2P link, starts a Netty server, and relays transfer events to UI clients through
 * Messengers. A client binds, registers its reply Messengers through ServerBinder and calls
 * enableHotspot. apInfoCallback then forwards the AP info, starts the server and arms an
 * inactivity timer. Network handlers call back into the public methods to persist uploads, apply
 * data, count progress and answer WebSocket actions. The receive and apply managers exist only
 * after the server reports it started, and releaseService shuts down the server, the soft AP and
 * the service.
 */
package com.motorola.cn.migrate.newdevice

import android.Manifest.permission
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.SystemClock
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.motorola.cn.migrate.brcore.transport.MoverTransportService
import com.motorola.cn.migrate.newdevice.datatransfer.DataApplyMgr
import com.motorola.cn.migrate.newdevice.datatransfer.FileReceiveMgr
import com.motorola.cn.migrate.newdevice.datatransfer.FileRespondMgr
import com.motorola.cn.migrate.newdevice.datatransfer.handleApkInstallResult
import com.motorola.cn.migrate.newdevice.network.HttpChannelManager
import com.motorola.cn.migrate.newdevice.network.NettyServer
import com.motorola.cn.migrate.newdevice.network.SoftApEnabler
import com.motorola.cn.migrate.newdevice.network.WsChannelMgr
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.servernetwork.network.SoftApMgr
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.message.ActionName
import com.motorola.cn.migrate.universal.message.CommonResponseInfo
import com.motorola.cn.migrate.universal.message.MessageFormatter
import com.motorola.cn.migrate.universal.models.MoverHttpRequestInfo
import com.motorola.cn.migrate.universal.models.NetMessage
import com.motorola.cn.migrate.universal.models.TransferItemState
import io.netty.channel.ChannelException
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WirelessService : Service(), CoroutineScope by MainScope() {

    companion object {
        const val TAG = "WirelessService"
        /**
         * Server start is retried only after an IOException, waiting RETRY_DELAY between tries.
         * The counter is incremented before it is checked against MAX_RETRY_TIMES, so at most 21
         * attempts are made, with about 2 seconds of delay in total.
         */
        const val MAX_RETRY_TIMES = 20
        const val RETRY_DELAY = 100L
        // Ping-pong interval
        const val PING_PONG_INTERVAL = 10 * 1000L
        // Ping-pong timeout
        const val PING_PONG_TIMEOUT = 20 * 1000L
        // Max missed ping
        const val MISSED_PING_LIMIT = 3
        // Inactive timeout check interval
        const val WIFI_ACTIVE_CHECK_INTERVAL = 2 * 60 * 1000L
        // Wifi inactive timeout
        const val WIFI_ACTIVE_TIMEOUT = 20 * 60 * 1000L
        // Minimum interval between two send progress logs
        const val SENDING_PROGRESS_INTERVAL = 2 * 1000L
    }

    /**
     * Assigned only inside the server-started callback of startServer, so onFileUploadRequest
     * throws UninitializedPropertyAccessException if it runs before the server is up.
     */
    lateinit var fileReceiveMgr: FileReceiveMgr
    private val fileRespondMgr = FileRespondMgr(this)
    private var softApEnabler: SoftApEnabler? = null
    /**
     * Also assigned only once the server has started. onDownloadList, onApkInstalled,
     * stopApplyingData and disableBackupManager read it, so they must not run earlier.
     */
    lateinit var dataApplyMgr: DataApplyMgr
    private var nettyServer = NettyServer()
    /**
     * Reply Messengers registered by bound clients through ServerBinder. Every send goes through
     * ?., so a message for a client that has not registered is skipped. waitingDataClient is set
     * from a Messenger directly, while the other two come from Message.replyTo.
     */
    private var waitingDataClient: Messenger? = null
    var receivingDataClient: Messenger? = null
    private var showQrClient: Messenger? = null
    private var serverRetryTimes = 0
    private var pingTimer: Timer? = null
    private var timer: Timer? = null
    private var appDownloadList: String? = null
    private var transID: String?= null
    /**
     * Reset to 0 when AP info arrives and when the peer is asked to upload the APK, and increased
     * by updateCurrentTransferred.
     */
    private val totalTransferred = AtomicLong(0)
    val msgFormatter = MessageFormatter()
    private var isAppleClient = false
    private var clientIdentifier: String? = null
    var wsChannelMgr: WsChannelMgr? = null
    /**
     * Uptime of the latest network activity. It is set when AP info arrives, by onAction, and by
     * the reporting branches of updateCurrentTransferred and the sendProgress setter; the
     * inactivity timer compares against it.
     */
    var lastActiveUse: Long = 0
    var lastPingTime: Long = 0
    /**
     * The ping timer measures timeouts from this value, and onClientPong refreshes it.
     */
    var lastPongTime: Long = 0
    private var oobeIntent: Intent? = null
    /**
     * Chosen by onTransferListDataDeleted. When true, sizes reported through updateCurrentApplied
     * are added to the transferred count.
     */
    private var isBreakpointResumeTransfer = false

    /**
     * Passed to SoftApEnabler by enableHotspot and run once the AP details are ready. It marks the
     * link active, forwards the info to the QR client as message 1007, resets the byte count and
     * starts the server. It then replaces any previous inactivity timer so only one check runs.
     */
    private val apInfoCallback: (ServerApInfo) -> Unit = { apInfo: ServerApInfo ->
        lastActiveUse = SystemClock.uptimeMillis()

        val msg = Message.obtain(null, 1007)
        msg.obj = apInfo
        showQrClient?.send(msg)

        totalTransferred.set(0)
        startServer()

        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                val curTime = SystemClock.uptimeMillis()
                val interval = curTime - lastActiveUse
                DMLog.i(TAG, "Check network usage, last use: $lastActiveUse")
                // Check if wifi still alive after waiting for given amount of time.
                if (interval > WIFI_ACTIVE_TIMEOUT) {
                    DMLog.w(TAG, "Wifi last usage:$lastActiveUse, Interval:$interval, release P2P")
                    binder.releaseService(false)
                    cancel()
                }
            }
        }, 0, WIFI_ACTIVE_CHECK_INTERVAL)
    }

    /**
     * start and curr throttle updateCurrentTransferred, so clients get at most one progress
     * message per 100 ms window.
     */
    private var start: Long = 0L
    private var curr : Long = 0L
    var currentContentLen: Long = 0L
    private var speedAccumulator: Long = 0L

    /**
     * timestamp and currTime throttle the sendProgress log to one line per
     * SENDING_PROGRESS_INTERVAL.
     */
    private var timestamp: Long = 0L
    private var currTime: Long = 0L

    /**
     * Starts the Netty server on the main scope. The init callback announces the port and
     * certificate fingerprint, then creates the managers that the upload, apply and install paths
     * use. An IOException leads to a retry after RETRY_DELAY through a fresh launch. A
     * ChannelException is not retried; instead it records is_need_restart in shared preferences
     * and shows a toast.
     */
    private fun startServer() {
        launch {
            try {
                nettyServer.init(this@WirelessService) {
                    notifyServerStarted()
                    fileReceiveMgr = FileReceiveMgr(this@WirelessService)
                    dataApplyMgr = DataApplyMgr(this@WirelessService)
                }
            } catch (e: IOException) {
                DMLog.e(TAG, "Retry $serverRetryTimes, Start server error : ${e.message}")
                delay(RETRY_DELAY)
                serverRetryTimes++
                if (serverRetryTimes <= MAX_RETRY_TIMES) {
                    startServer()
                }
            } catch (e: ChannelException) {
                e.printStackTrace()
                launch {
                    withContext(Dispatchers.Main) {
                        CommonUtils.writeSp("is_need_restart", true)
                        Toast.makeText(UniversalApp.INSTANCE.applicationContext,
                            R.string.netty_bootstrap_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Gives the QR client what it needs to reach the server: the chosen port in arg1 and the
     * certificate fingerprint in obj.
     */
    fun notifyServerStarted() {
        DMLog.d(TAG, "Notify server started...")
        val msg = Message.obtain(null, 1001)
        msg.arg1 = nettyServer.determinedPort
        msg.obj = nettyServer.certFp
        showQrClient?.send(msg)
    }

    fun onVersionConfirmSuccess() {
        val msg = Message.obtain(null, 1002)
        showQrClient?.send(msg)
    }

    /**
     * After telling the receiving client, removes the client-to-transaction record that
     * notifyClientOfServerReady saved.
     */
    fun onUploadComplete() {
        val msg = Message.obtain(null, 2001)
        receivingDataClient?.send(msg)
        clientIdentifier?.let { CommonUtils.removeTransferInfo(it) }
    }

    fun onSelectionCanceled() {
        val msg = Message.obtain(null, 10030)
        waitingDataClient?.send(msg)
    }

    /**
     * Shuts down the Netty server after telling the receiving client about the cancel.
     */
    fun onSendingCanceled() {
        val msg = Message.obtain(null, 2003)
        receivingDataClient?.send(msg)
        nettyServer.shutdownGracefully()
    }

    /**
     * Picks the cleanup by mode. A resumed transfer deletes only the transfer DB files. A fresh
     * transfer clears the DB cache, the MigrationData directory under dataDir and apkCache under
     * the external cache.
     */
    fun onTransferListDataDeleted(isBreakpointTransfer: Boolean) {
        isBreakpointResumeTransfer = isBreakpointTransfer
        if (isBreakpointResumeTransfer) {
            CommonUtils.deleteTransferDBFiles(application)
        } else {
            DMLog.w(TAG, "Delete onTransferListDataDeleted()")
            CommonUtils.deleteDBFilesCache(application)
            CommonUtils.deleteDir(File(dataDir, "MigrationData"))
            CommonUtils.deleteDir(File(externalCacheDir, "apkCache"))
        }
    }

    /**
     * Persists the upload on Dispatchers.IO. The completion callback applies the item only when
     * its state is COMPLETE; any other state is logged and the item is not applied here.
     */
    fun onFileUploadRequest(channelMgr: HttpChannelManager, requestInfo: MoverHttpRequestInfo) {
       launch (Dispatchers.IO){
           fileReceiveMgr.persistUploadedFile(channelMgr, requestInfo) {
               if (it.itemState == TransferItemState.COMPLETE) {
                   dataApplyMgr.applyData(it)
               } else {
                   DMLog.e(TAG, "Data upload not complete : $requestInfo")
               }
           }
       }
    }

    fun onDownloadRequest(channelMgr: HttpChannelManager, requestInfo: MoverHttpRequestInfo) {
        launch {
            fileRespondMgr.respondDownload(channelMgr, requestInfo)
        }
    }

    /**
     * Enters the foreground with notification id 1 right away. If startForeground throws, the
     * error is logged and the service keeps running without foreground status.
     */
    override fun onCreate() {
        super.onCreate()
        DMLog.i(TAG, "Service onCreate: $this")
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notification = getNotification(nm)
        try {
            startForeground(1, notification)
        } catch (e: Exception) {
            DMLog.e(TAG, "Start foreground err: ${e.message}")
        }
    }

    /**
     * Creates the channel and the channel group on every call; re-creating an existing channel id
     * keeps the user's settings for it. The content intent opens the settings activity by class
     * name in this app's package, clearing its task, through an immutable PendingIntent.
     */
    private fun getNotification(mgr: NotificationManager): Notification {
        val notificationChannel = NotificationChannel(
            "notification_channel_id",
            getString(R.string.notification_group_name),
            NotificationManager.IMPORTANCE_LOW
        )
        mgr.createNotificationChannel(notificationChannel)
        val channelGroup = NotificationChannelGroup(
            "notification_group_id",
            "notification_group_name"
        )
        mgr.createNotificationChannelGroup(channelGroup)

        val intent = Intent()
        intent.component = ComponentName(
            this,
            "com.motorola.cn.devicemigration.MotoMoverSettings"
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, "notification_channel_id")
            .setSmallIcon(R.drawable.ic_moto_mover)
            .setContentTitle(getString(R.string.mover_notification_title))
            .setContentText(getString(R.string.mover_notification_content))
            .setContentIntent(pIntent)
            .setOngoing(true)
            .setAutoCancel(false)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setPriority(Notification.PRIORITY_LOW)
            .setGroup("notification_group_name")

        return builder.build()
    }

    /**
     * Returns the local ServerBinder, so clients call its methods directly and must run in the
     * same process.
     */
    override fun onBind(intent: Intent?): IBinder? {
        DMLog.d(TAG, "WirelessService onBind by : ${intent?.action}")
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Clears every notification of this app and then removes the foreground notification.
        nm.cancelAll()
        stopForeground(STOP_FOREGROUND_REMOVE)
        DMLog.d(TAG, "Server service destroy")
    }

    /**
     * Adds the increment to the total and reports the total at most once per 100 ms window. It
     * goes to the receiving client as 2004 when one is registered, otherwise to the QR client as
     * 2007. For example, increments 40 ms and 120 ms after the last report produce one message, at
     * 120 ms, carrying both.
     */
    fun updateCurrentTransferred(incremental: Long) {
        totalTransferred.addAndGet(incremental)
        speedAccumulator += incremental
        curr = SystemClock.uptimeMillis()
        if ((curr - start) > 100L) {
            start = curr
            lastActiveUse = curr
            if (receivingDataClient == null) {
                if (showQrClient != null) {
                    val msg = Message.obtain(null, 2007)
                    msg.obj = totalTransferred.get()
                    showQrClient?.send(msg)
                }
            } else {
                val msg = Message.obtain(null, 2004)
                msg.obj = totalTransferred.get()
                receivingDataClient?.send(msg)
            }
        }
    }

    /**
     * Stores the size later read through ServerBinder.getApkContentLen.
     */
    fun updateCurrentContentLen(size: Long) {
        currentContentLen = size
    }

    /**
     * Clears missed pings. The ping timer counts a miss only when more than PING_PONG_TIMEOUT has
     * passed since lastPongTime.
     */
    fun onClientPong() {
        lastPongTime = SystemClock.uptimeMillis()
        missedPingCount = 0
        DMLog.v(TAG, "On Client Pong...")
    }

    @Suppress("SameParameterValue")
    fun forceUpgradeCurrent(forceUpgrade: Boolean) {
        val msg = Message.obtain(null, 1003)
        msg.obj = forceUpgrade
        showQrClient?.send(msg)
    }

    fun notifyUpgradeClient() {
        val msg = Message.obtain(null, 1004)
        showQrClient?.send(msg)
    }

    fun setTransactionInfo(transactionId: String) {
        transID = transactionId
        DMLog.i(TAG, "Service $this set transID: $transID")
    }

    fun setClientIdentifier(identifier: String?) {
        clientIdentifier = identifier
    }

    fun setIsAppleClient(appleClient: Boolean) {
        isAppleClient = appleClient
    }

    /**
     * Replies to the battery check with an ack for the same action whose body is
     * CommonResponseInfo JSON. CommonUtils.isBatteryAllowTransfer makes the decision, and a
     * refusal carries a text naming 25%.
     */
    fun onEnsureBatteryLevel() {
        val context = applicationContext
        if (CommonUtils.isBatteryAllowTransfer(context)) {
            val commonResponseInfo = CommonResponseInfo(true)
            val jsonText = Gson().toJson(commonResponseInfo)
            val message = NetMessage("ack", ActionName.ENSURE_BATTERY_LEVEL, 0, jsonText)
            wsChannelMgr?.sendNetMessage(message)
        } else {
            val commonResponseInfo = CommonResponseInfo(false, "Battery below 25%")
            val jsonText = Gson().toJson(commonResponseInfo)
            val message = NetMessage("ack", ActionName.ENSURE_BATTERY_LEVEL, 0, jsonText)
            wsChannelMgr?.sendNetMessage(message)
        }

    }

    fun notifyDbFileReceived() {
        val msg = Message.obtain(null, 10010)
        waitingDataClient?.send(msg)
    }

    fun onMoverApk(fileName: String) {
        val msg = Message.obtain(null, 2006)
        msg.obj = fileName
        showQrClient?.send(msg)
    }

    /**
     * Each client gets its own Message object, because one Message cannot be queued twice.
     */
    fun onSoftApStopped() {
        val msg = Message.obtain(null, 200)
        showQrClient?.send(msg)
        val waitingMsg = Message.obtain(null, 200)
        waitingDataClient?.send(waitingMsg)
        val receivingMsg = Message.obtain(null, 200)
        receivingDataClient?.send(receivingMsg)
    }

    /**
     * Maps stop reasons 0, 3 and 4 to distinct messages for the QR client; any other reason sends
     * nothing.
     */
    fun onSoftApFailed(stopReason: Int) {
        when (stopReason) {
            0 -> {
                val errMsg = Message.obtain(null, 1005)
                showQrClient?.send(errMsg)
            }
            3 -> {
                val errMsg = Message.obtain(null, 1006)
                showQrClient?.send(errMsg)
            }
            4 -> {
                val errMsg = Message.obtain(null, 1008)
                showQrClient?.send(errMsg)
            }
        }
    }

    /**
     * Keeps the list for ServerBinder.appDownloadList, hands it to dataApplyMgr and acknowledges
     * APK_DOWNLOAD_LIST over the WebSocket. dataApplyMgr must already exist.
     */
    fun onDownloadList(downloadList: String) {
        appDownloadList = downloadList
        dataApplyMgr.setDownloadList(downloadList)
        val commonResponseInfo = CommonResponseInfo(true)
        val jsonText = Gson().toJson(commonResponseInfo)
        val message = NetMessage("ack", ActionName.APK_DOWNLOAD_LIST, 0, jsonText)
        wsChannelMgr?.sendNetMessage(message)
    }

    fun onAction() {
        lastActiveUse = SystemClock.uptimeMillis()
    }

    fun onApkInstalled(reason: Int, pkgName: String) {
        launch { dataApplyMgr.handleApkInstallResult(reason, pkgName) }
    }

    fun onResponseFileFinish(fileName: String) {
        DMLog.d(TAG, "Finish send file: $fileName")
    }


    /**
     * Counted up by the ping timer and reset by onClientPong and startPingPong.
     */
    var missedPingCount = 0
    /**
     * The setter stores every value but logs at most once per SENDING_PROGRESS_INTERVAL, also
     * marking the link active at that point. For example, 12.34 is logged as 12.3%.
     */
    var sendProgress: Float = 0f
        set(value) {
            field = value
            currTime = SystemClock.uptimeMillis()
            if (currTime - timestamp > SENDING_PROGRESS_INTERVAL) {
                timestamp = currTime
                lastActiveUse = currTime
                val progressValue = String.format("%.1f%%", field)
                DMLog.d(TAG, "Send progress : $progressValue")
            }
        }

    /**
     * Local binder handed to clients by onBind. It lets them register reply Messengers, read
     * transfer state, and drive the session through readiness, ping-pong, hotspot setup and
     * teardown.
     */
    inner class ServerBinder : Binder() {

        /**
         * The Messenger stored is the replyTo of the given Message, not anything carried in the
         * Message itself.
         */
        fun setUserGuideHandler(msg: Message) {
            showQrClient = msg.replyTo
        }

        fun getApkContentLen(): Long {
            return currentContentLen
        }

        fun waitingForData(messenger: Messenger) {
            waitingDataClient = messenger
        }

        val transactionId: String?
            get() {
                DMLog.i(TAG, "Get transID: $transID, ServiceID: ${this@WirelessService} ")
                return transID
            }

        val isAppleClient: Boolean
            get() = this@WirelessService.isAppleClient

        fun setReceivingDataHandler(msg: Message) {
            receivingDataClient = msg.replyTo
        }

        /**
         * Records the start as whole minutes of uptime (185000 ms stores 3) and asks the peer to
         * upload. It saves the client and transaction pairing only when both are known;
         * onUploadComplete removes that pairing again.
         */
        fun notifyClientOfServerReady() {
            CommonUtils.writeSp("transfer_start", SystemClock.uptimeMillis() / 60000)
            val jsonText = msgFormatter.formatAction(ActionName.UPLOAD_DATA)
            wsChannelMgr?.sendSocketMessage(jsonText)
            if (clientIdentifier != null && transID != null) {
                CommonUtils.saveTransferInfo(clientIdentifier!!, transID!!)
            }
        }

        /**
         * Resets the byte count so progress for the APK upload starts from zero.
         */
        fun notifyClientToUpload() {
            totalTransferred.set(0)
            val message = NetMessage("action", ActionName.UPLOAD_APK_TO_PEER, 0)
            wsChannelMgr?.sendNetMessage(message)
        }

        val appDownloadList: String?
            get() = this@WirelessService.appDownloadList

        fun serverCancelWaiting() {
            try {
                val jsonText = msgFormatter.formatAction(ActionName.SERVER_CANCEL_WAITING)
                // sync() waits until the cancel frame is written before teardown begins, so the
                // peer sees it first. If the write fails or the wait is interrupted, the service
                // is still released.
                wsChannelMgr?.sendSocketMessage(jsonText)?.sync()
                releaseService(false)
            } catch (e: Exception) {
                DMLog.e(TAG, "Cancel waiting failed : ${e.message}")
                releaseService(false)
            }
        }

        /**
         * When the close came from the client, no cancel frame is sent; otherwise the frame is
         * written and awaited first. Release happens on every path, even if sending fails.
         */
        fun stopReceiveGracefully(closedOnClientSingle: Boolean) {
            try {
                if (!closedOnClientSingle) {
                    val jsonText = msgFormatter.formatAction(ActionName.SERVER_CANCEL_RECEIVE)
                    wsChannelMgr?.sendSocketMessage(jsonText)?.sync()
                }
                releaseService(false)
            } catch (e: Exception) {
                DMLog.e(TAG, "Stop receive failed : ${e.message}")
                releaseService(false)
            }
        }

        /**
         * Restarts the ping cycle: the old timer is cancelled, the counters are cleared, and
         * lastPongTime is set to now so the first tick is not a miss. A ping goes out every
         * PING_PONG_INTERVAL. With the last pong at 0 s, the tick at 20 s is not a miss, the ticks
         * at 30, 40 and 50 s are, and the third miss sends 105 to the receiving client and stops
         * pinging.
         */
        fun startPingPong() {
            DMLog.d(TAG, "Start PingPong")
            pingTimer?.cancel()
            pingTimer = Timer()
            missedPingCount = 0
            lastPingTime = 0L
            lastPongTime = SystemClock.uptimeMillis()
            pingTimer?.schedule(object : TimerTask() {
                override fun run() {
                    val currTime = SystemClock.uptimeMillis()
                    val interval = currTime - lastPongTime
                    if (interval > PING_PONG_TIMEOUT) {
                        missedPingCount++
                        DMLog.w(TAG, "Ping‑Pong miss #$missedPingCount, now=$currTime, lastPong=$lastPongTime")
                        if (missedPingCount >= MISSED_PING_LIMIT) {
                            DMLog.e(TAG, "Ping‑Pong timeout, declare client lost")
                            val msg = Message.obtain(null, 105)
                            receivingDataClient?.send(msg)
                            cancel()
                            return
                        }
                    } else {
                        missedPingCount = 0
                    }
                    lastPingTime = currTime
                    wsChannelMgr?.pingClient()
                }
            }, 0, PING_PONG_INTERVAL)
        }

        /**
         * Builds a new SoftApEnabler on each call. Device type 300 starts hotspot mode and any
         * other value starts P2P mode; apInfoCallback runs once the AP details are ready.
         */
        fun enableHotspot(oldDeviceType: Int) {
            softApEnabler = SoftApEnabler(this@WirelessService)
            val begin =
                if (oldDeviceType == 300) SoftApMgr.TYPE_HOTSPOT
                else SoftApMgr.TYPE_P2P
            softApEnabler?.enableSoftAP(apInfoCallback, begin)
        }

        fun releaseSoftAP() {
            softApEnabler?.releaseSoftAP()
        }

        /**
         * Stops pinging at once, then resets network resources either immediately or, on the
         * default path, 500 ms later on the main scope.
         */
        fun releaseService(immediately: Boolean = false) {
            pingTimer?.cancel()
            pingTimer = null
            if (immediately) {
                resetNetworkResources()
            } else {
                launch {
                    delay(500)
                    resetNetworkResources()
                }
            }
        }

        /**
         * Restores Wi-Fi auto-join, shuts down the Netty server, releases the soft AP and stops
         * the service; onDestroy follows once no client remains bound.
         */
        fun resetNetworkResources() {
            DMLog.d(TAG, "Release service after delay 500ms")
            val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
            SystemUtils.restoreAutoJoin(wifiManager, this@WirelessService)
            nettyServer.shutdownGracefully()
            releaseSoftAP()
            stopSelf()
        }

        /**
         * Stops applying data, then disables the backup transport if it is this app's own.
         */
        fun stopApplyingData() {
            dataApplyMgr.stopApplyingData()
            disableBackupManager()
        }

        /**
         * Without the BACKUP permission nothing happens, not even cancelRestore. Otherwise the
         * restore is cancelled, and backup is disabled only when the current transport is
         * MoverTransportService; any other transport is left as it is.
         */
        fun disableBackupManager() {
            if (!CommonUtils.hasPermission(permission.BACKUP)) {
                return
            }
            dataApplyMgr.cancelRestore()
            val backupManager = BackupManager(this@WirelessService)
            val moverComponent =
                ComponentName(this@WirelessService, MoverTransportService::class.java)
            val currentTransport = backupManager.currentTransportComponent
            if (currentTransport == moverComponent) {
                backupManager.isBackupEnabled = false
                DMLog.d(TAG, "Disable restore transport")
            } else {
                DMLog.d(
                    TAG,
                    "Current transport is not mover: ${currentTransport?.flattenToShortString()}"
                )
            }
        }

        /**
         * Only during a resumed transfer are applied sizes counted as progress, using the same
         * throttled reporting as uploads.
         */
        fun updateCurrentApplied(completedSize: Long) {
            if (isBreakpointResumeTransfer) {
                updateCurrentTransferred(completedSize)
            }
        }

        val isBreakpointResumeTransfer: Boolean
            get() = this@WirelessService.isBreakpointResumeTransfer

        val service: WirelessService
            get() = this@WirelessService

        fun saveOOBEIntent(intent: Intent) {
            this@WirelessService.oobeIntent = intent
            DMLog.d(TAG, "OOBE intent saved")
        }

        fun getOOBEIntent(): Intent? {
            return oobeIntent
        }

        val oobeIntent: Intent?
            get() = this@WirelessService.oobeIntent
    }

    val binder = ServerBinder()

}
