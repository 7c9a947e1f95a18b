/*
 * Exercises SysSettingsRepository on both ends of a settings transfer within one app. The @Before
 * method builds an old phone and has the repository write the files it would send. That phone has
 * a launcher layout in a test provider, three default sounds in a test media store, a font scale,
 * two volumes, separate home and lock wallpapers, and three Wi-Fi networks. Each test then changes
 * these values to a new phone's, runs the apply methods, and checks what came back, what was
 * skipped, and how the repository records results and counts groups in its settings database. That
 * database is closed and invalidated after every test.
 */
package com.motorola.cn.migrate.brcore

import android.app.Application
import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.MediaStore
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.migrate.brcore.settings.SettingsDB
import com.motorola.cn.migrate.brcore.settings.SettingsNotAppliedPOJO
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DisplayDensityUtils
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.stubs.HostWallpaperManager
import com.motorola.cn.stubs.LauncherSettingsProviderStandIn
import com.motorola.cn.stubs.LoopbackBackupManager
import com.motorola.cn.stubs.MediaStoreProviderStandIn
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWallpaperManager::class])
class SysSettingsRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val cr = app.contentResolver
    private val audio = app.getSystemService(AudioManager::class.java)
    private val wifi = app.getSystemService(WifiManager::class.java)
    private val wallpaper = app.getSystemService(WallpaperManager::class.java)
    private lateinit var launcher: LauncherSettingsProviderStandIn
    private lateinit var repo: SysSettingsRepository
    private val files = mutableListOf<String>()

    /**
     * Twelve launcher rows whose last two fields come from it % 4 and it / 4: "App 5" gives 1 and
     * 1, and "App 12" gives 0 and 3.
     */
    private val oldLayout = (1..12).map { "App $it,0,${it % 4},${it / 4}" }

    @Before
    fun oldPhone() {
        // The provider is kept so tests can set and read its layout directly.
        launcher = Robolectric.buildContentProvider(LauncherSettingsProviderStandIn::class.java)
            .create(ProviderInfo().apply { authority = LauncherSettingsProviderStandIn.AUTHORITY }).get()
        launcher.layout = oldLayout
        // Ringtone opens a player on each sound to read its title.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Each sound is marked by a single flag column; the returned map gives the URI to set as
        // the default for each type.
        val sounds = mediaStore("Ring A" to "is_ringtone", "Ping" to "is_notification", "Alarm B" to "is_alarm")
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, sounds.getValue("Ring A"))
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, sounds.getValue("Ping"))
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, sounds.getValue("Alarm B"))
        Settings.System.putFloat(cr, Settings.System.FONT_SCALE, 1.3f)
        // Music 7 and ring 3 are checked again later, after the new phone has set 2 and 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0)
        // Home and lock differ in size and colour, so a restore that copied one onto the other
        // would be caught.
        wallpaper.setStream(png(40, 30, Color.RED), null, true, FLAG_SYSTEM)
        wallpaper.setStream(png(20, 50, Color.BLUE), null, true, FLAG_LOCK)
        addNetwork("Home", "secret1")
        addNetwork("Office", "secret2")
        addNetwork("Cafe", null, ephemeral = true)

        repo = SysSettingsRepository(app)
        // Runs before every test, so each test starts with the files to send already written;
        // files records their names in order.
        runBlocking { repo.getSettingsConfigurationFile { name, _, _ -> files += name } }
    }

    @After
    fun closeDb() {
        SettingsDB.getDatabase(app).close()
        SettingsDB.invalidate()
    }

    /** A media store of internal sounds: title to URI, each marked with its ringtone type. */
    private fun mediaStore(vararg sounds: Pair<String, String>): Map<String, Uri> {
        // A second call registers a new store under the same authority, as the new phone does in
        // the first test.
        Robolectric.buildContentProvider(MediaStoreProviderStandIn::class.java)
            .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        return sounds.associate { (title, type) ->
            title to cr.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ContentValues().apply {
                // put(type, 1) sets is_ringtone, is_notification or is_alarm, whichever the pair
                // names.
                put("title", title); put("mime_type", "audio/ogg"); put(type, 1)
            })!!
        }
    }

    /**
     * Encodes a solid w x h bitmap as PNG and returns it as a stream for setStream; PNG is
     * lossless, so the quality of 100 has no effect.
     */
    private fun png(w: Int, h: Int, color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray().inputStream()

    private fun wallpaperOf(which: Int) = wallpaper.getWallpaperFile(which).use {
        // Reads back the stored wallpaper's width and height and the pixel at (1, 1), which
        // carries the solid colour.
        BitmapFactory.decodeFileDescriptor(it.fileDescriptor).let { b -> Triple(b.width, b.height, b.getPixel(1, 1)) }
    }

    private fun addNetwork(ssid: String, psk: String?, ephemeral: Boolean = false) =
        wifi.addNetwork(WifiConfiguration().apply {
            // SSID and key are wrapped in double quotes, the form WifiConfiguration uses for text
            // values; an open network keeps a null key.
            SSID = "\"$ssid\""; preSharedKey = psk?.let { "\"$it\"" }; this.ephemeral = ephemeral
        })

    /**
     * Applies the settings first, then the home and lock wallpapers, then the launcher archive;
     * each wallpaper and launcher call must return true.
     */
    private fun restore() = runBlocking {
        repo.applySettings()
        assertTrue(repo.applyWallpaper(FLAG_SYSTEM))
        assertTrue(repo.applyWallpaper(FLAG_LOCK))
        assertTrue(repo.applyLauncherFiles())
    }

    @Test
    fun settingsComeBackOnTheNewPhone() {
        assertEquals(listOf("launcher_backup_file.zip", "home_wallpaper.png", "lock_wallpaper.png",
            "settings_db_file", "settings_db_file-shm", "settings_db_file-wal"), files)

        // The new phone: other values, a media store without "Ping", and "Home" already saved.
        val newSounds = mediaStore("Beep" to "is_ringtone", "Alarm B" to "is_alarm", "Ring A" to "is_ringtone")
        // Beep becomes the ringtone, so the restore has to switch back to Ring A, which this store
        // also holds.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, newSounds.getValue("Beep"))
        Settings.System.putFloat(cr, Settings.System.FONT_SCALE, 1.0f)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0)
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0)
        // One green wallpaper for both screens, so each restored wallpaper must differ from it.
        wallpaper.setStream(png(10, 10, Color.GREEN), null, true, FLAG_SYSTEM or FLAG_LOCK)
        // Keeps only Home, the one network the restore must not save a second time.
        wifi.privilegedConfiguredNetworks.filter { it.SSID != "\"Home\"" }.forEach { wifi.removeNetwork(it.networkId) }
        launcher.layout = listOf("Other,0,0,0")

        restore()
        // Font and density are saved by applySettings and set when the receiving screen closes.
        DisplayDensityUtils().applySystemSettings(app)

        assertEquals(1.3f, Settings.System.getFloat(cr, Settings.System.FONT_SCALE), 0f)
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING))
        // The expected URIs come from the new phone's store.
        assertEquals(newSounds["Ring A"], RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
        assertEquals(newSounds["Alarm B"], RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM))
        assertEquals(Triple(40, 30, Color.RED), wallpaperOf(FLAG_SYSTEM))
        assertEquals(Triple(20, 50, Color.BLUE), wallpaperOf(FLAG_LOCK))
        assertEquals(oldLayout, launcher.layout)
        // "Cafe" was ephemeral and stays behind; "Home" is not added a second time.
        assertEquals(listOf("\"Home\"" to "\"secret1\"", "\"Office\"" to "\"secret2\""),
            wifi.privilegedConfiguredNetworks.map { it.SSID to it.preSharedKey })
        // No density list can be built here (the window manager reports no initial density), so
        // the default level is sent and nothing is forced on this screen.
        val display = runBlocking { repo.settingsDb.queryItemByCategory("DISPLAY_SIZE") }.single()
        assertEquals(2f, display.value)
        assertNull(Settings.Secure.getString(cr, "display_density_forced"))

        // Only the notification sound, missing here, is left, and the report counts groups.
        runBlocking {
            // single() fails the test unless exactly one RINGTONE row has the title Ping.
            val ping = repo.settingsDb.queryItemByCategory("RINGTONE").single { it.title == "Ping" }
            assertEquals(listOf(SettingsNotAppliedPOJO(ping.id, "RINGTONE", ErrorType.RINGTONE_NOT_SUPPORT.value)),
                repo.settingsDb.queryNotAppliedSettings())
            assertFalse(repo.isAllApplied())
            // launcher, 3 ringtones, 6 volumes as one, 2 wallpapers, font, display, 2 networks as one
            assertEquals(10 to 10, repo.calcSettingsCount(repo.settingsDb.queryItemBySelectState()))
        }
    }

    @Test
    @Config(shadows = [LoopbackBackupManager::class])
    fun aNewPhoneWithTheKeyboardServiceGetsItsDataBeforeTheOtherSettings() = runBlocking {
        // The keyboard service's data is backed up through the loopback backup manager that this
        // test's config installs.
        shadowOf(app).grantPermissions("android.permission.BACKUP")
        val pkb = SysSettingsRepository.PKB_SERVICE
        // The service is set up as an installed package with a data directory, as in the app data
        // test, so its backup has a file to carry.
        val dataDir = File(app.cacheDir.parentFile, "apps/$pkb").apply { mkdirs() }
        File(dataDir, "words.db").writeText("words")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkb
            applicationInfo = ApplicationInfo().apply { packageName = pkb; this.dataDir = dataDir.path }
        })
        // The new phone said in the handshake that it has the service and takes backups.
        CommonUtils.writeSp("val_is_remote_has_pkb", true)
        CommonUtils.writeSp("val_is_remote_support_backup", true)

        // Cleared because the @Before run already filled the list without these flags set.
        files.clear()
        // withTimeout turns a backup that never finishes into a test failure.
        withTimeout(10_000) { repo.getSettingsConfigurationFile { name, _, _ -> files += name } }
        assertEquals(listOf(pkb, "pm_data.zip", "launcher_backup_file.zip", "home_wallpaper.png", "lock_wallpaper.png",
            "settings_db_file", "settings_db_file-shm", "settings_db_file-wal"), files)
    }

    @Test
    fun deselectedSettingsAreNotAppliedAndCountOnlyInTheTotal() = runBlocking {
        val items = repo.settingsDb.querySelectItem()
        items.filter { it.category == "FONT_SIZE" || it.category == "WIFI_INFO" || it.name == SysSettingsRepository.STREAM_MUSIC }
            .forEach { it.isSelected = false }
        // Saved before counting and applying, because both read the selection from the database.
        // Count: of 10 groups, font and Wi-Fi drop out, which gives 8; turning off one volume
        // still leaves the volume group selected.
        repo.settingsDb.updateItemSelection(items)
        // The other 5 volumes keep their group selected; font and the Wi-Fi group are out.
        assertEquals(8 to 10, repo.calcSettingsCount(repo.settingsDb.querySelectItem()))

        // The new phone's values differ from the old ones, so any value left unchanged shows that
        // its item was skipped.
        Settings.System.putFloat(cr, Settings.System.FONT_SCALE, 1.0f)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0)
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0)
        wifi.privilegedConfiguredNetworks.forEach { wifi.removeNetwork(it.networkId) }
        restore()
        DisplayDensityUtils().applySystemSettings(app)

        assertEquals(1.0f, Settings.System.getFloat(cr, Settings.System.FONT_SCALE), 0f)
        // Music keeps the new phone's 2, while ring, still selected, goes back to 3.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING))
        // The deselected Wi-Fi group adds no network.
        assertTrue(wifi.privilegedConfiguredNetworks.isEmpty())
        // Deselected items do not count as unapplied.
        assertTrue(repo.isAllApplied())
    }

    @Test
    fun aBrokenLauncherArchiveFailsOnceAndIsNotSentAgain() = runBlocking {
        // The launcher archive that the @Before run wrote to the MigrationData folder.
        val zip = File(app.dataDir, "MigrationData/${SysSettingsRepository.LAUNCHER_BACKUP_FILE}")
        val archive = zip.readBytes()
        // Keeping only the first half of the bytes breaks the archive.
        zip.writeBytes(archive.copyOf(archive.size / 2))
        launcher.layout = listOf("Other,0,0,0")

        assertFalse(repo.applyLauncherFiles())
        // single() requires exactly one launcher state row after the failure.
        val row = repo.settingsDb.queryLauncherState().single()
        assertEquals(ErrorType.APPLY_FAILED.value, row.errorType)
        assertEquals(listOf("Other,0,0,0"), launcher.layout)

        // A later run, with the archive whole again, keeps the recorded failure.
        zip.writeBytes(archive)
        // Still false with the archive whole again, and the layout unchanged, so the archive is
        // not applied on this run.
        assertFalse(repo.applyLauncherFiles())
        assertEquals(listOf("Other,0,0,0"), launcher.layout)
    }
}
