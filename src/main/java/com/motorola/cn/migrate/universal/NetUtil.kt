package com.motorola.cn.migrate.universal

import java.net.InetSocketAddress
import java.util.regex.Pattern

object NetUtil {
    const val URL_TYPE_WEB_SOCKET = "/websocket"
    const val URL_TYPE_DOWNLOAD = "/download"
    const val URL_TYPE_UPLOAD = "/upload"
    /**
     * Messages look like "frame:action:id" plus an optional "?extra". The extra may span several
     * lines, and group 5 holds it without the "?".
     */
    val MESSAGE_PATTERN: Pattern = Pattern.compile("^(\\w+):(\\w+):(\\d+)(\\?((.|\\n)*))?$")
    const val GROUP_FRAME_TYPE: Int = 1
    const val GROUP_ACTION_TYPE: Int = 2
    const val GROUP_ACTION_ID: Int = 3
    const val GROUP_EXTRA: Int = 5

    fun formatWebSocketUrl(socketAddress: InetSocketAddress): String {
        return "wss://" + socketAddress.hostName + ":" + socketAddress.port + URL_TYPE_WEB_SOCKET
    }

    fun formatUploadUrl(address: InetSocketAddress): String {
        return "https://" + address.hostName + ":" + address.port + URL_TYPE_UPLOAD
    }

    fun formatDownloadUrl(address: InetSocketAddress): String {
        return "https://" + address.hostName + ":" + address.port + URL_TYPE_DOWNLOAD
    }

    /**
     * Reads the lowest byte as the first octet. Example: 0x0100A8C0 gives 192.168.0.1.
     */
    fun intToIp(ipInt: Int): String {
        val sb = StringBuilder()
        sb.append(ipInt and 0xFF).append(".")
        sb.append((ipInt shr 8) and 0xFF).append(".")
        sb.append((ipInt shr 16) and 0xFF).append(".")
        sb.append((ipInt shr 24) and 0xFF)
        return sb.toString()
    }
}
