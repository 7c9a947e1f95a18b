/*
 * Runs the receiving side of a two-phone transfer as one test. It adjusts package info, battery
 * and permissions from system properties, then walks from the home screen to the QR screen. The QR
 * picture is handed to the other process through a file, and the test follows screens until the
 * receiving report. At the end it prints what the providers and shared storage hold.
 */
package com.motorola.cn.migrate.olddevice

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.BitmapDrawable
import android.os.BatteryManager
import android.provider.CallLog.Calls
import android.provider.ContactsContract
import android.view.View
import android.widget.ImageView
import com.motorola.cn.devicemigration.R as DmR
import com.motorola.cn.migrate.newdevice.report.ReceivingReportActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.stubs.LoopbackPackageInstaller
import com.motorola.cn.stubs.WifiDirectDevice
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The new phone of a two-phone run, in a JVM of its own (see [PhoneProcess]): from the app's start
 * it taps 'This is the new phone' and an Android brand, writes the QR code it shows to the file
 * the property phone.qr names, receives what the old phone sends and ends with its report; then
 * it prints what its providers and storage hold (also to the file phone.out names, if set).
 * phone.versionName sets its app's version, phone.battery its battery level (unplugged),
 * phone.preloaded=true makes its copy of the app a preloaded (system) app, as on Moto phones.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WifiDirectDevice::class, LoopbackPackageInstaller.Installer::class, LoopbackPackageInstaller.Session::class])
class NewPhone {
    private val host = PhoneHost("new phone")

    @Test
    fun receive() {
        val app = host.app
        registerProviders()
        System.getProperty("phone.versionName")?.let {
            // Edits the package info that the shadow package manager returns, so the app sees this
            // version when it queries itself.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = it
        }
        if (System.getProperty("phone.preloaded") == "true") {
            // The system flag is OR'd in, keeping the other flags.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
                .applicationInfo!!.apply { flags = flags or ApplicationInfo.FLAG_SYSTEM }
        }
        System.getProperty("phone.battery")?.let {
            // A sticky broadcast stays available to later receivers. With scale 100, a
            // phone.battery of 15 reads as 15 percent.
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, it.toInt()).putExtra(BatteryManager.EXTRA_SCALE, 100))
        }
        // Preset to true, as OldPhone.connect also does before launch.
        CommonUtils.writeSp("is_cta_granted", true)
        // Granted before launch so that no runtime permission prompt stops the walk.
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES
        )

        val home = host.launch()
        home.findViewById<View>(DmR.id.entry_new_phone).performClick()
        // follow returns the activity that the given screen started; the !! fails the test if none
        // was started.
        val choose = host.follow(home)!!
        choose.findViewById<View>(DmR.id.btn_type_other).performClick()
        host.idle()
        var screen = host.follow(choose)!!
        val qr = screen.findViewById<ImageView>(R.id.qr_bitmap)
        // The QR bitmap appears asynchronously, so the wait repeats until the ImageView holds a
        // BitmapDrawable.
        val bitmap = host.idleUntil("the QR code") { (qr.drawable as? BitmapDrawable)?.bitmap }
        val picture = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
        // Copied pixel by pixel into an RGB image for ImageIO, which drops alpha.
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) picture.setRGB(x, y, bitmap.getPixel(x, y))
        // phone.qr must be set; File(null) throws NullPointerException.
        val out = File(System.getProperty("phone.qr"))
        // Written under a .part name and then renamed, so a reader polling the final path never
        // sees a half-written PNG.
        ImageIO.write(picture, "png", File(out.path + ".part"))
        File(out.path + ".part").renameTo(out)
        println("[new phone] QR code written to $out")

        // Each screen leads to the next until the report.
        while (screen !is ReceivingReportActivity) {
            val current = screen
            // Each step may take up to 120, twice the allowance the old phone gives its connect
            // steps.
            screen = host.idleUntil("the screen after ${current.javaClass.simpleName}", 120) { host.follow(current) }
        }
        // Settles pending work so the report is complete when printed.
        host.idle()
        host.print(screen)
        printProviders()
    }

    private fun printProviders() {
        // appendText adds to the file, so output from earlier runs stays unless the caller removes
        // it.
        val out = System.getProperty("phone.out")?.let { File(it) }
        // This local println shadows the standard one, so every line below goes to standard output
        // and, when phone.out is set, to the file as well.
        fun println(line: String) {
            kotlin.io.println(line)
            out?.appendText(line + "\n")
        }
        val resolver = host.app.contentResolver
        // Reads one column from every row, and use closes the cursor. Because generateSequence
        // stops at the first null, a null value ends the list just as the end of the rows does.
        fun rows(uri: android.net.Uri, column: String) =
            resolver.query(uri, arrayOf(column), null, null, null)!!.use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        println("[new phone] contacts: " + rows(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1))
        println("[new phone] sms: " + rows(android.provider.Telephony.Sms.CONTENT_URI, "body"))
        println("[new phone] call log: " + rows(Calls.CONTENT_URI, Calls.NUMBER))
        println("[new phone] events: " + rows(android.provider.CalendarContract.Events.CONTENT_URI, "title"))
        // Lists every file under the shared storage root, recursively.
        println("[new phone] storage: " + File("/storage/emulated/0").walk().filter { it.isFile }.toList())
    }
}
