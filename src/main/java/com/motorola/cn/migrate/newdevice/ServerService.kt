/*
 * Runs the receiving side of a device-to-device transfer as a bound service, reporting events to
 * bound components as Message codes sent to their Messengers. enableHotspot starts the soft AP.
 * The AP callback forwards the AP info and starts the Netty server. The server's ready callback
 * creates the upload and apply managers, after which receiveHttpRequest passes each incoming chunk
 * to FileUploadMgr and each finished file to DataApplyMgr. Three Messenger fields decide which
 * client hears each event. releaseService and releaseToReconnect both shut down Netty, release the
 * soft AP and stop the service, in that order.
 */
package com.motorola.cn.migrate.newdevice

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.widget.Toast

import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.data.DataApplyMgr
import com.motorola.cn.migrate.newdevice.data.FileUploadMgr
import com.motorola.cn.migrate.newdevice.network.NettyServer
import com.motorola.cn.migrate.newdevice.network.ServerMessageManager
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.message.ActionName
import com.motorola.cn.migrate.universal.message.CommonResponseInfo
import com.motorola.cn.migrate.universal.message.MessageFormatter
import com.motorola.cn.migrate.universal.model.NetMessage

import io.netty.channel.ChannelException
import io.netty.handler.codec.http.HttpObject

import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicLong

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CoroutineScope by delegating to mainScope, so every bare launch in this class runs on
 * the main dispatcher.
 */
class ServerService : Service(), CoroutineScope {
    companion object {
        const val TAG = "ServerService"
        /**
         * Pause between start attempts after an IOException; across the 20 retries these pauses
         * add about 2 seconds on top of the attempts themselves.
         */
        const val RETRY_DELAY = 100L
        const val MAX_RETRY_TIMES = 20
        /**
         * The ping task runs every 5000 ms and the client counts as gone only once more than 15000
         * ms pass without a pong.
         */
        const val PING_PONG_INTERVAL = 5_000L
        const val PING_PONG_TIMEOUT = 15_000L
    }

    private val mainScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext


    /**
     * userGuideClient gets setup events such as the port, AP info and upgrade codes.
     * receivingDataClient gets transfer progress and completion. waitingDataClient gets selection
     * and database-file events.
     */
    private var userGuideClient: Messenger? = null
    private var receivingDataClient: Messenger? = null
    private var waitingDataClient: Messenger? = null

    var msgManager: ServerMessageManager? = null
    val msgFormatter = MessageFormatter()

    lateinit var fileUploadMgr: FileUploadMgr
    lateinit var dataApplyMgr: DataApplyMgr

    var isReconnect = false

    private var serverRetryTimes = 0

    private var softApEnabler: SoftApEnabler? = null

    /**
     * Timestamp of the last progress report; starting at 0 makes the first
     * updateCurrentTransferred call report at once.
     */
    private var start = 0L
    private var transID: String? = null

    /**
     * Written by onClientPong and read by the ping timer thread.
     */
    var lastPongTime: Long = 0L

    override fun onCreate() {
        super.onCreate()
        DMLog.d(TAG, "onCreate $this")
    }

    private val binder = ServerBinder()

    override fun onBind(intent: Intent?): IBinder {
        DMLog.d(TAG, "ServerService onBind by : ${intent?.action}")
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        DMLog.d(TAG, "Server service destroy")
    }

    var nettyServer = NettyServer()

