/*
 * Plays the old phone's side of a transfer against WirelessService's own TLS server and checks
 * what the new phone keeps. The test registers a Messenger that copies each reply and asks for the
 * Wi-Fi Direct group. It waits for message 1001, whose arg1 is the port and whose obj is the
 * certificate fingerprint pinned by the client. A version handshake over OldPhoneSocket yields the
 * transaction id, and the sender's transfer-list database is built in a directory of its own. Its
 * three files and then a photo go to /upload, followed by checks on rows, bytes, media scan and
 * timestamp, and the finally block tears everything down for the next test.
 */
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
import java.io.File
import java.util.concurrent.CompletableFuture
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection

/**
 * The old phone's uploads over the service's own TLS server, played as its sender does
 * (olddevice FileSendingHelper/RequestManager): the transfer-list DB, then a photo listed in it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WifiDirectDevice::class])
class UploadTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun transferListThenPhotoAreStoredMarkedAndApplied() {
        val controller = Robolectric.buildService(WirelessService::class.java).create()
        val binder = controller.get().onBind(Intent()) as WirelessService.ServerBinder
        // Message.obtain(it) copies each message, because the looper recycles the original once
        // the handler returns.
        val qr = mutableListOf<Message>()
        val waiting = mutableListOf<Int>()
        // The reply Messenger rides in replyTo and is set before enableHotspot so the replies to
        // that call are caught.
        binder.setUserGuideHandler(Message.obtain().apply {
            replyTo = Messenger(Handler(Looper.getMainLooper()) { qr += Message.obtain(it); true })
        })
        binder.enableHotspot(100)
        idleUntil("message 1001") { qr.any { it.what == 1001 } }
        // single also fails the test if 1001 came more than once.
        val port = qr.single { it.what == 1001 }.arg1
        val trust = VerifyFpX509TrustManager(qr.single { it.what == 1001 }.obj as String)
        val ssl = SslUtil.initSslContext(null, trust)
        // The sender's own verifier takes only 192.168.* hosts or a vendor.example issuer; here the
        // fingerprint pin is the check.
        val client = OkHttpClient.Builder().sslSocketFactory(ssl.socketFactory, trust)
            .hostnameVerifier { _, _ -> true }.build()
        var ch: OldPhoneSocket? = null
        var received: TransferListDB? = null
        try {
            val socket = OldPhoneSocket(port, ssl).also { ch = it }
            val info = VerConfirmInfo("9.3.1.00.0", "Pixel 7", "google", false, "", "sender-2", Build.TYPE)
            socket.send("action:VERSION_CONFIRM:1?" + Gson().toJson(info))
            var ack: String? = null
            idleUntil("the VERSION_CONFIRM ack") { ack = socket.frames.poll(); ack != null }
            // The ack's JSON carries transactionId as digits, an underscore and digits; !! fails
            // the test if no such value is found.
            val transId = Regex("\"transactionId\":\"(\\d+_\\d+)\"").find(ack!!)!!.groupValues[1]
            // A second Messenger whose message codes are collected in waiting, where 10010 is
            // later awaited.
            binder.waitingForData(Messenger(Handler(Looper.getMainLooper()) { waiting += it.what; true }))

            // Both phones are this one app: the old phone's files live in a directory of their own,
            // and each is sent with the path it has on a phone, which the new phone shares (its own
            // databases dir; the photo under the primary shared storage).
            val oldPhoneDir = app.getDir("old_phone", Context.MODE_PRIVATE)
            // getApplicationContext returns the wrapper itself, so code that asks it for the
            // application context still gets the overridden getDatabasePath.
            val oldPhone = object : ContextWrapper(app) {
                override fun getApplicationContext() = this
                override fun getDatabasePath(name: String) = File(oldPhoneDir, name)
            }
            val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg")
            val oldDb = TransferListDB.getDatabase(oldPhone, transId)
            runBlocking {
                // Two rows with size 4 and addedDate 1_700_000_000; only the first photo is
                // uploaded, so the second row stays untouched.
                listOf(photo, File(photo.parent, "IMG_0002.jpg")).forEach {
                    oldDb.itemDao().insertItem(TransferItem(category = "IMAGE", fileName = it.name,
                        path = it.path, size = 4, addedDate = 1_700_000_000))
                }
            }
            val dbName = "transfer_list_$transId"
            // The main file plus its -shm and -wal companions, all named from the transaction id.
            val dbFiles = listOf("", "-shm", "-wal").map { File(oldPhoneDir, dbName + it) }
            // The sender uploads its list DB while it is open (its -wal/-shm exist then).
            assertTrue(dbFiles.all { it.exists() })
            fun upload(category: String, path: String, file: File): ItemTransferInfo {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("dataCategory", category).addFormDataPart("filePath", path)
                    .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
                    .build()
                // execute blocks, so the call runs on another thread while the test thread keeps
                // idling the main looper.
                val call = CompletableFuture.supplyAsync {
                    client.newCall(Request.Builder().url("https://127.0.0.1:$port/upload").post(body).build())
                        .execute().use { it.code to it.body!!.string() }
                }
                idleUntil("the answer for ${file.name}") { call.isDone }
                assertEquals(200, call.get().first)
                return Gson().fromJson(call.get().second, ItemTransferInfo::class.java)
            }
            dbFiles.forEach {
                // Each file is sent with the path it would have in this app's databases dir, which
                // the new phone shares.
                val answer = upload("TRANSFER_LIST_DB", app.getDatabasePath(it.name).path, it)
                assertEquals(TransferItemState.COMPLETE, answer.itemState)
            }
            // The third file made the new phone open its own copy in place of the sender's.
            oldDb.close()
            idleUntil("message 10010") { 10010 in waiting }

            val bytes = byteArrayOf(1, 2, 3, 4)
            // The bytes come from a file in oldPhoneDir, while filePath names the shared-storage
            // path the new phone writes them to.
            val sent = upload("IMAGE", photo.path, File(oldPhoneDir, photo.name).apply { writeBytes(bytes) })
            assertEquals(TransferItemState.COMPLETE, sent.itemState)
            assertEquals(photo.path, sent.fullPath)
            assertArrayEquals(bytes, photo.readBytes())
            val dao = TransferListDB.getDatabase(app, transId).also { received = it }.itemDao()
            idleUntil("the photo applied") { runBlocking { dao.queryAll() }.first().isApplied }
            val rows = runBlocking { dao.queryAll() }
            // The uploaded photo's row is transferred and applied; the row of the photo never sent
            // is neither.
            assertEquals(listOf(true to true, false to false), rows.map { it.isTransferred to it.isApplied })
            assertTrue(photo.path in ShadowMediaScannerConnection.getSavedPaths())
            // addedDate 1_700_000_000 in seconds times 1000 gives 1_700_000_000_000 ms, the stored
            // photo's modification time.
            assertEquals(1_700_000_000_000, photo.lastModified())
        } finally {
            // Evicting pooled connections means no client socket to the server is left open.
            client.connectionPool.evictAll()
            ch?.close()
            received?.close()
            TransferListDB.invalidate()
            MigrationTransactionDB.getDatabase(app).close()
            // The next test opens its own database: drop the one this test's app kept.
            MigrationTransactionDB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            binder.releaseService(true)
            controller.destroy()
        }
    }
}
