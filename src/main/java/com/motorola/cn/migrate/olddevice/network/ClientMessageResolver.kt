/*
 * Connects WebSocket traffic to ClientService. When the socket opens, it sends a version
 * confirmation once. Every other message goes to resolveTextWebSocketFrame in the base class, and
 * the overrides here handle replies, actions and pings by their action type name. A
 * version-confirm reply may first start an HTTP download of an existing transfer list, and the
 * bond result goes to ClientService only after that. Upload and socket events from other network
 * code pass straight through to ClientService.
 */
package com.motorola.cn.migrate.olddevice.network

import com.google.gson.Gson
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.migrate.olddevice.ClientService
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.message.ActionName
import com.motorola.cn.migrate.universal.message.BaseMessageResolver
import com.motorola.cn.migrate.universal.message.SocketFrame
import com.motorola.cn.migrate.universal.message.VerConfirmInfo
import com.motorola.cn.migrate.universal.message.VerConfirmResponseInfo
import io.netty.handler.codec.http.HttpResponseStatus
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.WebSocket
import java.io.IOException

class ClientMessageResolver(private val clientService: ClientService) : BaseMessageResolver() {
    /**
     * Socket the version confirmation was sent on. It is set only by an open event that arrives
     * before the connection is established.
     */
    private var webSocket: WebSocket? = null

    override fun acceptSocketMessage(channel: Any?, message: String) {
        // On socket open, send the version confirmation; anything else is a regular frame
        if ("on_web_socket_open" == message) {
            val msgFormatter = clientService.msgFormatter
            // A null versionName falls back to the fixed text, so the confirmation always carries
            // a version string.
            val verName = clientService.packageManager.getPackageInfo(
                clientService.packageName, 0
            ).versionName ?: "1.0.0.0.0"
            val isAppStoreApk = SystemUtils.isAppStoreVersion(clientService.applicationContext)
            val isSystem = SystemUtils.isSystemAPK(clientService.applicationContext)
            val verConfirmInfo = msgFormatter.fmtVerConfirmActionExtra(verName, isSystem, isAppStoreApk)

            // A repeated open event after confirmation sends nothing and leaves the stored socket
            // unchanged.
            if (clientService.isConnectionEstablished) {
                DMLog.d(TAG, "Connection already confirmed")
                return
            }

            // The channel must be an OkHttp WebSocket here, because any other type makes the cast
            // throw.
            webSocket = channel as WebSocket
            // The confirmation info is serialized to JSON and wrapped with the VERSION_CONFIRM
            // action name before it is sent.
            val jsonText = msgFormatter.formatAction(ActionName.VERSION_CONFIRM, Gson().toJson(verConfirmInfo, VerConfirmInfo::class.java))
            webSocket?.send(jsonText)
        } else {
            resolveTextWebSocketFrame(message)
        }
    }

    /**
     * Reply frames with any type other than the three checked are ignored. Each handled branch
     * needs a non-null extra, because the !! throws otherwise.
     */
    override fun onMsgResponse(socketFrame: SocketFrame) {
        if (socketFrame.actionType == ActionName.VERSION_CONFIRM.name) {
            val verConfirmResponseInfo = Gson().fromJson(socketFrame.extra!!, VerConfirmResponseInfo::class.java)
            DMLog.d(TAG, "Received ver confirm : $verConfirmResponseInfo")
            // When the peer reports an existing transfer database, its list is fetched before
            // bonding. notifyServerBond then runs on exactly one path: the else branch, onFailure,
            // or the finally block.
            if (verConfirmResponseInfo.isTransferDBExists) {
                clientService.downloadTransferList(
                    verConfirmResponseInfo.existTransferDBName,
                    object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            DMLog.e(TAG, "Download failure: " + e.message)
                            // A failed download is treated as no existing database, so bonding
                            // goes ahead without a transfer list.
                            verConfirmResponseInfo.isTransferDBExists = false
                            clientService.notifyServerBond(verConfirmResponseInfo)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            try {
                                // Only status 200 counts as success. For example, a 404 reply that
                                // has a body clears isTransferDBExists.
                                if (response.code == HttpResponseStatus.OK.code()) {
                                    response.body?.let {
                                        // string() reads the whole body into memory and may throw.
                                        // That exception is caught below, where the flag is also
                                        // cleared.
                                        val listContent = it.string()
                                        CommLog.d(
                                            TAG,
                                            "Download string success, len: " + listContent.length
                                        )
                                        verConfirmResponseInfo.transferList = listContent
                                    }
                                } else {
                                    response.body?.let {
                                        val errContent = it.string()
                                        CommLog.d(
                                            TAG,
                                            "Download string failed, " + response.code + ": " + errContent
                                        )
                                        verConfirmResponseInfo.isTransferDBExists = false
                                    }
                                }
                            } catch (e: Exception) {
                                DMLog.e(TAG, "Resolve response error: " + e.message)
                                verConfirmResponseInfo.isTransferDBExists = false
                            } finally {
                                // The finally block makes sure the bond notification is sent even
                                // when reading the body throws.
                                clientService.notifyServerBond(verConfirmResponseInfo)
                            }
                        }
                    }
                )
            } else {
                clientService.notifyServerBond(verConfirmResponseInfo)
            }
        } else if (socketFrame.actionType == ActionName.ENSURE_BATTERY_LEVEL.name) {
            clientService.onBatteryLevelResponse(socketFrame.extra!!)
        } else if (socketFrame.actionType == ActionName.APK_DOWNLOAD_LIST.name) {
            clientService.onDownloadListResponse(socketFrame.extra!!)
        }
    }

    /**
     * Each action type name maps to one ClientService callback, the frame's extra is not read, and
     * unknown types are ignored.
     */
    override fun onMsgAction(socketFrame: SocketFrame) {
        if (socketFrame.actionType == ActionName.UPLOAD_DATA.name) {
            clientService.onServerReady()
        } else if (socketFrame.actionType == ActionName.SERVER_CANCEL_WAITING.name) {
            clientService.onServerWaitingCanceled()
        } else if (socketFrame.actionType == ActionName.SERVER_CANCEL_RECEIVE.name) {
            clientService.onServerReceiveCanceled()
        } else if (socketFrame.actionType == ActionName.UPLOAD_APK_TO_PEER.name) {
            clientService.onRequestingUploadApk()
        }
    }

    override fun onPingPong() {
        DMLog.v(TAG, "On Server Ping...")
        clientService.onServerPing()
    }

    /**
     * ExRequestBody calls this for each chunk written during an upload, so size is the byte count
     * of one chunk, not a running total.
     */
    fun onUploadDataSentSize(size: Long) {
        clientService.onUploadDataSentSize(size)
    }

    fun onDBUploadFailed() {
        clientService.onDBUploadFailed()
    }

    fun onUploadFileFailed() {
        clientService.onUploadFileFailed()
    }

    fun onUploadComplete() {
        clientService.onUploadComplete()
    }

    fun onMoverApkUploaded() {
        clientService.onMoverApkUploaded()
    }

    /**
     * Only the close reason reaches ClientService; the socket and close code are dropped.
     */
    fun onSocketClose(webSocket: WebSocket, code: Int, reason: String) {
        clientService.onSocketClose(reason)
    }

    /**
     * The throwable's message may be null and is passed on unchanged, and the response is ignored.
     */
    fun onSocketFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        clientService.onSocketFailure(t.message)
    }

    companion object {
        const val TAG = "ClientMsgRslver"
    }
}
