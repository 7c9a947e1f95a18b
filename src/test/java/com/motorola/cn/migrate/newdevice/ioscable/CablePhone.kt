package com.motorola.cn.migrate.newdevice.ioscable

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.SystemProperties
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.Telephony
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.devicemigration.brcommon.IPhoneAlarm
import com.motorola.cn.devicemigration.brcommon.IPhoneBookmark
import com.motorola.cn.devicemigration.brcommon.IPhoneContact
import com.motorola.cn.devicemigration.brcommon.IPhoneMessage
import com.motorola.cn.devicemigration.brcommon.standIn
import com.motorola.cn.devicemigration.brcommon.writeAddressBook
import com.motorola.cn.devicemigration.brcommon.writeAlarmsPlist
import com.motorola.cn.devicemigration.brcommon.writeLocalDocument
import com.motorola.cn.devicemigration.brcommon.writeMobileDocument
import com.motorola.cn.devicemigration.brcommon.writeSafariBookmarks
import com.motorola.cn.devicemigration.brcommon.writeSmsDb
import com.motorola.cn.migrate.brcore.ioscable.IPhoneAsset
import com.motorola.cn.migrate.brcore.ioscable.IPhoneEvent
import com.motorola.cn.migrate.brcore.ioscable.IPhoneRecording
import com.motorola.cn.migrate.brcore.ioscable.IPhoneWifi
import com.motorola.cn.migrate.brcore.ioscable.calendarDb
import com.motorola.cn.migrate.brcore.ioscable.cloudRecordings
import com.motorola.cn.migrate.brcore.ioscable.cpbitmap
import com.motorola.cn.migrate.brcore.ioscable.photosLibrary
import com.motorola.cn.migrate.brcore.ioscable.wifiPrivateMacNetworks
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.olddevice.PhoneHost
import com.motorola.cn.migrate.olddevice.registerProviders
import com.motorola.cn.migrate.universal.NetUtil
import com.motorola.cn.stubs.AppStoreServer
import com.motorola.cn.stubs.BrowserBookmarkProviderStandIn
import com.motorola.cn.stubs.DeskClockAlarmProviderStandIn
import com.motorola.cn.stubs.IPhoneStandIn
import com.motorola.cn.stubs.MmsProviderStandIn
import com.motorola.cn.stubs.MmsSmsProviderStandIn
import com.motorola.cn.stubs.MoverSupportCompanion
import java.io.File
import java.nio.file.Files
import org.robolectric.Shadows.shadowOf

/**
 * The iPhone's own data, two records of each kind, written as the iPhone keeps it under [dir]
 * (<Domain>/<relativePath>, the folder the stand-in iPhone backs up).
 */
