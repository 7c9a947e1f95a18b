/*
 * Dispatches the messages a migration client sends to this device over a Netty WebSocket and over
 * HTTP, forwarding most of them to the hosting WirelessService. Text frames are resolved by the
 * base resolver into onMsgAction, where each action name picks a host callback or a reply. The
 * version-confirm handshake is the main exchange: it checks major versions, records a transaction
 * row and answers with free space and any stored transfer-list state. HTTP requests can download a
 * transfer-list database as JSON, and upload results are answered later through the send methods.
 * The most recent socket and HTTP contexts are kept as shared state, so replies go to whichever
 * channel last delivered a message.
 */
package com.motorola.cn.migrate.newdevice.network

import android.os.Build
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
import com.motorola.cn.migrate.universal.message.ReconnectMsg
import com.motorola.cn.migrate.universal.message.SocketFrame
import com.motorola.cn.migrate.universal.message.VerConfirmInfo
import com.motorola.cn.migrate.universal.message.VerConfirmResponseInfo
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.NetMessage
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import com.motorola.cn.migrate.universal.room.IsTransferredPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.TransferListDB
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.HttpObject
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.util.CharsetUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Coroutines run in MainScope, so a plain launch runs on the main dispatcher; only the
 * version-confirm work is moved to Dispatchers.IO.
 */