    /**
     * Returned from onBind, so callers in the same process call these methods directly; being
     * inner, it reaches the service's fields.
     */
    inner class ServerBinder : Binder() {
        fun setIsReconnect(yes: Boolean) {
            isReconnect = yes
        }

        // The client is taken from msg.replyTo; a null replyTo clears it, and later sends to it
        // are skipped.
        fun setUserGuideHandler(msg: Message) {
            userGuideClient = msg.replyTo
        }

        fun waitingForData(messenger: Messenger) {
            this@ServerService.waitingDataClient = messenger
        }

        fun getTransactionId(): String? {
            return this@ServerService.transID
        }

        fun setReceivingDataHandler(msg: Message) {
            this@ServerService.receivingDataClient = msg.replyTo
        }

        fun notifyClientOfServerReady() {
            val actionMsg = msgFormatter.formatAction(ActionName.UPLOAD_DATA)
            this@ServerService.msgManager?.sendSocketMessage(actionMsg)
        }

        fun serverCancelWaiting() {
            try {
                val actionMsg = msgFormatter.formatAction(ActionName.SERVER_CANCEL_WAITING)
                // await() blocks the calling thread until the write completes. If msgManager is
                // null, nothing is sent, but the service is still released.
                this@ServerService.msgManager?.sendSocketMessage(actionMsg)?.await()
                releaseService()
            } catch (e: InterruptedException) {
                DMLog.e(TAG, "Cancel waiting failed : ${e.message}")
                releaseService()
            }
        }

        // When isFinishReceiving is true, no cancel message is sent; in every path, including an
        // interrupted await, the service is still released.
        fun stopReceiveGracefully(isFinishReceiving: Boolean) {
            try {
                if (!isFinishReceiving) {
                    val actionMsg = msgFormatter.formatAction(ActionName.SERVER_CANCEL_RECEIVE)
                    this@ServerService.msgManager?.sendSocketMessage(actionMsg)?.await()
                }
                releaseService()
            } catch (e: InterruptedException) {
                DMLog.e(TAG, "Stop receive failed : ${e.message}")
                releaseService()
            }
        }

        // lastPongTime is reset first because the first tick runs immediately. Example: with a
        // pong at t=0, ticks at 5, 10 and 15 s pass (15000 is not > 15000), and the tick at 20 s
        // sends 105 and cancels the task, though that tick still pings once more.
        fun startPingPong() {
            this@ServerService.lastPongTime = System.currentTimeMillis()
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    if (System.currentTimeMillis() - lastPongTime > PING_PONG_TIMEOUT) {
                        // We consider the client has disconnected.
                        this@ServerService.receivingDataClient?.send(Message.obtain(null, 105))
                        cancel()
                    }

                    this@ServerService.msgManager?.pingClient()
                }
            }, 0, PING_PONG_INTERVAL)
        }

        // apInfoCallback is handed over here, so a reported AP leads straight into startServer.
        fun enableHotspot() {
            softApEnabler = SoftApEnabler(this@ServerService)
            softApEnabler?.enableSoftAP(apInfoCallback, 100)
        }

        fun releaseSoftAP() {
            softApEnabler?.releaseSoftAP()
        }

        // Returns at once; the teardown runs 500 ms later on the main dispatcher.
        fun releaseService() {
            launch {
                delay(500)
                DMLog.d(TAG, "Release service after delay 500ms")
                nettyServer.shutdownGracefully()
                releaseSoftAP()
                this@ServerService.stopSelf()
            }
        }

        fun stopApplyingData() {
            dataApplyMgr.stopApplyingData()
        }

        // Unlike releaseService, tears down immediately and then suspends the caller for 200 ms
        // before it resumes.
        suspend fun releaseToReconnect() {
            nettyServer.shutdownGracefully()
            releaseSoftAP()
            this@ServerService.stopSelf()
            delay(200)
            DMLog.d(TAG, "Release to reconnect, delay 200ms")
        }
    }

    /**
     * The server is started only from this callback, after userGuideClient has received the AP
     * info in a 1007 message.
     */
    private val apInfoCallback = { info: ServerApInfo ->
        val msg = Message.obtain(null, 1007)
        msg.obj = info
        userGuideClient?.send(msg)
        startServer()
    }

    /**
     * Each attempt builds a new ServerMessageManager. fileUploadMgr and dataApplyMgr are assigned
     * only in the ready callback, so receiveHttpRequest and onReconnectConfirmed throw if called
     * before it runs.
     */
    private fun startServer() {
        launch {
            try {
                msgManager = ServerMessageManager(this@ServerService)
                nettyServer.init(msgManager!!) {
                    notifyServerStarted()
                    fileUploadMgr = FileUploadMgr(this@ServerService)
                    dataApplyMgr = DataApplyMgr(this@ServerService)
                }
            } catch (e: IOException) {
                DMLog.e(TAG, "Retry $serverRetryTimes, Start server error : ${e.message}")
                delay(RETRY_DELAY)
                // The counter is raised before the check, so the call runs at most 21 times: after
                // the 21st failure it reaches 21, which exceeds 20, and retrying stops.
                serverRetryTimes++
                if (serverRetryTimes <= MAX_RETRY_TIMES) {
                    startServer()
                }
            } catch (e: ChannelException) {
                // A ChannelException is not retried; instead it sets the is_need_restart flag and
                // shows a toast on the main thread.
                e.printStackTrace()
                launch {
                    withContext(Dispatchers.Main) {
                        CommonUtils.writeSp("is_need_restart", true)
                        Toast.makeText(
                            UniversalApp.INSTANCE.applicationContext,
                            com.motorola.cn.migrate.universal.R.string.netty_bootstrap_error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    fun notifyServerStarted() {
        DMLog.d(TAG, "Notify server started...")
        val msg = Message.obtain(null, 1001)
        // The port that Netty settled on is sent as msg.obj.
        msg.obj = nettyServer.getDeterminedPort()
        userGuideClient?.send(msg)
    }

    fun notifyClientNotReconnect() {
        userGuideClient?.send(Message.obtain(null, 1008))
    }

    /**
     * Needs the server's ready callback to have run, because both managers are lateinit.
     */
    @Throws(RemoteException::class)
    fun onReconnectConfirmed() {
        DMLog.d(TAG, "init itemDao for reconnect")
        fileUploadMgr.initItemDao()
        dataApplyMgr.initApplyMgr()
        userGuideClient?.send(Message.obtain(null, 1009))
    }

    fun onVersionConfirmSuccess() {
        userGuideClient?.send(Message.obtain(null, 1002))
    }

    @Throws(RemoteException::class)
    fun onUploadComplete() {
        receivingDataClient?.send(Message.obtain(null, 2001))
    }

    @Throws(RemoteException::class)
    fun onSelectionCanceled() {
        waitingDataClient?.send(Message.obtain(null, 10030))
    }

    /**
     * Only Netty is shut down here; the soft AP and the service keep running.
     */
    @Throws(RemoteException::class)
    fun onSendingCanceled() {
        receivingDataClient?.send(Message.obtain(null, 2003))
        nettyServer.shutdownGracefully()
    }

    fun receiveHttpRequest(httpData: HttpObject) {
        // Throws if msgManager is null; finished files go to dataApplyMgr through the callback.
        fileUploadMgr.persistUploadedFileData(msgManager!!, httpData, onFileReceived = { info ->
            dataApplyMgr.apply(info)
        })
    }

    private val totalTransferred = AtomicLong(0L)

    /**
     * Adds every chunk but reports at most once per 100 ms, always with the running total.
     * Example: with calls at T, T+50, T+100 and T+150, reports go out at T and T+150 (100 is not >
     * 100), and the one at T+150 includes all four chunks.
     */
    fun updateCurrentTransferred(contentLen: Long) {
        totalTransferred.addAndGet(contentLen)
        if (System.currentTimeMillis() - start > 100) {
            start = System.currentTimeMillis()
            val msg = Message.obtain(null, 2004)
            msg.obj = totalTransferred.get()
            receivingDataClient?.send(msg)
        }
    }

    fun onClientPong() {
        lastPongTime = System.currentTimeMillis()
    }

    fun forceUpgradeCurrent() {
        userGuideClient?.send(Message.obtain(null, 1003))
    }

    fun notifyUpgradeClient() {
        userGuideClient?.send(Message.obtain(null, 1004))
    }

    fun setTransactionInfo(transactionID: String) {
        transID = transactionID
    }

    /**
     * Replies to ENSURE_BATTERY_LEVEL with an ack that carries success true, or false with a
     * reason, depending on CommonUtils.isBatteryAllowTransfer; nothing is sent while msgManager is
     * null.
     */
    fun onEnsureBatteryLevel() {
        if (CommonUtils.isBatteryAllowTransfer(applicationContext)) {
            val ackMsg = Gson().toJson(CommonResponseInfo(true))
            msgManager?.sendNetMessage(
                NetMessage(
                    "ack",
                    ActionName.ENSURE_BATTERY_LEVEL,
                    0,
                    ackMsg
                )
            )


        } else {
            val ackMsg = Gson().toJson(CommonResponseInfo(false, "Battery below 25%"))
            msgManager?.sendNetMessage(
                NetMessage(
                    "ack",
                    ActionName.ENSURE_BATTERY_LEVEL,
                    0,
                    ackMsg
                )
            )
        }
    }

    fun notifyDbFileReceived() {
        waitingDataClient?.send(Message.obtain(null, 10010))
    }

    /**
     * Sends the same code 200 to all three clients, skipping any that is not set.
     */
    fun onSoftApStopped() {
        userGuideClient?.send(Message.obtain(null, 200))
        waitingDataClient?.send(Message.obtain(null, 200))
        receivingDataClient?.send(Message.obtain(null, 200))
    }

    /**
     * Only reasons 0 and 3 are forwarded; any other reason sends nothing.
     */
    fun onSoftApFailed(reason: Int) {
        if (reason == 0) {
            userGuideClient?.send(Message.obtain(null, 1005))
        } else if (reason == 3) {
            userGuideClient?.send(Message.obtain(null, 1006))
        }
    }
}