fun fillIPhone(dir: File) {
    // Each writer lays its records out as the iPhone keeps that kind of data under dir; the values
    // are what holdings shows after an import.
    writeAddressBook(dir, listOf(
        IPhoneContact("Ann", "Lee", phone = "13800000001", email = "ann@example.com"),
        IPhoneContact("Bob", "Wu", phone = "13800000002", organization = "Acme"),
    ))
    // Message times here are at the scale of milliseconds; the second message is marked as sent by
    // the owner.
    writeSmsDb(dir, listOf(
        IPhoneMessage("10086", "Your bill is ready", 1_700_000_000_000L),
        IPhoneMessage("13800000001", "See you at eight", 1_700_000_060_000L, fromMe = true),
    ))
    // Event times are at the scale of seconds, unlike the messages; one event has an alarm and the
    // other a description.
    calendarDb(dir, listOf(
        IPhoneEvent("Dentist", 1_709_602_200L, 1_709_605_800L, "Asia/Shanghai", alarmMinutesBefore = 15),
        IPhoneEvent("Team sync", 1_709_514_000L, 1_709_515_800L, "Asia/Shanghai", description = "Weekly"),
    ))
    // Two alarms: one with a title and a repeat mask, and one with only a title.
    writeAlarmsPlist(dir, listOf(IPhoneAlarm(7, 0, title = "Wake up", repeatMask = 0x1F), IPhoneAlarm(22, 30, title = "Sleep")))
    writeSafariBookmarks(dir, listOf(
        IPhoneBookmark("Motorola", "https://www.motorola.com.cn/", "Favorites"),
        IPhoneBookmark("Docs", "https://docs.example.com/", "Work"),
    ))
    // One document among the mobile documents and one local document, so both places are covered.
    writeMobileDocument(dir, "com~apple~CloudDocs/Notes/plan.txt", "plan".toByteArray())
    writeLocalDocument(dir, "Scans/receipt.pdf", "%PDF-1.4".toByteArray())
    cloudRecordings(dir, listOf(
        IPhoneRecording("20240305 093000-1A2B3C4D.m4a", "Lecture", 1_709_602_200L),
        IPhoneRecording("20240306 181500-5E6F7A8B.m4a", "Ideas", 1_709_720_100L),
    ))
    // Two of the assets have a second name that differs from their file name, so the name the
    // import picks shows in the saved files.
    photosLibrary(dir, listOf(
        IPhoneAsset("IMG_0001.JPG", "IMG_0001.JPG", 1_678_307_200L, rgb = 0xCC3311),
        IPhoneAsset("IMG_0002.JPG", "Birthday.JPG", 1_678_310_400L, rgb = 0x11CC33),
        IPhoneAsset("IMG_0003.MOV", "IMG_0003.MOV", 1_678_307_200L),
        IPhoneAsset("IMG_0004.MP4", "Holiday.mp4", 1_678_310_400L),
    ))
    // Different sizes and colours let holdings tell the two wallpapers apart: a home wallpaper
    // copied unchanged would read 30x40 #ffcc2200.
    cpbitmap(dir, "HomeBackground", 30, 40, 0xFFCC2200.toInt())
    cpbitmap(dir, "LockBackground", 20, 10, 0xFF0044CC.toInt())
    // One network with a security type and one with none given.
    wifiPrivateMacNetworks(dir, listOf(IPhoneWifi("Home", "WPA"), IPhoneWifi("Cafe", null)))
}

/**
 * The cable classes Robolectric instruments, so that the stand-in's Daemon shadows UsbMuxManager's
 * natives and IosEntryActivity's System.loadLibrary("usbotg") is skipped (tests name them in @Config).
 */
const val CABLE_ENTRY = "com.motorola.cn.migrate.newdevice.ioscable.IosEntryActivity"
const val CABLE_USBMUX = "com.motorola.cn.migrate.newdevice.ioscable.UsbMuxManager"

/**
 * A phone (Robolectric) with the companion app and an iPhone on its USB cable: [start] gets it
 * ready (providers, permissions, the store, the iPhone filled by [fillIPhone]); [attach] plugs the
 * iPhone in, which makes the companion open the app's cable screens; the other steps are what a
 * person does on each screen. Tests name IPhoneStandIn.Daemon and HostWallpaperManager as shadows
 * and instrument [CABLE_ENTRY] and [CABLE_USBMUX].
 */
class CablePhone(val host: PhoneHost = PhoneHost("phone")) : AutoCloseable {
    val app = host.app
    val source: File = Files.createTempDirectory("iphone").toFile()
    val iphone = IPhoneStandIn(source)
    val store = AppStoreServer(app)
    /**
     * Set in start; attach, holdings and close rely on it, so start must come first.
     */
    lateinit var companion: MoverSupportCompanion

    /** The iPhone's apps (bundle id, App Store name, Android package on the store). */
    val apps = listOf(
        Triple("com.sina.weibo", "Weibo", "com.sina.weibo"),
        Triple("com.tencent.xin", "WeChat", "com.tencent.mm"),
    )

