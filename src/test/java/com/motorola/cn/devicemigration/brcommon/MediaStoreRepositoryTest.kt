/*
 * Checks that MediaStoreRepository reports image, video and audio rows only for files that exist
 * under the shared-storage path, each with its size and a date in seconds. setUp registers a
 * provider under MediaStore.AUTHORITY, so rows inserted through the app's resolver land there, and
 * makes a uniquely named directory under /storage/emulated/0; tearDown removes it and any parents
 * setUp had to create. Rows go in through add(), each kind is gathered by a callback from into(),
 * and per-kind sets are compared, so callback order does not matter.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.Uri
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.stubs.MediaStoreProviderStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MediaStoreRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val madeDirs = ArrayList<File>()
    private lateinit var storage: File

    @Before
    fun setUp() {
        Robolectric.buildContentProvider(MediaStoreProviderStandIn::class.java)
            .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        // The repository takes only files that exist on the phone's shared storage,
        // /storage/emulated/<user>: the host gets that path for the test, and loses it afterwards.
        for (path in listOf("/storage", "/storage/emulated", "/storage/emulated/0")) {
            val dir = File(path)
            // Only directories this run creates are recorded, each at the front, so tearDown
            // deletes the deepest first: File.delete refuses a non-empty directory, and a
            // directory that already existed on the host is left alone.
            if (!dir.exists() && dir.mkdir()) madeDirs.add(0, dir)
        }
        // createTempDirectory throws if /storage/emulated/0 is still missing, so the test fails in
        // setUp rather than later.
        storage = Files.createTempDirectory(File("/storage/emulated/0").toPath(), "dm-media").toFile()
    }

    @After
    fun tearDown() {
        storage.deleteRecursively()
        madeDirs.forEach { it.delete() }
    }

    /**
     * Size is read from disk, so a file never written is stored with size 0; dates left out
     * default to 0.
     */
    private fun add(uri: Uri, file: File, modified: Long, taken: Long = 0, added: Long = 0) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.DATE_MODIFIED, modified)
            put(MediaStore.MediaColumns.DATE_ADDED, added)
            // Audio rows get no DATE_TAKEN, so their date can only come from DATE_MODIFIED or
            // DATE_ADDED.
            if (uri != MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) put(MediaStore.MediaColumns.DATE_TAKEN, taken)
        }
        app.contentResolver.insert(uri, values)
    }

    private fun file(dir: File, name: String, size: Int) = File(dir, name).apply { writeBytes(ByteArray(size)) }

    @Test
    fun listsTheMediaFilesOnSharedStorage() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        add(images, file(storage, "a.jpg", 3), modified = 100)
        add(images, file(storage, "b.png", 4), modified = 0, taken = 200_000)
        // Never written, so the row points at a file that does not exist.
        add(images, File(storage, "deleted.jpg"), modified = 100)
        add(videos, file(storage, "c.mp4", 5), modified = 300)
        add(videos, file(storage, "d.mp4", 6), modified = 0, added = 400)
        // Lies in the app's private files directory, outside /storage/emulated, so it must not be
        // listed.
        add(videos, file(app.filesDir, "private.mp4", 7), modified = 300)
        add(audio, file(storage, "e.mp3", 8), modified = 500)
        add(audio, file(storage, "f.mp3", 9), modified = 0, added = 600)

        val repo = MediaStoreRepository(app)
        val found = HashMap<String, MutableSet<Triple<String, Long, Long>>>()
        // The callback gets display name, full path, size and date; the path must be the file of
        // that name inside storage.
        fun into(kind: String): suspend (String, String, Long, Long) -> Unit = { name, path, size, modified ->
            assertEquals(File(storage, name).path, path)
            found.getOrPut(kind) { HashSet() }.add(Triple(name, size, modified))
        }
        runBlocking {
            repo.getImageInfo(into("image"))
            repo.getVideoInfo(into("video"))
            repo.getAudioInfo(into("audio"))
        }

        // a file that is gone or off shared storage is not listed; the date is the first one set
        // (DATE_TAKEN in milliseconds)
        assertEquals(setOf(Triple("a.jpg", 3L, 100L), Triple("b.png", 4L, 200L)), found["image"])
        assertEquals(setOf(Triple("c.mp4", 5L, 300L), Triple("d.mp4", 6L, 400L)), found["video"])
        assertEquals(setOf(Triple("e.mp3", 8L, 500L), Triple("f.mp3", 9L, 600L)), found["audio"])
    }
}
