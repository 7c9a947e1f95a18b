package com.motorola.cn.migrate.newdevice

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.datamanipulate.MigrationTransactionDB
import com.motorola.cn.migrate.servernetwork.ServerApInfo
import com.motorola.cn.migrate.universal.message.VerConfirmInfo
import com.motorola.cn.migrate.universal.message.VerConfirmResponseInfo
import com.motorola.cn.migrate.universal.ssl.SslUtil
import com.motorola.cn.migrate.universal.ssl.VerifyFpX509TrustManager
import com.motorola.cn.stubs.WifiDirectDevice
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.HttpClientCodec
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler
import io.netty.handler.codec.http.websocketx.WebSocketVersion
import io.netty.handler.ssl.SslHandler
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J3: the QR screen's messages and the version handshake of a sender over the service's own
 * Wi-Fi Direct group and TLS WebSocket server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WifiDirectDevice::class])
class VersionHandshakeTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val received = mutableListOf<Message>()
    private val frames = LinkedBlockingQueue<String>()

    private fun idleUntil(what: String, done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun connect(port: Int, certFp: String, group: NioEventLoopGroup): Channel {
        val ssl = SslUtil.initSslContext(null, VerifyFpX509TrustManager(certFp))
        val handshake = CompletableFuture<Unit>()
        val shaker = WebSocketClientHandshakerFactory.newHandshaker(
            URI("wss://127.0.0.1:$port/websocket"), WebSocketVersion.V13, null, false, DefaultHttpHeaders())
        val ch = Bootstrap().group(group).channel(NioSocketChannel::class.java)
            .handler(object : ChannelInitializer<SocketChannel>() {
                override fun initChannel(ch: SocketChannel) {
                    ch.pipeline().addLast(
                        SslHandler(ssl.createSSLEngine("127.0.0.1", port).apply { useClientMode = true }),
                        HttpClientCodec(), HttpObjectAggregator(65536), WebSocketClientProtocolHandler(shaker),
                        object : SimpleChannelInboundHandler<TextWebSocketFrame>() {
                            override fun channelRead0(ctx: ChannelHandlerContext, msg: TextWebSocketFrame) {
                                frames.put(msg.text())
                            }

                            override fun userEventTriggered(ctx: ChannelHandlerContext, evt: Any) {
                                if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                                    handshake.complete(Unit)
                                }
                                super.userEventTriggered(ctx, evt)
                            }
                        })
                }
            }).connect("127.0.0.1", port).sync().channel()
        handshake.get(10, TimeUnit.SECONDS)
        return ch
    }

    private fun confirm(ch: Channel, versionName: String): VerConfirmResponseInfo {
        val info = VerConfirmInfo(versionName, "Pixel 7", "google", false, "", "sender-1", Build.TYPE)
        ch.writeAndFlush(TextWebSocketFrame("action:VERSION_CONFIRM:1?" + Gson().toJson(info)))
        var frame: String? = null
        idleUntil("the VERSION_CONFIRM ack") { frame = frames.poll(); frame != null }
        val prefix = "ack:VERSION_CONFIRM:100?"
        assertTrue(frame, frame!!.startsWith(prefix))
        return Gson().fromJson(frame!!.removePrefix(prefix), VerConfirmResponseInfo::class.java)
    }

    @Test
    fun senderOfTheSameMajorVersionGetsATransaction() {
        val controller = Robolectric.buildService(WirelessService::class.java).create()
        val binder = controller.get().onBind(Intent()) as WirelessService.ServerBinder
        // The QR screen registers its Messenger, then asks for the Wi-Fi Direct group (type 100).
        val messenger = Messenger(Handler(Looper.getMainLooper()) { received += Message.obtain(it); true })
        binder.setUserGuideHandler(Message.obtain().apply { replyTo = messenger })
        binder.enableHotspot(100)

        idleUntil("message 1001") { received.any { it.what == 1001 } }
        val apInfo = received.single { it.what == 1007 }.obj as ServerApInfo
        assertEquals(WifiDirectDevice.DEVICE_NAME, apInfo.deviceName)
        val started = received.single { it.what == 1001 }

        val group = NioEventLoopGroup(1)
        try {
            val ch = connect(started.arg1, started.obj as String, group)
            // Same major version as the app (9.0.0.02.0): accepted, one transaction row.
            val ok = confirm(ch, "9.3.1.00.0")
            assertTrue(ok.success)
            assertEquals("Success", ok.message)
            assertTrue(ok.transactionId, Regex("\\d+_1").matches(ok.transactionId))
            idleUntil("message 1002") { received.any { it.what == 1002 } }
            // A lower major version: refused, no transaction, and no upgrade asked of this phone.
            val old = confirm(ch, "8.9.0")
            assertFalse(old.success)
            assertEquals("-1", old.transactionId)
            assertEquals(1, received.count { it.what == 1002 })
            assertFalse(received.any { it.what == 1003 })
            val rows = runBlocking { MigrationTransactionDB.getDatabase(app).itemDao().queryAll() }
            assertEquals(listOf("google" to "Pixel 7"), rows.map { it.oldDeviceBrand to it.oldDeviceModel })
            ch.close().sync()
        } finally {
            group.shutdownGracefully()
            binder.releaseService(true)
            controller.destroy()
        }
    }
}
