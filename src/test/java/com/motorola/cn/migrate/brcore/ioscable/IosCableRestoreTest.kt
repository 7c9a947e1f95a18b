/*
 * Runs each category's cable restore against a fake iPhone backup that helper functions write
 * under the extract directory, then checks what reached the device. The results are calendar rows
 * in a Robolectric content provider, files moved into shared storage, wallpapers set through a
 * shadowed WallpaperManager, and saved Wi-Fi networks. Each test starts from an emptied data
 * directory that the @Before method recreates, so one test's backup never leaks into another.
 * Every restore entry point returns a count and a byte size, which the tests compare with the
 * files the helpers wrote.
 */
package com.motorola.cn.migrate.brcore.ioscable

import android.Manifest
import android.app.Application
import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.content.ContentUris
import android.content.pm.ProviderInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Environment
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.appcable.CableConstant
import com.motorola.cn.appcable.extract.api.IosDeviceInfo
import com.motorola.cn.devicemigration.brcommon.MediaStoreRepository
import com.motorola.cn.migrate.newdevice.ioscable.parser.ParserFactory
import com.motorola.cn.migrate.universal.models.CableReportPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.stubs.CalendarProviderStandIn
import com.motorola.cn.stubs.HostWallpaperManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The cable restore of each category, as CableService.applyData runs it, from an iPhone backup
 * extracted to <externalCacheDir>/DATA.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWallpaperManager::class])
class IosCableRestoreTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var data: File

    @Before
    fun extractedBackup() {
        // BackUpManager.startBackUp sets this to the external cache, which the extract fills.
        CableConstant.setBaseExtractDirectory(app.externalCacheDir!!.absolutePath)
        // Deletes leftovers from an earlier test and recreates the directory.
        data = File(CableConstant.getBaseExtractDirectory()).apply { deleteRecursively(); mkdirs() }
    }

    /**
     * Reads the given columns of every row ordered by _id, each as a string or null, so whole
     * tables compare with one assertEquals; use closes the cursor.
     */
    private fun rows(uri: android.net.Uri, columns: Array<String>) =
        app.contentResolver.query(uri, columns, null, null, "_id")!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map { c.getString(it) } else null }.toList()
        }

    @Test
    fun calendarEventsAndAlarms() {
        Robolectric.buildContentProvider(CalendarProviderStandIn::class.java)
            .create(ProviderInfo().apply { authority = CalendarContract.AUTHORITY })
        // The phone's Google account, whose primary calendar takes the iPhone's events.
        val account = "me@gmail.com"
        // The calendar is inserted through the sync-adapter URI that carries the account name and
        // type. Its returned id is the CALENDAR_ID both restored events must carry.
        val google = ContentUris.parseId(app.contentResolver.insert(
            Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.google").build(),
            contentValuesOf(Calendars.ACCOUNT_NAME to account, Calendars.ACCOUNT_TYPE to "com.google", Calendars.OWNER_ACCOUNT to account)
        )!!)
        // Times are Unix seconds and the provider holds milliseconds, hence the * 1000 in the
        // expected rows.
        val dentist = 1_709_602_200L // 2024-03-05 09:30 Asia/Shanghai
        val sync = 1_709_514_000L // 2024-03-04 09:00
        val db = calendarDb(data, listOf(
            IPhoneEvent("Dentist", dentist, dentist + 3600, "Asia/Shanghai", description = "Check-up",
                location = "Smile Clinic" to "1 Main St", alarmMinutesBefore = 15),
            IPhoneEvent("Team sync", sync, sync + 1800, "Asia/Shanghai", weeklyOn = listOf("MO", "WE"),
                until = 1_714_440_600L /* 2024-04-30 09:30 */),
        ))

        // parse reads the extract directory and returns 0 here; count is the two events and
        // fileSize is the length of the calendar database file.
        val parser = ParserFactory.instanceParser(0, null, app.contentResolver)
        assertEquals(0, parser.parse(CableConstant.getBaseExtractDirectory()))
        assertEquals(2, parser.count)
        assertEquals(db.length(), parser.fileSize)

        val columns = arrayOf(Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DTSTART, Events.DTEND, Events.DURATION,
            Events.RRULE, Events.EVENT_TIMEZONE, Events.EVENT_LOCATION, Events.DESCRIPTION)
        val events = rows(Events.CONTENT_URI, columns)
        // Dropping _id leaves rows free of generated ids. The one-off event keeps DTEND, e.g.
        // (dentist + 3600) * 1000, and has no DURATION. The recurring one has DTEND null and
        // DURATION P1800S from its 1800-second length, with an RRULE carrying BYDAY and a UTC
        // UNTIL. The two location fields are joined with a comma.
        assertEquals(listOf(
            listOf("$google", "Dentist", "${dentist * 1000}", "${(dentist + 3600) * 1000}", null, null,
                "Asia/Shanghai", "Smile Clinic,1 Main St", "Check-up"),
            listOf("$google", "Team sync", "${sync * 1000}", null, "P1800S",
                "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=MO,WE;UNTIL=20240430T013000Z", "Asia/Shanghai", null, null),
        ), events.map { it.drop(1) })
        // The 15-minute alarm becomes one alert reminder, tied to the Dentist event through the
        // _id of the first row.
        assertEquals(listOf(listOf(events[0][0], "15", "${Reminders.METHOD_ALERT}")),
            rows(Reminders.CONTENT_URI, arrayOf(Reminders.EVENT_ID, Reminders.MINUTES, Reminders.METHOD)))
    }

    @Test
    fun voiceMemosMoveToRecordings() {
        val folder = cloudRecordings(data, listOf(
            IPhoneRecording("20240305 093000-1A2B3C4D.m4a", "Lecture", 1_709_602_200L, 3000),
            IPhoneRecording("20240306 181500-5E6F7A8B.m4a", "Ideas/Plans", 1_709_720_100L, 5000),
        )).parentFile!!
        // Measured before the restore, because the recordings are moved away.
        val sizes = folder.listFiles { f -> f.name.endsWith(".m4a") }!!.sumOf { it.length() }

        val report = IosAudioRepo(app).migrateIosAudio()

        assertEquals(CableReportPOJO(FileCategory.IOS_AUDIO.name, 2, sizes), report)
        val target = File(Environment.getExternalStorageDirectory(), "Recordings/Apple")
        // Each file becomes title_originalName, and the slash in Ideas/Plans turns into an
        // underscore so it cannot form a folder.
        assertEquals(setOf("Lecture_20240305 093000-1A2B3C4D.m4a", "Ideas_Plans_20240306 181500-5E6F7A8B.m4a"),
            target.list()!!.toSet())
        // Moved, not copied: no .m4a is left in the source folder.
        assertTrue(folder.listFiles { f -> f.name.endsWith(".m4a") }!!.isEmpty())
    }

    /** Seconds after 2001 that a float holds exactly, as the repository reads them. */
    private val shot1 = 700_000_000L
    /**
     * Both are added to APPLE_EPOCH when the library is written, and come back as repo.offsetDate
     * plus the same seconds in milliseconds.
     */
    private val shot2 = 700_003_200L

    /**
     * Five assets shared by the photo and video tests: two photos (one renamed at import), two
     * videos (one renamed), and a trashed photo. Each test can therefore check that the other kind
     * stays in place.
     */
    private fun cameraRoll() = photosLibrary(data, listOf(
        IPhoneAsset("IMG_0001.JPG", "IMG_0001.JPG", APPLE_EPOCH + shot1, rgb = 0xCC3311),
        IPhoneAsset("IMG_0002.JPG", "Birthday.JPG", APPLE_EPOCH + shot2, rgb = 0x11CC33),
        IPhoneAsset("IMG_0003.MOV", "IMG_0003.MOV", APPLE_EPOCH + shot1),
        IPhoneAsset("IMG_0004.MP4", "Holiday.mp4", APPLE_EPOCH + shot2),
        IPhoneAsset("IMG_0005.JPG", "IMG_0005.JPG", APPLE_EPOCH + shot2, trashed = true),
    ))

    private fun dcim(name: String) = File(data, "CameraRollDomain/Media/DCIM/100APPLE/$name")

    @Test
    fun photosMoveToIPhonePhoto() {
        cameraRoll()
        // Only the two live photos count; the trashed photo and the videos are left out of the
        // expected size.
        val size = dcim("IMG_0001.JPG").length() + dcim("IMG_0002.JPG").length()
        val repo = MediaStoreRepository(app)

        assertEquals(CableReportPOJO(FileCategory.IOS_IMAGE.name, 2, size), repo.migrateIosImg())

        // named as imported, dated as taken; the deleted photo and the videos stay behind
        val dir = File(Environment.getExternalStorageDirectory(), "MotoMover/iPhone_photo")
        assertEquals(setOf("IMG_0001.JPG", "Birthday.JPG"), dir.list()!!.toSet())
        // For example, shot1 of 700000000 seconds gives offsetDate + 700000000000.
        assertEquals(repo.offsetDate + shot1 * 1000, File(dir, "IMG_0001.JPG").lastModified())
        assertEquals(repo.offsetDate + shot2 * 1000, File(dir, "Birthday.JPG").lastModified())
        assertTrue(dcim("IMG_0005.JPG").exists() && dcim("IMG_0003.MOV").exists())
    }

    @Test
    fun videosMoveToIPhoneVideo() {
        cameraRoll()
        val size = dcim("IMG_0003.MOV").length() + dcim("IMG_0004.MP4").length()
        val repo = MediaStoreRepository(app)

        assertEquals(CableReportPOJO(FileCategory.IOS_VIDEO.name, 2, size), repo.migrateIosVideo())

        val dir = File(Environment.getExternalStorageDirectory(), "MotoMover/iPhone_video")
        assertEquals(setOf("IMG_0003.MOV", "Holiday.mp4"), dir.list()!!.toSet())
        assertEquals(repo.offsetDate + shot2 * 1000, File(dir, "Holiday.mp4").lastModified())
        // The video restore leaves the photos in DCIM.
        assertTrue(dcim("IMG_0001.JPG").exists())
    }

    private val wallpaper get() = app.getSystemService(WallpaperManager::class.java)

    /** Width, height and the colour in the middle of the wallpaper set for [which]. */
    private fun wallpaperOf(which: Int) = wallpaper.getWallpaperFile(which).use {
        // Samples the centre pixel, e.g. (15, 20) of a 30 x 40 image.
        BitmapFactory.decodeFileDescriptor(it.fileDescriptor).let { b -> Triple(b.width, b.height, b.getPixel(b.width / 2, b.height / 2)) }
    }

    /**
     * Only the iOS version is set; the wallpaper and Wi-Fi tests pass 13.7, 15.7.1, 16.x and 17.2
     * to reach their different source files.
     */
    private fun settings(iosVersion: String) =
        IosSettingsRepo(app, IosDeviceInfo().apply { setIosVersion(iosVersion) })

    /**
     * Loose channel bounds allow for JPEG shifting the colours, and the hex colour is the failure
     * message.
     */
    private fun assertBlue(color: Int) =
        assertTrue(Integer.toHexString(color), Color.blue(color) > 200 && Color.red(color) < 60 && Color.green(color) < 80)

    private fun assertRed(color: Int) =
        assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.blue(color) < 60 && Color.green(color) < 80)

    @Test
    fun wallpaperFromCpbitmapUpToIos15() {
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER)
        // The two screens get distinct sizes and colours so their results can be told apart.
        cpbitmap(data, "HomeBackground", 30, 40, 0xFFCC2200.toInt())
        cpbitmap(data, "LockBackground", 20, 10, 0xFF0044CC.toInt())

        val bean = settings("15.7.1").restoreWallpaper()

        val pngs = app.getExternalFilesDir("ios_wallpaper")!!
        assertEquals(2, bean.count)
        // fileSize counts the PNGs written under ios_wallpaper, not the source cpbitmaps.
        assertEquals(File(pngs, "home_wallpaper.png").length() + File(pngs, "lock_wallpaper.png").length(), bean.fileSize)
        // PNG is lossless, so the exact colour comes back.
        assertEquals(Triple(30, 40, 0xFFCC2200.toInt()), wallpaperOf(FLAG_SYSTEM))
        assertEquals(Triple(20, 10, 0xFF0044CC.toInt()), wallpaperOf(FLAG_LOCK))
    }

    private val lockPoster = "6F1B2C3D-4E5F-4A6B-8C7D-9E0F1A2B3C4D"

    @Test
    fun wallpaperFromPosterBoardOnIos16() {
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER)
        // A cpbitmap left from before iOS 16 is not used once the poster gives a wallpaper.
        cpbitmap(data, "HomeBackground", 30, 40, 0xFFCC2200.toInt())
        // One photo, 40 x 60, shown through its right half, on the lock screen and (appearance 0)
        // the home screen.
        val poster = photosPoster(data, lockPoster, jpeg(40, 60, 20, 0x22BB22, 0x1133EE), 40, 60, intArrayOf(20, 0, 20, 60))
        // The store database path is given relative to the PosterBoard domain folder, which is how
        // the manifest entry names it.
        val store = posterStoreDb(data, lockPoster).relativeTo(File(data, POSTER_BOARD_DOMAIN)).path
        manifestDb(data, poster + ManifestEntry(POSTER_BOARD_DOMAIN, store))

        val bean = settings("16.6").restoreWallpaper()

        assertEquals(2, bean.count)
        // Both screens get a copy of the same photo, each in its own folder.
        val home = File(app.getExternalFilesDir("ios_home_wallpaper"), "IMG_0042.JPG")
        val lock = File(app.getExternalFilesDir("ios_lock_wallpaper"), "IMG_0042.JPG")
        assertEquals(home.length() + lock.length(), bean.fileSize)
        // The frame 20,0,20,60 crops 20 x 60 from the 40 x 60 photo, its right half, whose centre
        // is blue.
        wallpaperOf(FLAG_SYSTEM).let { (w, h, c) -> assertEquals(20 to 60, w to h); assertBlue(c) }
        wallpaperOf(FLAG_LOCK).let { (w, h, c) -> assertEquals(20 to 60, w to h); assertBlue(c) }
    }

    @Test
    fun separateHomeScreenPosterOnIos16() {
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER)
        // The lock poster (appearance 3) has its own home screen: another Photos configuration
        // that names the lock poster's UUID as its associated poster.
        val homePoster = "0A1B2C3D-4E5F-4061-8273-94A5B6C7D8E9"
        // The home poster has no appearance of its own and links to the lock poster through
        // associatedPosterUuid; the differing colours keep the screens apart.
        val entries = photosPoster(data, lockPoster, jpeg(16, 24, 0xEE2211), 16, 24, intArrayOf(0, 0, 16, 24), appearance = 3) +
            photosPoster(data, homePoster, jpeg(30, 50, 0x1133EE), 30, 50, intArrayOf(0, 10, 30, 40),
                appearance = null, associatedPosterUuid = lockPoster)
        val store = posterStoreDb(data, lockPoster).relativeTo(File(data, POSTER_BOARD_DOMAIN)).path
        manifestDb(data, entries + ManifestEntry(POSTER_BOARD_DOMAIN, store))

        // 17.2 goes through the same PosterBoard restore as 16.x.
        assertEquals(2, settings("17.2").restoreWallpaper().count)

        // the home frame is 40 high, from 10 above the bottom
        wallpaperOf(FLAG_SYSTEM).let { (w, h, c) -> assertEquals(30 to 40, w to h); assertBlue(c) }
        // The lock frame is the whole 16 x 24 red photo.
        wallpaperOf(FLAG_LOCK).let { (w, h, c) -> assertEquals(16 to 24, w to h); assertRed(c) }
    }

    @Test
    fun ios16WithoutPosterFallsBackToCpbitmap() {
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER)
        cpbitmap(data, "LockBackground", 20, 10, 0xFF0044CC.toInt())

        // no Manifest.db: the poster restore finds nothing; the one cpbitmap serves both screens
        assertEquals(2, settings("16.1").restoreWallpaper().count)
        // With only LockBackground present, it is used for the home screen too.
        assertEquals(Triple(20, 10, 0xFF0044CC.toInt()), wallpaperOf(FLAG_SYSTEM))
        assertEquals(Triple(20, 10, 0xFF0044CC.toInt()), wallpaperOf(FLAG_LOCK))
    }

    private fun grantWifi() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE
    )

    /**
     * Maps each saved SSID, quoted as WifiConfiguration stores it, to its first key-management
     * bit, so WPA_PSK and NONE tell secured and open networks apart.
     */
    private fun savedNetworks() = app.getSystemService(WifiManager::class.java).configuredNetworks
        .associate { it.SSID to it.allowedKeyManagement.nextSetBit(0) }

    @Test
    fun wifiNetworksAreSaved() {
        grantWifi()
        // A null security marks an open network.
        val plist = wifiPrivateMacNetworks(data, listOf(IPhoneWifi("Home", "WPA"), IPhoneWifi("Cafe", null)))

        val bean = settings("17.2").restoreWifiInfo()

        assertEquals(2, bean.count)
        // fileSize is the length of the plist that was read.
        assertEquals(plist.length(), bean.fileSize)
        assertEquals(mapOf("\"Home\"" to WifiConfiguration.KeyMgmt.WPA_PSK, "\"Cafe\"" to WifiConfiguration.KeyMgmt.NONE),
            savedNetworks())
    }

    @Test
    fun wifiNetworksBeforeIos14() {
        grantWifi()
        // Below iOS 14 this known-networks file is written instead.
        wifiKnownNetworks(data, listOf(IPhoneWifi("Office", "WEP"), IPhoneWifi("Apple Store", null)))

        // One of the two entries is restored; the WEP network is saved with KeyMgmt NONE, the key
        // management WifiConfiguration uses for WEP.
        assertEquals(1, settings("13.7").restoreWifiInfo().count)
        // the Apple Store demo network is left out
        assertEquals(mapOf("\"Office\"" to WifiConfiguration.KeyMgmt.NONE), savedNetworks())
    }
}
