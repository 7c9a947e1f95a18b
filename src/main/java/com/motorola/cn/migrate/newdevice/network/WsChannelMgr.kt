/*
 * Receives text frames from a connected WebSocket client, hands them to the inherited
 * BaseMessageResolver parser, and turns each resolved action into a call on the WirelessService
 * host. It also sends messages back over the same channel. acceptSocketMessage stores the Netty
 * channel context on every incoming frame, so action handling and sending do nothing until a first
 * frame has arrived. Version confirmation runs on the IO dispatcher. It compares major versions,
 * logs check-in data, records a transaction row when the client is compatible, and writes a
 * response describing storage, any existing transfer database and device state. Every other known
 * action is forwarded directly to the host, and onAction follows each one.
 */
package com.motorola.cn.migrate.newdevice.network

import android.content.pm.PackageManager
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.datamanipulate.MigrationTransactionDB
import com.motorola.cn.migrate.newdevice.datamanipulate.TransactionItem
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper
import com.motorola.cn.migrate.universal.message.ActionName
import com.motorola.cn.migrate.universal.message.BaseMessageResolver
import com.motorola.cn.migrate.universal.message.NetMsgFormatter
import com.motorola.cn.migrate.universal.message.SocketFrame
import com.motorola.cn.migrate.universal.message.VerConfirmInfo
import com.motorola.cn.migrate.universal.message.VerConfirmResponseInfo
import com.motorola.cn.migrate.universal.models.NetMessage
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Coroutines launched in this scope run on the main dispatcher unless a dispatcher is given, which
 * is why version confirmation switches to Dispatchers.IO explicitly.
 */
class WsChannelMgr(private val hostService: WirelessService) : BaseMessageResolver(), CoroutineScope by MainScope() {
    /**
     * Null until the first frame arrives; until then isChannelActive returns false, channelID
     * returns the text "null", and sends return null.
     */
    private var wsChannelCtx: ChannelHandlerContext? = null

    companion object {
        // True: server would be compatible with clients of a lower version.
        // False: server will only be compatible with client that has the same version.
        const val COMPATIBLE_TO_LOWER_VER = false

        const val TAG = "WsChannelMgr"
    }

    fun isChannelActive(): Boolean {
        // False both before any frame has arrived and after the channel has closed.
        return wsChannelCtx?.channel()?.isActive ?: false
    }

    fun channelID(): String {
        // With no stored context, the safe call yields null, and toString turns it into the string
        // "null" rather than throwing.
        return wsChannelCtx?.channel()?.id().toString()
    }

    /**
     * WebSoket dispatches frame into this inherited function, it offer us chance to do something
     * about what just received from remote peer.
     */
    @Throws(PackageManager.NameNotFoundException::class, RemoteException::class)
    override fun acceptSocketMessage(
        channel: Any?,
        message: String
    ) {
        // The context is replaced on every frame, so later sends go to whichever channel delivered
        // the latest message; any other channel type throws ClassCastException before parsing.
        wsChannelCtx = channel as ChannelHandlerContext
        resolveTextWebSocketFrame(message)
    }

    @Throws(RemoteException::class)
    override fun onMsgAction(socketFrame: SocketFrame) {
        // When no context is stored, nothing runs, not even the onAction notification below.
        wsChannelCtx?.run {
            when (socketFrame.actionType) {
                ActionName.UPLOAD_COMPLETE.name -> {
                    hostService.onUploadComplete()
                }

                ActionName.VERSION_CONFIRM.name -> {
                    // extra must be present; a null extra throws on the calling thread before
                    // anything is launched.
                    val clientInfo = Gson().fromJson(socketFrame.extra!!, VerConfirmInfo::class.java)
                    DMLog.i(TAG, "Client info : ${socketFrame.extra}")

                    // Database, package and storage work runs off the main thread; this@run passes
                    // the context captured now, so a later frame that replaces wsChannelCtx does
                    // not redirect this reply.
                    launch(Dispatchers.IO) {
                        if (!clientInfo.appVersionName.isNullOrBlank()) {
                            handleAction(clientInfo, this@run)
                        } else {
                            // For compatibility with older clients that send no app version name.
                            handleActionFromV1(clientInfo, this@run)
                        }
                    }
                }

                ActionName.ENSURE_BATTERY_LEVEL.name -> {
                    hostService.onEnsureBatteryLevel()
                }

                ActionName.CLIENT_SELECTION_CANCELED.name -> {
                    hostService.onSelectionCanceled()
                }

                ActionName.CLIENT_SENDING_CANCELED.name -> {
                    hostService.onSendingCanceled()
                }

                ActionName.SERVER_DELETE_TRANSFER_DB.name -> {
                    // Only the exact string "1" means true; any other value means false.
                    hostService.onTransferListDataDeleted("1".equals(socketFrame.extra!!))
                }

                ActionName.APK_DOWNLOAD_LIST.name -> {
                    hostService.onDownloadList(socketFrame.extra!!)
                }

                else -> {}
            }
            // Runs after every action, unknown ones included, and for version confirmation it runs
            // while the launched handling may still be in progress.
            hostService.onAction()
        }
    }

