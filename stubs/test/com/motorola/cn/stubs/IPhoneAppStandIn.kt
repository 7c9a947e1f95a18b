// Stand-in for the iPhone app, the app on an iPhone that sends its data to a new phone over Wi-Fi
// (another program on another device; not part of this project). It does that app's part as the
// new phone's code reads it: it reads the new phone's QR code (type 300, an itms-apps link) from
// the screen's bitmap, joins the hotspot the code names with the code's passphrase (on the air
// that HotspotDevice puts it on), opens the TLS WebSocket pinned on the code's fingerprint and
// confirms the version as an Apple client, uploads its transfer list over HTTPS /upload, and on
// the new phone's UPLOAD_DATA the ios_contact and ios_calendar databases (the tables of the
// IosContactDB and IosCalendarDB entities), its photos and videos, then says UPLOAD_COMPLETE.
// All of it is built from a data file: contacts with names, phones and e-mails, events with time
// zones, photos and videos of given sizes (src/test/resources/iphone-app/iphone.json).
// leaveAfter: the person closes the app after that many of those files, and it goes silent.
package com.motorola.cn.stubs

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.time.OffsetDateTime
import java.util.Base64
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class IPhoneAppStandIn(json: String, private val work: File, private val leaveAfter: Int = Int.MAX_VALUE) : AutoCloseable {
    class Contact(val givenName: String, val familyName: String, val phones: List<String>, val emails: List<String>)
    class Event(val title: String, val start: String, val end: String, val timeZone: String)
    class Media(val name: String, val size: Int)
    class Data(val model: String, val contacts: List<Contact>, val events: List<Event>,
        val photos: List<Media>, val videos: List<Media>)

    private val data = Gson().fromJson(json, Data::class.java)
    private val steps = Executors.newSingleThreadExecutor()
    private lateinit var client: OkHttpClient
    private lateinit var base: String
    private var socket: WebSocket? = null
    private var messageId = 1
    @Volatile private var done = false

    /** Why the app stopped before it sent all (a refusal, a failed upload, the connection lost). */
    @Volatile var failure: Throwable? = null

    /** The code's fields, read from the screen's bitmap (the code alone, as drawn). */
    fun scan(code: Bitmap): Map<String, String> {
        val pixels = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        val text = MultiFormatReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, pixels))),
            mapOf(DecodeHintType.PURE_BARCODE to true)).text
        if (!text.startsWith("itms-apps://")) throw IOException("not a code for the iPhone app: $text")
        return text.substringAfter('?').split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    }

    /** Joins the code's hotspot and confirms the version; the rest follows the new phone's answers. */
    fun connect(code: Map<String, String>) {
        val phone = WifiDirectDevice.join(code.getValue("ssid"), code.getValue("passphrase"))
            ?: throw IOException("the hotspot ${code["ssid"]} was not joined")
        val pin = code.getValue("fingerprint")
        val trust = object : X509TrustManager {
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                val fp = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(chain[0].encoded))
                if (fp != pin) throw CertificateException("not the certificate the code names")
            }

            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = throw CertificateException()
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }
        val tls = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) }
        // The pin is the check: the new phone's certificate names no host.
        client = OkHttpClient.Builder().sslSocketFactory(tls.socketFactory, trust).hostnameVerifier { _, _ -> true }.build()
        base = "${phone.hostAddress}:${code.getValue("port")}"
        socket = client.newWebSocket(Request.Builder().url("wss://$base/websocket").build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                send("VERSION_CONFIRM", Gson().toJson(mapOf("appVersionName" to "3.2.0", "deviceModel" to data.model,
                    "deviceBrand" to "Apple", "isPreload" to false, "protocolVersion" to "2",
                    "transferIdentifier" to UUID.randomUUID().toString(), "buildType" to "user")))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                when {
                    text == "Ping..." -> webSocket.send("Pong...")
                    text.startsWith("ack:VERSION_CONFIRM:") -> {
                        val transId = Regex("\"transactionId\":\"(\\d+_\\d+)\"").find(text)?.groupValues?.get(1)
                        if (transId == null) failure = IOException("the new phone refused: $text")
                        else step { upload("IOS_TRANSFER_LIST_DB", "transfer_list_$transId", transferList(transId)) }
                    }
                    text.startsWith("action:UPLOAD_DATA:") -> step { uploadAll() }
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Once all is sent, the new phone takes its hotspot down.
                if (failure == null && !done) failure = t
            }
        })
    }

    private fun send(action: String, extra: String = "") {
        socket!!.send("action:$action:${messageId++}" + if (extra.isEmpty()) "" else "?$extra")
    }

    private fun step(work: () -> Unit) = steps.execute {
        try {
            work()
        } catch (e: Exception) {
            failure = e
        }
    }

    private fun uploadAll() {
        val files = listOf(Triple("IOS_CONTACT", "ios_contact", File(work, "ios_contact")),
            Triple("IOS_CALENDAR", "ios_calendar", File(work, "ios_calendar"))) +
            data.photos.map { Triple("IOS_IMAGE", "/DCIM/100APPLE/${it.name}", media(it)) } +
            data.videos.map { Triple("IOS_VIDEO", "/DCIM/100APPLE/${it.name}", media(it)) }
        for ((n, file) in files.withIndex()) {
            if (n == leaveAfter) {
                done = true
                return socket!!.cancel()
            }
            upload(file.first, file.second, file.third)
        }
        done = true
        send("UPLOAD_COMPLETE")
    }

    private fun upload(category: String, path: String, file: File) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("dataCategory", category).addFormDataPart("filePath", path)
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
            .build()
        client.newCall(Request.Builder().url("https://$base/upload").post(body).build()).execute().use {
            if (!it.isSuccessful) throw IOException("$category $path: HTTP ${it.code}")
        }
    }

    /** The photo or video file: its size in bytes of its own. */
    private fun media(item: Media) = File(work, item.name).apply {
        writeBytes(ByteArray(item.size).also { Random(item.name.hashCode().toLong()).nextBytes(it) })
    }

    private fun database(file: File, fill: SQLiteDatabase.() -> Unit): File {
        file.delete()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.fill() }
        return file
    }

    /** The transfer list (the new phone's TransferItem table), with the two databases it names. */
    private fun transferList(transId: String): File {
        val contacts = contacts()
        val calendar = calendar()
        return database(File(work, "transfer_list_$transId")) {
            execSQL("CREATE TABLE `transfer_list_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT NOT NULL, `fileName` TEXT NOT NULL, `path` TEXT NOT NULL, `size` INTEGER NOT NULL, `addedDate` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `isTransferred` INTEGER NOT NULL, `isApplied` INTEGER NOT NULL, `isCacheCleaned` INTEGER NOT NULL, `workingState` INTEGER NOT NULL, `errorType` INTEGER NOT NULL, `totalCount` INTEGER NOT NULL, `transferredCount` INTEGER NOT NULL)")
            fun row(category: String, name: String, path: String, size: Long) = execSQL(
                "INSERT INTO transfer_list_table (category, fileName, path, size, addedDate, isSelected, isTransferred, " +
                    "isApplied, isCacheCleaned, workingState, errorType, totalCount, transferredCount) " +
                    "VALUES (?, ?, ?, ?, ?, 1, 0, 0, 0, 0, 0, 0, 0)",
                arrayOf(category, name, path, size, System.currentTimeMillis() / 1000))
            row("IOS_CONTACT", contacts.name, contacts.name, contacts.length())
            row("IOS_CALENDAR", calendar.name, calendar.name, calendar.length())
            for (photo in data.photos) row("IOS_IMAGE", photo.name, "/DCIM/100APPLE/${photo.name}", photo.size.toLong())
            for (video in data.videos) row("IOS_VIDEO", video.name, "/DCIM/100APPLE/${video.name}", video.size.toLong())
        }
    }

    private fun contacts() = database(File(work, "ios_contact")) {
        execSQL("CREATE TABLE `IosContact` (`personid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `familyName` TEXT NOT NULL, `middleName` TEXT NOT NULL, `givenName` TEXT NOT NULL, `namePrefix` TEXT NOT NULL, `nameSuffix` TEXT NOT NULL, `previousFamilyName` TEXT NOT NULL, `nickName` TEXT NOT NULL, `organizationName` TEXT NOT NULL, `departmentName` TEXT NOT NULL, `jobTitle` TEXT NOT NULL, `phoneticGivenName` TEXT NOT NULL, `phoneticMiddleName` TEXT NOT NULL, `phoneticFamilyName` TEXT NOT NULL, `phoneticOrganizationName` TEXT NOT NULL, `birthday` TEXT NOT NULL, `nonGregorianBirthday` TEXT NOT NULL, `dates` TEXT NOT NULL, `emails` TEXT NOT NULL, `phoneNumbers` TEXT NOT NULL, `postals` TEXT NOT NULL, `urls` TEXT NOT NULL, `relations` TEXT NOT NULL, `instantMessageAddresses` TEXT NOT NULL, `socialProfiles` TEXT NOT NULL, `thumbnail` BLOB NOT NULL, `is_applied` INTEGER NOT NULL DEFAULT 0)")
        for (c in data.contacts) {
            val phones = Gson().toJson(c.phones.map { mapOf("label" to "mobile", "number" to it) })
            val emails = Gson().toJson(c.emails.map { mapOf("label" to "home", "address" to it) })
            execSQL("INSERT INTO IosContact (familyName, middleName, givenName, namePrefix, nameSuffix, previousFamilyName, " +
                "nickName, organizationName, departmentName, jobTitle, phoneticGivenName, phoneticMiddleName, " +
                "phoneticFamilyName, phoneticOrganizationName, birthday, nonGregorianBirthday, dates, emails, phoneNumbers, " +
                "postals, urls, relations, instantMessageAddresses, socialProfiles, thumbnail) " +
                "VALUES (?, '', ?, '', '', '', '', '', '', '', '', '', '', '', '', '', '[]', ?, ?, '[]', '[]', '[]', '[]', '[]', X'')",
                arrayOf(c.familyName, c.givenName, emails, phones))
        }
    }

    /** Events with their start and end as the phone's local time, and their own time zone. */
    private fun calendar() = database(File(work, "ios_calendar")) {
        execSQL("CREATE TABLE `ios_live_events` (`id` INTEGER NOT NULL, `title` TEXT, `location` TEXT, `notes` TEXT, `url` TEXT, `lastModifiedDate` TEXT, `creationDate` TEXT, `occurrenceDate` TEXT, `startDate` TEXT, `endDate` TEXT, `allDay` TEXT, `hasAlarms` TEXT, `hasRecurrenceRules` INTEGER NOT NULL, `hasAttendees` TEXT, `hasNotes` TEXT, `alarms` TEXT, `recurrenceRules` TEXT, `attendees` TEXT, `organizer` TEXT, `status` INTEGER NOT NULL, `isDetached` TEXT, `availability` INTEGER NOT NULL, `live_identifier` TEXT, `timeZone` TEXT, `isApplied` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        val local = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        fun time(iso: String) = local.format(Date.from(OffsetDateTime.parse(iso).toInstant()))
        data.events.forEachIndexed { i, e ->
            execSQL("INSERT INTO ios_live_events (id, title, location, notes, url, lastModifiedDate, creationDate, " +
                "occurrenceDate, startDate, endDate, allDay, hasAlarms, hasRecurrenceRules, hasAttendees, hasNotes, alarms, " +
                "recurrenceRules, attendees, organizer, status, isDetached, availability, live_identifier, timeZone, isApplied) " +
                "VALUES (?, ?, '', '', '', ?, ?, ?, ?, ?, '0', '0', 0, '0', '0', '[]', '[]', '[]', '', 1, '0', 0, ?, ?, 0)",
                arrayOf(i + 1, e.title, time(e.start), time(e.start), time(e.start), time(e.start), time(e.end),
                    UUID.nameUUIDFromBytes(e.title.toByteArray()).toString(), e.timeZone))
        }
    }

    override fun close() {
        socket?.close(1000, null)
        steps.shutdownNow()
        if (::client.isInitialized) client.connectionPool.evictAll()
    }
}
