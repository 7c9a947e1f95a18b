package com.motorola.cn.migrate.newdevice.icloud

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.provider.ContactsContract
import android.provider.ContactsContract.Data
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.devicemigration.brcommon.shutDownStandIns
import com.motorola.cn.devicemigration.brcommon.standIn
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudReportActivity
import com.motorola.cn.migrate.olddevice.PhoneHost
import com.motorola.cn.stubs.CalendarProviderStandIn
import com.motorola.cn.stubs.ContactsProviderStandIn
import com.motorola.cn.stubs.ICloudServer
import com.motorola.cn.stubs.ICloudServer.Companion.icloudDate
import com.motorola.cn.stubs.MoverSupportCompanion
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The iCloud path from its start (not part of the test run; the README gives the command): the
 * stand-in iCloud holds one two-factor account with two each of contacts, events, photos, videos
 * and documents; the companion app opens the entry screen (no iPhone on the cable); the person taps
 * iCloud, signs in (the property icloud.password, the right one by default), types the code sent
 * to the iPhone, keeps all data chosen and starts. Each screen is printed; at the end, what the
 * contacts and calendar providers and the Moto Mover/iCloud_* folders hold. A wrong password ends
 * on the login screen's error dialog. IosEntryActivity is instrumented so that Robolectric skips its
 * System.loadLibrary("usbotg") (the cable's native daemon, which this host can't load).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.motorola.cn.migrate.newdevice.ioscable.IosEntryActivity"])
class ICloudPhone {
    private val host = PhoneHost("new phone")

