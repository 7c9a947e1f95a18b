package com.motorola.cn.migrate.newdevice

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.datamanipulate.MigrationTransactionDB
import com.motorola.cn.migrate.universal.message.VerConfirmInfo
import com.motorola.cn.migrate.universal.models.ItemTransferInfo
import com.motorola.cn.migrate.universal.models.TransferItemState
import com.motorola.cn.migrate.universal.room.TransferItem
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.cn.migrate.universal.ssl.SslUtil
import com.motorola.cn.migrate.universal.ssl.VerifyFpX509TrustManager
import com.motorola.cn.stubs.WifiDirectDevice
import io.netty.bootstrap.Bootstrap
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
import java.io.File
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection

/**
 * J5/J6: the old phone's uploads over the service's own TLS server, played as its sender does
 * (olddevice FileSendingHelper/RequestManager): the transfer-list DB, then a photo listed in it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WifiDirectDevice::class])
class UploadTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val frames = LinkedBlockingQueue<String>()

    private fun idleUntil(what: String, done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun transferListThenPhotoAreStoredMarkedAndApplied() {
        val controller = Robolectric.buildService(WirelessService::class.java).create()
        val binder = controller.get().onBind(Intent()) as WirelessService.ServerBinder
        val qr = mutableListOf<Message>()
        val waiting = mutableListOf<Int>()
        binder.setUserGuideHandler(Message.obtain().apply {
            replyTo = Messenger(Handler(Looper.getMainLooper()) { qr += Message.obtain(it); true })
        })
        binder.enableHotspot(100)
        idleUntil("message 1001") { qr.any { it.what == 1001 } }
        val port = qr.single { it.what == 1001 }.arg1
        val trust = VerifyFpX509TrustManager(qr.single { it.what == 1001 }.obj as String)
        val ssl = SslUtil.initSslContext(null, trust)
        // The sender's own verifier takes only 192.168.* hosts or a vendor.example issuer; here the
        // fingerprint pin is the check.
        val client = OkHttpClient.Builder().sslSocketFactory(ssl.socketFactory, trust)
            .hostnameVerifier { _, _ -> true }.build()
        val group = NioEventLoopGroup(1)
        var received: TransferListDB? = null
        try {
            val ch = connect(port, ssl, group)
            val info = VerConfirmInfo("9.3.1.00.0", "Pixel 7", "google", false, "", "sender-2", Build.TYPE)
            ch.writeAndFlush(TextWebSocketFrame("action:VERSION_CONFIRM:1?" + Gson().toJson(info)))
            var ack: String? = null
            idleUntil("the VERSION_CONFIRM ack") { ack = frames.poll(); ack != null }
            val transId = Regex("\"transactionId\":\"(\\d+_\\d+)\"").find(ack!!)!!.groupValues[1]
            binder.waitingForData(Messenger(Handler(Looper.getMainLooper()) { waiting += it.what; true }))

            // Both phones are this one app: the old phone's files live in a directory of their own,
            // and each is sent with the path it has on a phone, which the new phone shares (its own
            // databases dir; the photo under the primary shared storage).
            val oldPhoneDir = app.getDir("old_phone", Context.MODE_PRIVATE)
            val oldPhone = object : ContextWrapper(app) {
                override fun getApplicationContext() = this
                override fun getDatabasePath(name: String) = File(oldPhoneDir, name)
            }
            val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg")
            val oldDb = TransferListDB.getDatabase(oldPhone, transId)
            runBlocking {
                listOf(photo, File(photo.parent, "IMG_0002.jpg")).forEach {
                    oldDb.itemDao().insertItem(TransferItem(category = "IMAGE", fileName = it.name,
                        path = it.path, size = 4, addedDate = 1_700_000_000))
                }
            }
            val dbName = "transfer_list_$transId"
            val dbFiles = listOf("", "-shm", "-wal").map { File(oldPhoneDir, dbName + it) }
            // The sender uploads its list DB while it is open (its -wal/-shm exist then).
            assertTrue(dbFiles.all { it.exists() })
            fun upload(category: String, path: String, file: File): ItemTransferInfo {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("dataCategory", category).addFormDataPart("filePath", path)
                    .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
                    .build()
                val call = CompletableFuture.supplyAsync {
                    client.newCall(Request.Builder().url("https://127.0.0.1:$port/upload").post(body).build())
                        .execute().use { it.code to it.body!!.string() }
                }
                idleUntil("the answer for ${file.name}") { call.isDone }
                assertEquals(200, call.get().first)
                return Gson().fromJson(call.get().second, ItemTransferInfo::class.java)
            }
            dbFiles.forEach {
                val answer = upload("TRANSFER_LIST_DB", app.getDatabasePath(it.name).path, it)
                assertEquals(TransferItemState.COMPLETE, answer.itemState)
            }
            // The third file made the new phone open its own copy in place of the sender's.
            oldDb.close()
            idleUntil("message 10010") { 10010 in waiting }

            val bytes = byteArrayOf(1, 2, 3, 4)
            val sent = upload("IMAGE", photo.path, File(oldPhoneDir, photo.name).apply { writeBytes(bytes) })
            assertEquals(TransferItemState.COMPLETE, sent.itemState)
            assertEquals(photo.path, sent.fullPath)
            assertArrayEquals(bytes, photo.readBytes())
            val dao = TransferListDB.getDatabase(app, transId).also { received = it }.itemDao()
            idleUntil("the photo applied") { runBlocking { dao.queryAll() }.first().isApplied }
            val rows = runBlocking { dao.queryAll() }
            assertEquals(listOf(true to true, false to false), rows.map { it.isTransferred to it.isApplied })
            assertTrue(photo.path in ShadowMediaScannerConnection.getSavedPaths())
            assertEquals(1_700_000_000_000, photo.lastModified())
            ch.close().sync()
        } finally {
            client.connectionPool.evictAll()
            group.shutdownGracefully()
            received?.close()
            TransferListDB.invalidate()
            MigrationTransactionDB.getDatabase(app).close()
            // The next test opens its own database: drop the one this test's app kept.
            MigrationTransactionDB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            binder.releaseService(true)
            controller.destroy()
        }
    }

    private fun connect(port: Int, ssl: javax.net.ssl.SSLContext, group: NioEventLoopGroup) = run {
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
        ch
    }
}