    /**
     * Clients that send no version name are logged as ConnType 0, always answered as incompatible
     * (transId "-1"), and the host is asked to prompt a client upgrade.
     */
    private suspend fun handleActionFromV1(clientInfo: VerConfirmInfo, channelContext: ChannelHandlerContext) {
        CheckInWrapper.logInt(hostService, "ConnType", 0)
        respondVersionConfirm(channelContext, clientInfo, false)
        hostService.notifyUpgradeClient()
    }

    private suspend fun handleAction(clientInfo: VerConfirmInfo, channelContext: ChannelHandlerContext) {
        // serverVer holds the client's major version; for example, client 3 and local 2 is
        // incompatible and triggers forceUpgradeCurrent, while client 2 and local 3 is
        // incompatible with no upgrade call. Apple clients count as compatible whatever their
        // versions.
        val serverVer = CommonUtils.getMajorVersion(clientInfo.appVersionName!!)
        val currentVer = CommonUtils.getCurrentMajorVersion(hostService.applicationContext)
        val isAppleClient = "Apple" == clientInfo.deviceBrand
        if (isAppleClient) {
            CheckInWrapper.logInt(hostService, "ConnType", 1)
        } else {
            CheckInWrapper.logInt(hostService, "ConnType", 0)
        }

        val oldDeviceInfo = "${Build.BRAND}(${Build.MODEL})"
        val newDeviceInfo = "${clientInfo.deviceBrand}(${clientInfo.deviceModel})"
        CheckInWrapper.logStr(hostService, "Brand", "$oldDeviceInfo:$newDeviceInfo")

        val compatible = isAppleClient || currentVer == serverVer

        if (compatible) {
            hostService.onVersionConfirmSuccess()
        } else {
            if (currentVer < serverVer) {
                DMLog.d(TAG, "BuildType, R:${clientInfo.buildType}, C:${Build.TYPE}")
                // current is lower version of client, need to update
                val canUpgrade = clientInfo.isAppStoreVersion
                        || SystemUtils.isSystemAPK(hostService)
                // An upgrade is allowed only when build types match and either the client is an
                // app store build or this app is a system APK; for example, a client "user" build
                // against a local "userdebug" build gives false.
                hostService.forceUpgradeCurrent(clientInfo.buildType == Build.TYPE && canUpgrade)
            }
        }

        // The response is sent after the host callbacks on both the compatible and the
        // incompatible path.
        respondVersionConfirm(channelContext, clientInfo, compatible)
    }