class ServerMessageManager(private val hostService: WirelessService) : BaseMessageResolver(),
    CoroutineScope by MainScope() {
    /**
     * Replaced by every incoming socket message rather than queued; sendSocketMessage and
     * onMsgAction both read it.
     */
    private var socketChannelContext: ChannelHandlerContext? = null
    /**
     * Set by acceptHttpRequest and acceptDownloadRequest; sendUploadOkResponse,
     * sendUploadFailedResponse and responseFor reply to whatever context was stored last.
     */
    private var httpChannelContext: ChannelHandlerContext? = null

    companion object {
        const val TAG = "ServerMsgHandler"
        const val COMPATIBLE_TO_LOWER_VER = true
    }

    override fun acceptSocketMessage(channel: Any,
                                     message: String) {
        // The cast throws ClassCastException for any other channel type. onMsgAction ignores
        // frames while this is null, so it is stored before the frame is resolved.
        socketChannelContext = channel as ChannelHandlerContext
        resolveTextWebSocketFrame(message)
    }

    fun acceptHttpRequest(ctx: ChannelHandlerContext, httpData: HttpObject) {
        // Stored before handing off so the later upload response can reach this request's channel.
        httpChannelContext = ctx
        hostService.receiveHttpRequest(httpData)
    }

    fun acceptDownloadRequest(ctx: ChannelHandlerContext, type: String, name: String) {
        httpChannelContext = ctx
        // Runs on the main dispatcher, where the suspending DAO calls are awaited.
        launch {
            try {
                // A name such as "../x" fails because it contains '/', so require throws and the
                // catch block replies "error" without touching any database.
                require(isPlainFileName(name)) { "Invalid database name" }
                val itemDao = TransferListDB.getDatabase(hostService.applicationContext,
                    name).itemDao()
                // The integrity check may reset rows, so it must run before queryAll for the JSON
                // to show the reset transferred states.
                checkDBFileIsIntegrity(itemDao)
                val allItems = itemDao.queryAll()
                val content = Gson().toJson(allItems)
                val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.OK,
                    Unpooled.copiedBuffer(content, CharsetUtil.UTF_8))
                response.headers()
                    .set("Content-Type", "text/plain")
                response.headers()
                    .set("Content-Length",
                        response.content().readableBytes())
                ctx.writeAndFlush(response)
            } catch (e: Exception) {
                val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.OK,
                    Unpooled.copiedBuffer("error", CharsetUtil.UTF_8))
                response.headers()
                    .set("Content-Type", "text/plain")
                response.headers()
                    .set("Content-Length",
                        response.content().readableBytes())
                ctx.writeAndFlush(response)
            }
        }
    }

    /**
     * "transfer_list_12" passes, while "a\\b", ".", ".." and any name containing a NUL character
     * fail.
     */
    private fun isPlainFileName(name: String): Boolean =
        name.indexOf('/') < 0 && name.indexOf('\\') < 0 &&
            name.indexOf('\u0000') < 0 && name != "." && name != ".."

    // A category with too few transferred db-file records is treated as incomplete:
    // its records are reset and its db files are deleted.
    private suspend fun checkDBFileIsIntegrity(itemDao: TransferItemDao) {
        DMLog.i(TAG, "checkDBFileIsIntegrity start")
        val contactPOJOItems =
            itemDao.queryTransferredByCategory(FileCategory.CONTACTS.name)
        // For example, 2 contact rows are both marked not transferred. With 0 rows nothing is
        // updated, but the contact db file is still deleted.
        if (contactPOJOItems.size < 3) {
            contactPOJOItems.forEach {
                itemDao.updateTransferredState(IsTransferredPOJO(it.id, false))
            }
            CommonUtils.deleteDBFile(
                arrayListOf(
                    "contact_db_file"
                ).toTypedArray(), hostService.application
            )
        }
        val smsLogPOJOItems =
            itemDao.queryTransferredByCategory(FileCategory.SMS.name)
        if (smsLogPOJOItems.size < 3) {
            smsLogPOJOItems.forEach {
                itemDao.updateTransferredState(IsTransferredPOJO(it.id, false))
            }
            CommonUtils.deleteDBFile(
                arrayListOf(
                    "sms_db_file"
                ).toTypedArray(), hostService.application
            )
        }
        val callLogsPOJOItems =
            itemDao.queryTransferredByCategory(FileCategory.CALL_LOG.name)
        if (callLogsPOJOItems.size < 3) {
            callLogsPOJOItems.forEach {
                itemDao.updateTransferredState(IsTransferredPOJO(it.id, false))
            }
            CommonUtils.deleteDBFile(
                arrayListOf(
                    "call_logs_db_file"
                ).toTypedArray(), hostService.application
            )
        }
        val calendarPOJOItems =
            itemDao.queryTransferredByCategory(FileCategory.CALENDAR.name)
        // Calendar needs at least 6 transferred rows instead of 3, and falling short deletes both
        // calendar db files.
        if (calendarPOJOItems.size < 6) {
            calendarPOJOItems.forEach {
                itemDao.updateTransferredState(IsTransferredPOJO(it.id, false))
            }
            CommonUtils.deleteDBFile(
                arrayListOf("calendar_db_file",
                    "moto_calendar_db_file").toTypedArray(),
                hostService.application
            )
        }
        val settingsPOJOItems =
            itemDao.queryTransferredByCategory(FileCategory.SETTINGS.name)
        // Only settings rows whose file name starts with "settings_db_file" are counted and reset;
        // other settings rows are left as they are.
        val filterList = ArrayList<CategoryTransferredPOJO>()
        for (item in settingsPOJOItems) {
            if (item.fileName.startsWith("settings_db_file")) {
                filterList.add(item)
            }
        }
        if (filterList.size < 3) {
            filterList.forEach {
                itemDao.updateTransferredState(IsTransferredPOJO(it.id, false))
            }
            CommonUtils.deleteDBFile(
                arrayListOf(
                    "settings_db_file"
                ).toTypedArray(), hostService.application
            )
        }
        DMLog.i(TAG, "checkDBFileIsIntegrity end")
    }

    /**
     * The action name string selects the branch, and unknown actions are ignored. Branches that
     * read extra with !! throw if the frame carries none.
     */
    override fun onMsgAction(socketFrame: SocketFrame) {
        val channelContext = socketChannelContext
        if (channelContext != null) {
            val action = socketFrame.actionType
            if (action == ActionName.UPLOAD_COMPLETE.name) {
                hostService.onUploadComplete()
            } else if (action == ActionName.VERSION_CONFIRM.name) {
                val json: String = socketFrame.extra!!
                val verConfirmInfo =
                    Gson().fromJson(json, VerConfirmInfo::class.java)
                DMLog.i(TAG, "Client info : $json")
                // The channel context captured above is used, so the handshake reply goes to the
                // channel that was current when this frame arrived, even if a newer one replaces
                // it meanwhile.
                launch(Dispatchers.IO) {
                    // A missing or blank version name marks the client as using the older
                    // protocol.
                    if (!verConfirmInfo.appVersionName.isNullOrBlank()) {
                        handleAction(verConfirmInfo, channelContext)
                    } else {
                        handleActionFromV1(verConfirmInfo, channelContext)
                    }
                }
            } else if (action == ActionName.RECONNECT.name) {
                val reconnectInfo =
                    Gson().fromJson(
                        socketFrame.extra!!, ReconnectMsg::class.java
                    )
                val receivedTransID = reconnectInfo.transactionId
                val curTransID = CommonUtils.getValidTransID(hostService)
                DMLog.d(TAG, "On reconnect msg, $curTransID : $receivedTransID")
                var extra: String
                // There are three possible replies. If the server is not reconnecting it sends
                // (false, false). If the server is reconnecting but the ids differ it sends (true,
                // false). If the ids match it sends (true, true), and the host first adopts the id
                // and confirms the reconnect.
                if (hostService.isReconnect) {
                    if (receivedTransID == curTransID) {
                        hostService.setTransactionInfo(curTransID!!)
                        hostService.onReconnectConfirmed()
                        extra =
                            Gson().toJson(ReconnectMsg(true, true, curTransID))
                    } else {
                        extra =
                            Gson().toJson(ReconnectMsg(true, false, curTransID))
                    }
                } else {
                    extra =
                        Gson().toJson(ReconnectMsg(false, false, curTransID))
                }
                // The ack goes through sendSocketMessage, so it is dropped without error if the
                // stored channel is no longer active.
                sendNetMessage(
                    NetMessage("ack", ActionName.RECONNECT, 0, extra)
                )
            } else if (action == ActionName.ENSURE_BATTERY_LEVEL.name) {
                hostService.onEnsureBatteryLevel()
            } else if (action == ActionName.CLIENT_SELECTION_CANCELED.name) {
                hostService.onSelectionCanceled()
            } else if (action == ActionName.CLIENT_SENDING_CANCELED.name) {
                hostService.onSendingCanceled()
            } else if (action == ActionName.SERVER_DELETE_TRANSFER_DB.name) {
                // Only the exact string "1" passes true; any other extra passes false.
                hostService.onTransferListDataDeleted(socketFrame.extra!! == "1")
            } else if (action == ActionName.APK_DOWNLOAD_LIST.name) {
                hostService.onDownloadList(socketFrame.extra!!)
            }
        }
    }

    private suspend fun handleActionFromV1(verConfirmInfo: VerConfirmInfo,
                                           ctx: ChannelHandlerContext) {
        // Older-protocol clients are logged as ConnType 0, are always answered as incompatible (so
        // no transaction row is created) and are then told to upgrade.
        CheckInWrapper.logInt(hostService, "ConnType", 0)
        respondVersionConfirm(ctx, verConfirmInfo, false)
        hostService.notifyUpgradeClient()
    }

    private suspend fun handleAction(verConfirmInfo: VerConfirmInfo,
                                     ctx: ChannelHandlerContext) {
        val currentServerVersion: Int =
            CommonUtils.getCurrentMajorVersion(hostService.applicationContext)
        val clientVersion: Int =
            CommonUtils.getMajorVersion(verConfirmInfo.appVersionName!!)
        val isApple = verConfirmInfo.deviceBrand == "Apple"
        if (isApple) {
            CheckInWrapper.logInt(hostService, "ConnType", 1)
        } else {
            CheckInWrapper.logInt(hostService, "ConnType", 0)
        }
        val oneSideBrand = "${Build.BRAND}(${Build.MODEL})"
        val mobileBrand = "${verConfirmInfo.deviceBrand}(${verConfirmInfo.deviceModel})"
        CheckInWrapper.logStr(
            hostService,
            "Brand",
            "$oneSideBrand:$mobileBrand"
        )
        // A server newer than a client of major version 6 or above is still compatible
        val isLowerAndroid = clientVersion >= 6 && currentServerVersion > clientVersion
        // For example, server 7 with client 6 is compatible through isLowerAndroid. Server 7 with
        // client 5 is incompatible with no forced upgrade here. Server 6 with client 7 is
        // incompatible and forces this side to upgrade. Apple clients are compatible whatever the
        // version.
        val isCompatible = isApple || currentServerVersion == clientVersion || isLowerAndroid
        if (isCompatible) {
            val selfReconnect = hostService.isReconnect
            val targetReconnect = verConfirmInfo.isReconnect
            // If either side is reconnecting, onVersionConfirmSuccess is skipped; if only the
            // server is reconnecting, the client is told it is not in reconnect mode.
            if (selfReconnect || targetReconnect) {
                DMLog.d(TAG, "Reconnect mode, server:$selfReconnect, client:$targetReconnect")
                if (!targetReconnect) {
                    hostService.notifyClientNotReconnect()
                }
            } else {
                hostService.onVersionConfirmSuccess()
            }
        } else {
            if (currentServerVersion < clientVersion) {
                hostService.forceUpgradeCurrent()
            }
        }

        // The reply is sent on every path, after the host callbacks above have run.
        respondVersionConfirm(ctx, verConfirmInfo, isCompatible)
    }

    private suspend fun respondVersionConfirm(ctx: ChannelHandlerContext,
                                              verConfirmInfo: VerConfirmInfo,
                                              compatible: Boolean) {
        // A system APK reports device-wide free space through the context, and any other build
        // uses the no-argument measurement.
        val freeSpace: Long =
            if (SystemUtils.isSystemAPK(hostService.applicationContext)) {
                SystemUtils.getDeviceAvailableSpace(hostService.applicationContext)
            } else {
                SystemUtils.getAvailableSpace()
            }
        // An incompatible client receives "-1". A compatible one gets a new transaction row, and
        // the id joins the time and row id, e.g. time 1000 with row 5 gives "1000_5".
        var transactionId = "-1"
        if (compatible) {
            val dao =
                MigrationTransactionDB.getDatabase(UniversalApp.INSTANCE).itemDao()
            val currentTimeMillis = System.currentTimeMillis()
            val rowId = dao.insert(
                TransactionItem(0,
                    currentTimeMillis,
                    verConfirmInfo.deviceModel,
                    verConfirmInfo.deviceBrand,
                    false,
                    false,
                    0,
                    0
                )
            )
            transactionId = "${currentTimeMillis}_$rowId"
        }
        val crtVersion =
            hostService.packageManager.getPackageInfo(hostService.packageName, 0).versionName
        val respMsg = hostService.msgFormatter
        var transferredDbId = ""
        var lastTime: Long = 0L
        var transferDbExists = false
        // The client's transferIdentifier is looked up in the stored map. The id is kept only if
        // its "transfer_list_<id>" database file exists, and only then are lastTime and
        // transferDbExists set; otherwise the client gets an empty id and lastTime 0.
        CommonUtils.getTransferListMap()?.let {
            val clientIdentifier = verConfirmInfo.transferIdentifier
            if (it.containsKey(clientIdentifier)) {
                transferredDbId = it[clientIdentifier]!!
                if (transferredDbId.isNotEmpty()) {
                    val fileName = "transfer_list_" + transferredDbId
                    val dbFile = hostService.getDatabasePath(fileName)
                    if (dbFile.exists()) {
                        DMLog.d(
                            TAG,
                            "Server has transferred database transId = $transferredDbId"
                        )
                        transferDbExists = true
                        lastTime = dbFile.lastModified()
                    } else {
                        transferredDbId = ""
                    }
                }
            }
        }
        // The host records the client's identity and platform before the response is written.
        hostService.setClientIdentifier(verConfirmInfo.transferIdentifier)
        hostService.setIsAppleClient("Apple" == verConfirmInfo.deviceBrand)
        val verConfirmInfoResp =
            respMsg.fmtVerConfirmResponseExtra(
                crtVersion,
                compatible,
                freeSpace,
                transactionId,
                SystemUtils.isSystemAPK(hostService.applicationContext),
                transferredDbId,
                verConfirmInfo.transferIdentifier,
                lastTime
            )
        verConfirmInfoResp.setTransferDBExists(transferDbExists)
        val formattedResponse =
            respMsg.formatResponse(
                ActionName.VERSION_CONFIRM,
                100,
                Gson().toJson(
                    verConfirmInfoResp,
                    VerConfirmResponseInfo::class.java
                )
            )
        // Written to the context passed in, not to socketChannelContext.
        ctx.channel().writeAndFlush(TextWebSocketFrame(formattedResponse))
    }

    override fun onMsgResponse(socketFrame: SocketFrame) {
        // Acknowledgements trigger no action beyond this log line.
        if (socketChannelContext != null) {
            DMLog.d(TAG, "ctx handled acknowledgement")
        }
    }

    override fun onPingPong() {
        DMLog.v(TAG, "On Client Pong...")
        // Each pong is forwarded to the host, which is where any liveness tracking happens.
        hostService.onClientPong()
    }

    /**
     * Returns null when no socket has connected yet or the stored channel is inactive, so callers
     * cannot assume the message was sent.
     */
    fun sendSocketMessage(message: String): ChannelFuture? {
        return if (socketChannelContext != null && socketChannelContext!!.channel().isActive) {
            socketChannelContext!!.channel().writeAndFlush(TextWebSocketFrame(message))
        } else null
    }

    fun sendNetMessage(netMessage: NetMessage) {
        sendSocketMessage(NetMsgFormatter.formatNetMessage(netMessage))
    }

    fun pingClient() {
        DMLog.v(TAG, "Ping Client")
        // Sent as raw text, not through NetMsgFormatter like sendNetMessage.
        sendSocketMessage("Ping...")
    }

    fun sendUploadOkResponse(transferCompleteMsg: String) {
        val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
            HttpResponseStatus.OK,
            Unpooled.copiedBuffer(transferCompleteMsg, CharsetUtil.UTF_8))
        response.headers()
            .set("Content-Type", "text/plain")
        response.headers()
            .set("Content-Length",
                response.content().readableBytes())
        // If no HTTP request has arrived yet, the context is null and the response is silently
        // dropped.
        httpChannelContext?.writeAndFlush(response)
    }

    fun sendUploadFailedResponse(transferCompleteMsg: String) {
        val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
            HttpResponseStatus.INTERNAL_SERVER_ERROR,
            Unpooled.copiedBuffer(transferCompleteMsg, CharsetUtil.UTF_8))
        response.headers()
            .set("Content-Type", "text/plain")
        response.headers()
            .set("Content-Length",
                response.content().readableBytes())
        // Same shape as the success reply, but with status 500 so the client can tell a failed
        // upload by status alone.
        httpChannelContext?.writeAndFlush(response)
    }

    /**
     * Always answers with status 500, whatever the result text says, to the most recently stored
     * HTTP context.
     */
    fun responseFor(result: String) {
        val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
            HttpResponseStatus.INTERNAL_SERVER_ERROR,
            Unpooled.copiedBuffer(result, CharsetUtil.UTF_8))
        response.headers()
            .set("Content-Type", "text/plain")
        response.headers()
            .set("Content-Length",
                response.content().readableBytes())
        httpChannelContext?.writeAndFlush(response)
    }

    fun updateTransferred(transferred: Long) {
        // Forwards the byte count unchanged; any progress tracking lives in the host.
        hostService.updateCurrentTransferred(transferred)
    }
}