    @Test
    fun run() {
        val account = iCloudAccount()
        phoneOnWifi()
        standIn(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        standIn(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        // The service is registered before the entry screen opens, so a bind from the screens is
        // answered.
        host.serviceFor(WirelessService::class.java.name)
        try {
            MoverSupportCompanion(host.app).use { it.openEntryScreen() }
            val entry = host.open(shadowOf(host.app).nextStartedActivity)
            host.tapCompose(entry, host.app.getString(R.string.cable_use_icloud))
            val login = host.follow(entry)!!
            val password = System.getProperty("icloud.password") ?: ICloudSession.PASSWORD
            login.type(R.id.icloud_account, account.appleId)
            login.type(R.id.icloud_password, password)
            login.tap(R.id.icloud_login)
            // With a limit of 60, waits for the activity the login started or, if none, an error
            // dialog with a positive button; the login activity itself is returned as the error
            // signal.
            val verify = host.idleUntil("the code screen or an error", 60) {
                host.follow(login) ?: login.takeIf { host.positiveButton() != null }
            }
            // Identity check: verify is the login screen only on the error path.
            if (verify === login) {
                host.print(login)
                assertEquals(host.app.getString(R.string.icloud_login_auth_fail_message),
                    host.dialog()!!.findViewById<TextView>(android.R.id.message).text.toString())
                return
            }
            verify.type(R.id.icloud_passcode, account.securityCode)
            verify.tap(R.id.icloud_login)
            host.idleUntil("the code checked", 60) { verify.isFinishing }
            // The system hands the code screen's result to the login screen, which asked for it.
            shadowOf(login).receiveResult(verify.intent, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)
            host.idle()
            val select = host.follow(login)!!
            chooseAll(select)
            host.tapCompose(select, host.app.getString(R.string.start_transfer))
            val restore = host.follow(select)!!
            // The restore carries out the whole transfer, hence the limit of 600.
            val report = host.idleUntil("the report", 600) { host.follow(restore) }
            val list = report.findViewById<RecyclerView>(com.motorola.cn.migrate.universal.R.id.report_list)
            // The report can open before its list has laid out rows; only then is it waited for
            // and printed again.
            if (list.childCount == 0) {
                host.idleUntil("the report's rows") { list.childCount > 0 }
                host.print(report)
            }
            assertEquals(ICloudReportActivity::class.java, report.javaClass)
            printPhone()
        } finally {
            shutDownStandIns()
        }
    }

    private fun iCloudAccount() = ICloudSession.run {
        useStandIn()
        server.addAccount(ICloudServer.Account("iphone.owner@icloud.com", PASSWORD, twoFactor = true))
    }.apply {
        contacts += JSONObject("""{"firstName":"Ann","lastName":"Lee","phones":[{"field":"+1 555 0101","label":"MOBILE"}]}""")
        contacts += JSONObject("""{"firstName":"Bob","lastName":"Ray","emailAddresses":[{"field":"bob@example.com","label":"HOME"}]}""")
        fun event(title: String, tz: String, start: org.json.JSONArray, end: org.json.JSONArray) = ICloudServer.CalendarEvent(
            JSONObject().put("title", title).put("tz", tz).put("allDay", false).put("startDate", start).put("endDate", end))
        events += event("Dentist", "Asia/Shanghai", icloudDate(2024, 3, 5, 9, 30), icloudDate(2024, 3, 5, 10, 30))
        events += event("Concert", "Europe/Paris", icloudDate(2023, 7, 1, 18, 0), icloudDate(2023, 7, 1, 19, 30))
        // Byte i is (i*31+seed) cut to a byte, so seed 1 gives 1, 32, 63 and so on; distinct seeds
        // keep the files distinct.
        fun bytes(size: Int, seed: Int) = ByteArray(size) { (it * 31 + seed).toByte() }
        photos += ICloudServer.Photo("IMG_0001.JPG", bytes(3000, 1), assetDate = 1_709_602_200_000)
        photos += ICloudServer.Photo("IMG_0002.HEIC", bytes(2000, 2), assetDate = 1_688_227_200_000)
        photos += ICloudServer.Photo("IMG_0003.MOV", bytes(5000, 3), assetDate = 1_709_602_200_000)
        photos += ICloudServer.Photo("IMG_0004.MP4", bytes(4000, 4), assetDate = 1_688_227_200_000)
        drive.folder("Work").add(ICloudServer.DriveDocument("Report.pdf", bytes(4000, 5), 1_709_602_200_000))
        // Besides its 900-byte original, this document carries a 2500-byte exported form.
        drive.add(ICloudServer.DriveDocument("Plan.pages", bytes(900, 6), 1_688_227_200_000, exported = bytes(2500, 7)))
    }

    /** The phone is on Wi-Fi (otherwise the data screen offers the Wi-Fi settings first). */
    private fun phoneOnWifi() {
        val cm = host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The Wi-Fi capabilities are attached to the current active network, so a capability query
        // on it reports Wi-Fi transport.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    private fun Activity.type(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        // Idling after each edit lets work the text change posted run before the next step.
        host.idle()
    }

    private fun Activity.tap(id: Int) {
        val view = findViewById<TextView>(id)
        // A disabled view fails with its label and screen name rather than a click that does
        // nothing.
        if (!view.isEnabled) throw AssertionError("'${view.text}' is off on ${javaClass.simpleName}")
        view.performClick()
        host.idle()
    }

    /** Ticks the check-all row unless every kind is chosen already (as it is when the screen opens). */
    private fun chooseAll(select: Activity) {
        val list = select.findViewById<RecyclerView>(R.id.choose_list)
        // Position 1 is the check-all row; !! fails if that row is not laid out.
        val all = list.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<CheckBox>(com.motorola.cn.migrate.universal.R.id.item_check_box)
        if (!all.isChecked) {
            all.performClick()
            host.idle()
            host.print(select)
        }
    }

    private fun printPhone() {
        val resolver = host.app.contentResolver
        // A name row holds the given and family names (DATA2, DATA3); the others their value in DATA1.
        resolver.query(Data.CONTENT_URI, arrayOf(Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3),
            null, null, Data.RAW_CONTACT_ID)!!.use {
            while (it.moveToNext()) {
                // The kind is the MIME type's last segment, such as name, phone_v2 or email_v2.
                val kind = it.getString(1).substringAfterLast('/')
                val value = if (kind == "name") "${it.getString(3)} ${it.getString(4)}" else it.getString(2)
                println("[new phone] contact ${it.getLong(0)}: $kind = $value")
            }
        }
        // DTSTART and DTEND are epoch milliseconds, printed as UTC instants beside the stored
        // zone.
        resolver.query(Events.CONTENT_URI, arrayOf(Events.TITLE, Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE), null, null, Events._ID)!!.use {
            while (it.moveToNext()) {
                println("[new phone] event: ${it.getString(0)} ${java.time.Instant.ofEpochMilli(it.getLong(1))}" +
                    " - ${java.time.Instant.ofEpochMilli(it.getLong(2))} (${it.getString(3)})")
            }
        }
        val mover = File(Environment.getExternalStorageDirectory(), "Moto Mover")
        // Only folders named iCloud_* are walked. orEmpty covers a missing mover folder, where
        // listFiles returns null, and sorting keeps the printed order stable.
        mover.listFiles { f -> f.name.startsWith("iCloud_") }.orEmpty().sorted().forEach { folder ->
            folder.walk().filter { it.isFile }.sorted().forEach {
                println("[new phone] file: ${it.relativeTo(mover)} (${it.length()} bytes)")
            }
        }
    }
}
