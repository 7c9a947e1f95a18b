/*
 * Drives the new phone from its first screen to the receiving report while an IPhoneAppStandIn
 * plays the iPhone app, then prints the contacts, events and files the phone ended up with.
 * showQrForIPhone prepares the app and walks to the QR screen. connectIPhone hands the rendered QR
 * bitmap to the iPhone side. untilReport then follows each screen to the report, printing the
 * receiving screen whenever its rows change. All the helpers share one PhoneHost, and the
 * iPhoneFolders are emptied before a run, so their listing shows only what this transfer wrote.
 * IPhoneAppTest builds on the same helpers.
 */
package com.motorola.cn.migrate.newdevice

import android.Manifest
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.devicemigration.R as DmR
import com.motorola.cn.migrate.newdevice.receivingdata.ReceivingDataActivity
import com.motorola.cn.migrate.newdevice.report.ReceivingReportActivity
import com.motorola.cn.migrate.olddevice.PhoneHost
import com.motorola.cn.migrate.olddevice.registerProviders
import com.motorola.cn.migrate.olddevice.texts
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.stubs.HotspotDevice
import com.motorola.cn.stubs.IPhoneAppStandIn
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The new phone and the iPhone app (not part of the test run; the README gives the command): the
 * new phone, its copy of the app preloaded as on Moto phones, taps 'This is the new phone' and
 * 'iPhone'; the iPhone app's stand-in reads the QR code off the screen, joins the hotspot and
 * sends what the data file the property iphone.data names holds (iphone-app/iphone.json by
 * default). Each screen is printed up to the report, then what the phone holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotDevice::class, HotspotDevice.SoftAp::class])
class IPhoneApp {
    @Test
    fun run() {
        // When the iphone.data property is set, the file it names replaces the bundled
        // iphone.json. If the resource is missing, the !! fails here.
        val json = System.getProperty("iphone.data")?.let { File(it).readText() }
            ?: javaClass.getResource("/iphone-app/iphone.json")!!.readText()
        val host = PhoneHost("new phone")
        // use closes the iPhone side when the block ends, which is before the provider rows below
        // are read.
        IPhoneAppStandIn(json, Files.createTempDirectory("iphone").toFile()).use { iphone ->
            val qr = connectIPhone(host, iphone)
            println("[iphone] joined the hotspot and sends")
            val report = untilReport(host, qr, iphone)
            val list = report.findViewById<RecyclerView>(R.id.report_list)
            // Waits until every adapter item is laid out as a child, so the printed report holds
            // all its rows.
            host.idleUntil("the report's rows") { list.childCount > 0 && list.childCount == list.adapter!!.itemCount }
            host.print(report)
        }
        val resolver = host.app.contentResolver
        // Reads every row of the given uri into one string, joining the asked-for columns with ' |
        // ' and showing nulls as empty. The contacts print below splits each row on that same
        // separator, so it[0] is the raw contact id used for grouping.
        fun rows(uri: android.net.Uri, vararg columns: String) = resolver.query(uri, columns, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.joinToString(" | ") { c.getString(it) ?: "" } else null }.toList()
        }
        // A contact: its name, then its phones and e-mails.
        println("[new phone] contacts: " + rows(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID,
            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3)
            .map { it.split(" | ") }.groupBy { it[0] }.values.map { data ->
                data.joinToString(", ") { if (it[1].endsWith("name")) "${it[3]} ${it[4]}" else it[2] }
            })
        // Start times print as the raw DTSTART number, next to the zone they were stored with.
        println("[new phone] events: " + rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART, CalendarContract.Events.EVENT_TIMEZONE))
        // listFiles gives null for a folder that was never made; orEmpty turns that into no files.
        println("[new phone] storage: " + iPhoneFolders().flatMap { it.listFiles().orEmpty().toList() })
    }
}

/** The folders the iPhone's photos and videos go to. */
fun iPhoneFolders() = listOf("iPhone_photo", "iPhone_video").map { File(Environment.getExternalStorageDirectory(), "MotoMover/$it") }

/** The new phone from the app's start to the QR code for the iPhone app; its copy is preloaded, so 'iPhone' shows. */
fun showQrForIPhone(host: PhoneHost): Activity {
    val app = host.app
    registerProviders()
    // Emptying the folders first means the storage listing shows only files from this run.
    iPhoneFolders().forEach { it.deleteRecursively() }
    // Flagging the app's ApplicationInfo as a system app is what the doc comment above calls a
    // preloaded copy, on which the choose screen offers 'iPhone'.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        .applicationInfo!!.apply { flags = flags or ApplicationInfo.FLAG_SYSTEM }
    // The consent flag and the runtime permissions are put in place before launch, so the screens
    // start with them already granted.
    CommonUtils.writeSp("is_cta_granted", true)
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS,
        Manifest.permission.WRITE_CALL_LOG, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
    val home = host.launch()
    // Each click starts an activity, and follow gives back the one started from the given screen.
    // The !! fails the run if none was started.
    home.findViewById<View>(DmR.id.entry_new_phone).performClick()
    val choose = host.follow(home)!!
    choose.findViewById<View>(DmR.id.btn_type_ios).performClick()
    // Idling lets the iOS button's click finish its work before the next screen is looked up.
    host.idle()
    return host.follow(choose)!!
}

/** The new phone's QR screen, with the iPhone app joined through its code. */
fun connectIPhone(host: PhoneHost, iphone: IPhoneAppStandIn): Activity = showQrForIPhone(host).also { qr ->
    val code = qr.findViewById<ImageView>(R.id.qr_bitmap)
    // idleUntil keeps idling until the QR image holds a BitmapDrawable and returns its bitmap. The
    // iPhone side reads it with scan and joins using what it read.
    iphone.connect(iphone.scan(host.idleUntil("the QR code") { (code.drawable as? BitmapDrawable)?.bitmap }))
}

/** Follows the new phone's screens from [qr] to the report while the iPhone app sends. */
fun untilReport(host: PhoneHost, qr: Activity, iphone: IPhoneAppStandIn): ReceivingReportActivity {
    var screen = qr
    // Each pass waits for the screen started from the current one, until that screen is the
    // report.
    while (screen !is ReceivingReportActivity) {
        // A fixed copy for the lambda, since screen is reassigned by the very call that uses it.
        val current = screen
        // Reset for each screen. A screen without a sending_list gives an empty text and so is
        // never printed here; the receiving screen is printed each time its list text differs from
        // the last print.
        var rows = ""
        // 120 gives this wait a longer limit than the default, since a whole transfer can run on
        // one screen.
        screen = host.idleUntil("the screen after ${current.javaClass.simpleName}", 120) {
            // A failure recorded by the iPhone side ends the wait at once, with that failure as
            // the cause, instead of letting it run out the limit.
            iphone.failure?.let { throw AssertionError("the iPhone app stopped", it) }
            // The receiving screen again each time its rows change.
            val list = (current as? ReceivingDataActivity)?.findViewById<RecyclerView>(R.id.sending_list)
            val now = list?.let { texts(it).joinToString() } ?: ""
            if (now != rows) host.print(current).also { rows = now }
            // The lambda's value is the next started activity, or null to keep waiting.
            host.follow(current)
        }
    }
    // One more idle lets the report start loading before the caller reads its views.
    host.idle()
    return screen
}
