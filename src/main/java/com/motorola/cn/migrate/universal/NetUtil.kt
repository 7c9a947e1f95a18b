/*
 * Builds HTTPS and secure WebSocket URLs for a peer's socket address and exposes a pattern for
 * parsing framed text messages. It also creates OkHttp clients whose requests a debug system
 * property can redirect to another host. A helper turns an integer IPv4 address into dotted text.
 */
package com.motorola.cn.migrate.universal

import android.os.SystemProperties
import java.net.InetSocketAddress
import java.util.regex.Pattern
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

object NetUtil {
    const val URL_TYPE_WEB_SOCKET = "/websocket"
    const val URL_TYPE_DOWNLOAD = "/download"
    const val URL_TYPE_UPLOAD = "/upload"
    /**
     * Matches "frame:action:id" with an optional "?extra" that may span lines; group 4 includes
     * the "?", so the extra comes from group 5, and "req:ping:7?a=1" yields req, ping, 7 and a=1.
     */
    val MESSAGE_PATTERN: Pattern = Pattern.compile("^(\\w+):(\\w+):(\\d+)(\\?((.|\\n)*))?$")
    const val GROUP_FRAME_TYPE: Int = 1
    const val GROUP_ACTION_TYPE: Int = 2
    const val GROUP_ACTION_ID: Int = 3
    const val GROUP_EXTRA: Int = 5

    /**
     * Debug setting: a base URL such as "http://127.0.0.1:8080" that the app-store and filter-list
     * requests go to instead of their own host (path and query stay).
     */
    const val SERVER_OVERRIDE_PROP = "debug.mover.server"

    fun newHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // An unset property reads as empty, which leaves the client without the interceptor.
        val override = SystemProperties.get(SERVER_OVERRIDE_PROP)
        if (override.isNotEmpty()) {
            // A malformed value makes toHttpUrl throw here, while the client is being built.
            val target = override.toHttpUrl()
            // Every request made by this client is rewritten, whatever host it names.
            builder.addInterceptor { chain ->
                val url = chain.request().url.newBuilder()
                    .scheme(target.scheme).host(target.host).port(target.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        return builder.build()
    }

    fun formatWebSocketUrl(socketAddress: InetSocketAddress): String {
        // hostName may trigger a reverse lookup when the address was created from a raw IP.
        return "wss://" + socketAddress.hostName + ":" + socketAddress.port + URL_TYPE_WEB_SOCKET
    }

    fun formatUploadUrl(address: InetSocketAddress): String {
        return "https://" + address.hostName + ":" + address.port + URL_TYPE_UPLOAD
    }

    fun formatDownloadUrl(address: InetSocketAddress): String {
        return "https://" + address.hostName + ":" + address.port + URL_TYPE_DOWNLOAD
    }

    fun intToIp(ipInt: Int): String {
        val sb = StringBuilder()
        sb.append(ipInt and 0xFF).append(".")
        sb.append((ipInt shr 8) and 0xFF).append(".")
        sb.append((ipInt shr 16) and 0xFF).append(".")
        sb.append((ipInt shr 24) and 0xFF)
        return sb.toString()
    }
}
