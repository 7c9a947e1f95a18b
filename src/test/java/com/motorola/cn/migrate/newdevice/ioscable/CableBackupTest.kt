package com.motorola.cn.migrate.newdevice.ioscable

import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.motorola.cn.stubs.HostWallpaperManager
import com.motorola.cn.stubs.IPhoneStandIn
import com.motorola.cn.stubs.MoverSupportCompanion
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Once paired, the cable service backs the iPhone up into the external cache and extracts it:
 * every file of the iPhone at DATA/<Domain>/<relativePath>, with DATA/Manifest.db.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IPhoneStandIn.Daemon::class, HostWallpaperManager::class], instrumentedPackages = [CABLE_ENTRY, CABLE_USBMUX])
class CableBackupTest {
    private val phone = CablePhone()

    @After
    fun tearDown() = phone.close()

    /** Pairs, runs [ready], starts the backup and gives the messages the service sends its client. */
    private fun backUp(ready: () -> Unit = {}): List<Int> {
        // The cast fails the test if pairing does not open the data choice.
        phone.pair(phone.attach()) as IosDataSelectActivity
        ready()
        // Binding through the host's service gives the binder directly, so the test calls the
        // service without a connection.
        val service = phone.host.serviceFor(CableService::class.java.name).onBind(null) as CableService.CableBinder
        val messages = mutableListOf<Int>()
        service.setRestoreClient(Message.obtain().apply {
            // The handler runs on the main looper, so messages arrive only while idleUntil runs
            // that looper.
            replyTo = Messenger(object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) { messages += msg.what }
            })
        })
        service.startBackup(arrayListOf("IOS_CONTACT"), null)
        return messages
    }

    @Test
    fun backupIsExtractedIntoData() {
        phone.start()
        val messages = backUp()
        // The wait ends once the completion code arrives, or fails after 60 seconds.
        phone.host.idleUntil("the extraction", 60) { CableService.MSG_EXTRACT_COMPLETE in messages }

        assertEquals(listOf(CableService.MSG_START_EXTRACT, CableService.MSG_EXTRACT_COMPLETE), messages)
        assertEquals(listOf(MoverSupportCompanion.ACTION_EXTRACT_STARTED), phone.companion.received)
        val data = File(phone.app.externalCacheDir, "DATA")
        val files = phone.source.walk().filter { it.isFile }.map { it.relativeTo(phone.source).path }.sorted().toList()
        // At least 11 files are required, so an empty walk cannot pass the byte comparison with
        // nothing to compare.
        assertTrue(files.size > 10)
        for (path in files) assertArrayEquals(path, File(phone.source, path).readBytes(), File(data, path).readBytes())
        SQLiteDatabase.openDatabase(File(data, "Manifest.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT domain || '/' || relativePath FROM Files WHERE flags = 1", null).use { c ->
                assertEquals(files, generateSequence { if (c.moveToNext()) c.getString(0) else null }.sorted().toList())
            }
        }
    }

    @Test
    fun aFileThatCannotBeWrittenEndsTheBackupWithAnError() {
        phone.start()
        // Where the backup's Info.plist goes, a folder stands.
        val messages = backUp { File(phone.app.externalCacheDir, "${phone.iphone.udid}/Info.plist").mkdirs() }
        // The wait ends on the first message, which must be the only one and must be the error.
        phone.host.idleUntil("the backup's end", 60) { messages.isNotEmpty() }
        assertEquals(listOf(CableService.MSG_BK_UP_ERR), messages)
    }
}