    fun start(fill: Boolean = true, configure: IPhoneStandIn.() -> Unit = {}): CablePhone {
        if (fill) fillIPhone(source)
        // A Moto phone of the PRC: apps come from its store, alarms go to its clock, bookmarks to its browser.
        SystemProperties.set("ro.product.is_prc", "true")
        registerProviders()
        standIn(MmsProviderStandIn::class.java, "mms")
        standIn(MmsSmsProviderStandIn::class.java, "mms-sms")
        standIn(DeskClockAlarmProviderStandIn::class.java, DeskClockAlarmProviderStandIn.AUTHORITY)
        standIn(BrowserBookmarkProviderStandIn::class.java, BrowserBookmarkProviderStandIn.AUTHORITY)
        // Granted up front so no screen stops at a permission prompt; the last one is the
        // browser's own bookmark permission.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.SET_ALARM,
            Manifest.permission.SET_WALLPAPER, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            "com.lenovo.browser.permission.WRITE_HISTORY_BOOKMARKS",
        )
        // Each app is known to the iPhone by its bundle id and to the store as an Android package
        // with version 800 and 50,000,000 bytes, so the app choice can list it with a size.
        for ((bundle, name, pkg) in apps) {
            iphone.apps[bundle] = name
            store.iosToAndroid[bundle] = pkg
            store.appStoreNames[bundle] = name
            store.versions[pkg] = 800L
            store.apkSizes[pkg] = 50_000_000L
        }
        SystemProperties.set(NetUtil.SERVER_OVERRIDE_PROP, store.baseUrl)
        iphone.configure()
        iphone.start()
        companion = MoverSupportCompanion(app)
        // The system runs the app's cable service when a screen binds it.
        host.serviceFor(CableService::class.java.name)
        return this
    }

    /** Plugs the iPhone in: the companion opens the entry screen, which opens the connected screen. */
    fun attach(): CableConnectedActivity {
        iphone.attach(app)
        host.idle()
        // The intent the companion started is the entry screen; this fails with a
        // NullPointerException if nothing was started.
        val entry = host.open(shadowOf(app).nextStartedActivity!!)
        // follow yields the screen the entry opens, and the cast fails unless that screen is the
        // connected screen.
        return host.idleUntil("the connected screen", 30) { host.follow(entry) } as CableConnectedActivity
    }

    /** Waits on [screen] for the next screen it opens or a notice it shows (null then). */
    fun next(screen: Activity, what: String, seconds: Int = 60): Activity? {
        var dialog = false
        val next = host.idleUntil(what, seconds) {
            // Stops waiting at either the next screen or a dialog with a positive button. A dialog
            // yields Unit, which the as? Activity below turns into null.
            host.follow(screen) ?: if (host.positiveButton() != null) Unit.also { dialog = true } else null
        }
        // Prints the screen to the test log when the wait ended on a dialog.
        if (dialog) host.print(screen)
        return next as? Activity
    }

    /** The texts of the dialog on top (title, message, buttons). */
    fun dialogTexts(): List<String> {
        // Walks the view tree depth first, skipping invisible views along with their children, and
        // skipping blank texts; views that are neither text nor group add nothing.
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
            v is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        // With no dialog showing, the result is an empty list.
        return host.dialog()?.let { texts(it.window!!.decorView) } ?: emptyList()
    }

    /** Pairs (the connected screen): the data choice, or null with a dialog shown. */
    fun pair(connected: CableConnectedActivity): Activity? {
        return next(connected, "pairing")
    }

    /**
     * Keeps every category ticked (but those named in [except]) and taps Start, then Confirm and
     * continue: the app choice, or the backup when Apps is left out.
     */
    fun chooseAll(select: IosDataSelectActivity, except: Set<String> = emptySet()): Activity {
        val list = select.findViewById<RecyclerView>(R.id.choose_list)
        // Starts at position 2, leaving the first two rows alone; a row that has no bound holder
        // after scrolling is skipped.
        for (position in 2 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            host.idle()
            val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: continue
            val check = row.findViewById<CheckBox>(R.id.item_check_box)
            val name = row.findViewById<TextView>(R.id.item_title).text.toString()
            // Clicks only rows in the wrong state: a ticked row named in except gets unticked, and
            // an unticked row not named there gets ticked. For example, a ticked Apps row with
            // Apps in except gets one click.
            if (check.isChecked == name in except) row.findViewById<View>(R.id.data_select_item).performClick()
        }
        list.scrollToPosition(0)
        host.idle()
        // Start is tapped first, then the confirm dialog's positive button.
        host.tapCompose(select, app.getString(R.string.start_transfer))
        host.print(select)
        host.tapPositive()
        return host.idleUntil("the screen after the data choice", 30) { host.follow(select) }
    }

    /** Waits for the apps, ticks the one named [name] and taps Install: the backup screen. */
    fun pickApp(choice: CableAppSelectActivity, name: String): CableRestoreActivity {
        val list = choice.findViewById<RecyclerView>(R.id.choose_list)
        // The Install button only turns enabled once the apps have loaded, so it serves as the
        // sign that the list is filled.
        host.idleUntil("the iPhone's apps", 60) { choice.footerBinding.installSelectApp.isEnabled }
        host.idle()
        // Retries until a bound row shows the wanted name, since rows may still be binding.
        val row = host.idleUntil("the app $name") {
            (2 until list.adapter!!.itemCount).firstNotNullOfOrNull { position ->
                list.findViewHolderForAdapterPosition(position)?.itemView
                    ?.takeIf { it.findViewById<TextView>(R.id.app_name).text == name }
            }
        }
        row.findViewById<CheckBox>(R.id.checkbox).performClick()
        host.idle()
        host.print(choice)
        println("[${host.name}]   ticked: $name")
        choice.footerBinding.installSelectApp.performClick()
        return host.idleUntil("the backup screen", 30) { host.follow(choice) } as CableRestoreActivity
    }

    /** The backup, extraction and import, to the report (or null with a dialog shown). */
    fun restore(restore: CableRestoreActivity, seconds: Int = 180): Activity? =
        next(restore, "the backup and import", seconds)

    /** What the phone now holds, as lines. */
    fun holdings(): List<String> {
        val resolver = app.contentResolver
        // Each row's columns are joined by spaces, with nulls shown as empty text.
        fun rows(uri: Uri, vararg columns: String) =
            resolver.query(uri, columns, null, null, null)!!.use { c ->
                generateSequence { if (c.moveToNext()) columns.indices.joinToString(" ") { c.getString(it) ?: "" } else null }.toList()
            }
        val storage = Environment.getExternalStorageDirectory()
        // Paths are relative to the storage root and sorted so the order is stable.
        fun files(dir: String) = File(storage, dir).walk().filter { it.isFile }.map { it.relativeTo(storage).path }.sorted().toList()
        val wallpaper = app.getSystemService(WallpaperManager::class.java)
        fun wallpaperOf(which: Int) = wallpaper.getWallpaperFile(which)?.use {
            // Reports the decoded image's size and the hex of its centre pixel; no wallpaper file,
            // or one that does not decode, gives null.
            BitmapFactory.decodeFileDescriptor(it.fileDescriptor)?.let { b -> "${b.width}x${b.height} #${Integer.toHexString(b.getPixel(b.width / 2, b.height / 2))}" }
        }
        // Install requests are read from the broadcasts with the download action, one URI extra
        // each.
        return listOf(
            "contacts: " + resolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3), null, null, null)!!.use { c ->
                generateSequence { if (c.moveToNext()) c else null }.map {
                    // A name row shows the given and family name (DATA2 and DATA3); any other row
                    // shows its DATA1 value, such as a phone number or email.
                    if (it.getString(0) == ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) "${it.getString(2)} ${it.getString(3)}"
                    else it.getString(1)
                }.toList()
            },
            "messages: " + rows(Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS, Telephony.Sms.BODY),
            "events: " + rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE),
            "alarms: " + rows(Uri.parse("content://${DeskClockAlarmProviderStandIn.AUTHORITY}"), "hour", "minute", "label"),
            "bookmarks: " + rows(Uri.parse("content://${BrowserBookmarkProviderStandIn.AUTHORITY}/bookmark"), "title", "url"),
            "documents: " + files("Documents"),
            "recordings: " + files("Recordings"),
            "photos and videos: " + files("MotoMover"),
            "wallpaper: home ${wallpaperOf(WallpaperManager.FLAG_SYSTEM)}, lock ${wallpaperOf(WallpaperManager.FLAG_LOCK)}",
            "Wi-Fi: " + app.getSystemService(WifiManager::class.java).configuredNetworks.map { it.SSID },
            "app store asked to install: " + shadowOf(app).broadcastIntents
                .filter { it.action == IosAppRepo.DOWNLOAD_APP_ACTION }.map { it.getStringExtra(IosAppRepo.EXTRA_URI_KEY) },
            "companion got: " + companion.received,
        )
    }

    override fun close() {
        // Closes the host's screens before the companion, iPhone and store they talk to, then
        // clears the server override and deletes the iPhone's folder.
        host.closeAll()
        companion.close()
        iphone.close()
        store.close()
        SystemProperties.set(NetUtil.SERVER_OVERRIDE_PROP, "")
        source.deleteRecursively()
    }
}