    private suspend fun respondVersionConfirm(
        channelContext: ChannelHandlerContext,
        confirmInfo: VerConfirmInfo,
        isCompatible: Boolean
    ) {
        val remainingStorage: Long = SystemUtils.getAvailableSpace()
        // Incompatible clients get "-1"; compatible ones get "<currentTime>_<rowId>", for example
        // "1000_7", built from the inserted row's returned id.
        val transId = if (!isCompatible) {
            "-1"
        } else {
            val transDao = MigrationTransactionDB.getDatabase(UniversalApp.INSTANCE).itemDao()
            val currentTime = System.currentTimeMillis()
            val insertID = transDao.insert(
                TransactionItem(
                    0,
                    currentTime,
                    confirmInfo.deviceModel,
                    confirmInfo.deviceBrand,
                    false,
                    false,
                    0L,
                    0L
                )
            )

            "${currentTime}_$insertID"
        }

        val serverVer = hostService.packageManager.getPackageInfo(hostService.packageName, 0).versionName ?: ""
        val msgFormatter = hostService.msgFormatter

        var transDBExists = false // assume transferList.db does not exist.
        var transferId = ""
        var timeStamp = 0L

        val transListMap = CommonUtils.transferListMap
        val transferIdentifier = confirmInfo.transferIdentifier
        // A missing map or an unknown identifier gives "", which skips the database file check
        // below.
        val myTransId =
            if (transListMap == null) ""
            else if (transListMap.containsKey(transferIdentifier)) transListMap[transferIdentifier]!!
            else ""

        if (myTransId.isNotEmpty()) {
            // transferId, the file's last-modified time and the exists flag are reported only when
            // this database file is present; otherwise they stay "", 0 and false.
            val dbFile = hostService.getDatabasePath("transfer_list_$myTransId")
            if (dbFile.exists()) {
                DMLog.d(TAG, "Server has transferred database transId = $myTransId")
                transferId = myTransId // return the exist transferId
                timeStamp = dbFile.lastModified()

                // Tell client that the transferList.db exists.
                transDBExists = true
            }
        }

        // The host records the client's identity and platform before the response is built and
        // sent.
        hostService.setClientIdentifier(transferIdentifier)
        hostService.setIsAppleClient("Apple" == confirmInfo.deviceBrand)
        val isOOBE = SystemUtils.isOOBE(hostService)
        val installedPKB = SystemUtils.isPackageInstalled(hostService.application,
                                                          "com.motorola.cn.pkbservice")
        val hasBackupPerm = CommonUtils.hasPermission("android.permission.BACKUP")
        val deviceName = getDeviceName()
        val wechatSize = SystemUtils.getAppDataSize(hostService,
                                                    "com.tencent.mm")
        val isAppStore = SystemUtils.isAppStoreVersion(hostService)
        val extraInfo = msgFormatter.fmtVerConfirmResponseExtra(serverVer, isCompatible,
                                                                remainingStorage,
                                                                transId,
                                                                SystemUtils.isSystemAPK(hostService.applicationContext),
                                                                transferId,
                                                                transferIdentifier,
                                                                timeStamp, isOOBE,
                                                                installedPKB, hasBackupPerm, deviceName,
                                                                wechatSize, isAppStore)
        // The flag is set on the formatted object before serialization, so it reaches the client
        // in the JSON.
        extraInfo.isTransferDBExists = transDBExists
        val content = Gson().toJson(extraInfo, VerConfirmResponseInfo::class.java)
        val respMsg = msgFormatter.formatResponse(ActionName.VERSION_CONFIRM, 100L, content)

        // Writes straight to the captured context without the isActive check that
        // sendSocketMessage applies.
        channelContext.channel().writeAndFlush(TextWebSocketFrame(respMsg))
    }

    private fun getDeviceName(): String? {
        return try {
            // Any exception is logged and turned into null, so the response then carries no device
            // name rather than failing.
            Settings.Global.getString(hostService.contentResolver, Settings.Global.DEVICE_NAME)
        } catch (e: Exception) {
            DMLog.e(TAG, "Get device name error: ${e.message}")
            null
        }
    }

    override fun onMsgResponse(socketFrame: SocketFrame) {
        // Only logs, and only when a context has been stored.
        wsChannelCtx?.let {
            DMLog.d(TAG, "On response from client")
        }
    }

    override fun onPingPong() {
        // Forwarded to the host whether or not a context is stored.
        hostService.onClientPong()
    }

    /**
     * Send message to client, one by one.
     */
    fun sendSocketMessage(message: String): ChannelFuture? {
        return wsChannelCtx?.let {
            // Returns null when there is no context or the channel is inactive; otherwise callers
            // get the write's ChannelFuture to observe completion.
            if (it.channel().isActive) it.channel().writeAndFlush(TextWebSocketFrame(message))
            else null
        }
    }

    fun sendNetMessage(netMessage: NetMessage) {
        // The returned future is discarded, so a skipped or failed send goes unreported here.
        sendSocketMessage(NetMsgFormatter.formatNetMessage(netMessage))
    }

    fun pingClient() {
        DMLog.v(TAG, "Ping Client")
        // Sent as raw text, not formatted through NetMsgFormatter.
        sendSocketMessage("Ping...")
    }
}
