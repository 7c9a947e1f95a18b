/*
 * Forwards every OkHttp WebSocket callback to ClientMessageResolver, so the resolver alone decides
 * how to react.
 */
package com.motorola.cn.migrate.olddevice.network

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Hands the WebSocket's events to the resolver: the open as the "on_web_socket_open" message
 * (which sends the version confirmation), each text frame as it is, and a close or a failure.
 */
class ClientSocketListener(private val msgResolver: ClientMessageResolver) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        // A text frame equal to this marker would reach the resolver the same way as an open.
        msgResolver.acceptSocketMessage(webSocket, "on_web_socket_open")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        msgResolver.acceptSocketMessage(webSocket, text)
    }

    /**
     * Closing and closed both call onSocketClose, so one close can reach the resolver twice: first
     * when it starts, again when it ends.
     */
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        msgResolver.onSocketClose(webSocket, code, reason)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        msgResolver.onSocketClose(webSocket, code, reason)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        msgResolver.onSocketFailure(webSocket, t, response)
    }
}
