/*
 * Parses text socket messages and routes them to abstract callbacks. The protected
 * resolveTextWebSocketFrame matches a message against NetUtil.MESSAGE_PATTERN and builds a
 * SocketFrame from its type, action, id and extra groups. It passes that frame to onMsgAction for
 * action frames or to onMsgResponse for ack frames. Text that does not match is checked for the
 * exact ping and pong strings, which both go to onPingPong; anything else is only logged.
 */
package com.motorola.cn.migrate.universal.message

import android.content.pm.PackageManager
import android.os.RemoteException
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.NetUtil

/**
 * BaseMessageResolver
 *
 * 描述: Parses incoming socket messages and dispatches them
 * 通信消息格式: 类型[action|ack]:动作:消息id[?附加内容]
 *
 * @see [MessageFormatter] 这里是常用的消息处理中 消息复杂格式(action和ack)
 */

abstract class BaseMessageResolver {
    companion object {
        const val TAG = "BaseMessageHandler"
    }

    /**
     * accept a socket message
     * @param [message] message from client
     */
    @Throws(PackageManager.NameNotFoundException::class, RemoteException::class)
    abstract fun acceptSocketMessage(channel: Any?, message: String)

    @Throws(PackageManager.NameNotFoundException::class, RemoteException::class)
    abstract fun onMsgAction(socketFrame: SocketFrame)

    @Throws(RemoteException::class)
    abstract fun onMsgResponse(socketFrame: SocketFrame)

    abstract fun onPingPong()

    @Throws(PackageManager.NameNotFoundException::class, RemoteException::class)
    protected fun resolveTextWebSocketFrame(message: String) {
        val matcher = NetUtil.MESSAGE_PATTERN.matcher(message)
        if (matcher.matches()) {
            val type = matcher.group(1)!!
            val action = matcher.group(2)!!
            // A missing id group becomes -1, and a non-numeric id is logged and also becomes -1,
            // so both cases end at the check below.
            val id = try {
                (matcher.group(3) ?: -1).toString().toLong()
            } catch (e: NumberFormatException) {
                DMLog.e(TAG, "id format error : ${e.message}")
                -1L
            }

            // Negative ids are dropped here, so no callback runs.
            if (id < 0) {
                return
            }

            val extra = matcher.group(5)

            // A matched type other than action or ack reaches no callback and is not logged.
            when (type) {
                "action" -> {
                    val socketFrame = SocketFrame(type, action, id, extra)
                    DMLog.d(TAG, "onMsgAction : $action")
                    onMsgAction(socketFrame)
                }
                "ack" -> {
                    val socketFrame = SocketFrame(type, action, id, extra)
                    DMLog.d(TAG, "onMsgResponse : $action")
                    onMsgResponse(socketFrame)
                }
            }
            return
        }

        if (message == "Ping...") {
            onPingPong()
        } else if (message == "Pong...") {
            onPingPong()
        } else {
            DMLog.e(TAG, "message format not match :\n$message")
        }
    }
}
