/*
 * Backs up one installed app's data directory through AppDataRepository, with
 * LoopbackBackupManager shadowing the backup service, and checks the status callbacks. It then
 * empties the directory as a new phone would have it and restores it, checking the restore
 * statuses and the files that come back. A second backup of a package that is not installed is run
 * to show how a failing run is reported.
 */
package com.motorola.cn.migrate.brcore

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus
import com.motorola.cn.stubs.LoopbackBackupManager
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoopbackBackupManager::class])
class AppDataRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun backsUpAndRestoresAnAppsDataThroughTheMoverTransport() {
        shadowOf(app).grantPermissions("android.permission.BACKUP")
        val wechat = BaseApkRepository.WECHAT
        // The data directory lives beside the cache folder inside the app's own storage, so the
        // test can write it and later clear it; its path becomes the installed package's dataDir.
        val dataDir = File(app.cacheDir.parentFile, "apps/$wechat").apply { mkdirs() }
        File(dataDir, "chat.db").writeText("chats")
        File(dataDir, "prefs.xml").writeText("<map/>")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = wechat
            applicationInfo = ApplicationInfo().apply { packageName = wechat; this.dataDir = dataDir.path }
        })
        val repo = AppDataRepository(app)

        val backup = ArrayList<Pair<String, BackupRestoreStatus>>()
        // withTimeout bounds both backups to 10 s, so a run whose callbacks never finish fails the
        // test instead of hanging it.
        runBlocking {
            withTimeout(10_000) {
                // Each run reports the "@pm@" entry before the app itself and, when it succeeds,
                // ends with a BACKUP_COMPLETED status that has an empty package name, so this call
                // adds three entries.
                repo.startBackupNew(wechat) { backup.add(it.packageName to it.status) }
                repo.startBackupNew("com.example.gone") { backup.add(it.packageName to it.status) }
            }
        }
        // a package that is not on the phone fails, which ends its run
        assertEquals(listOf(
            "@pm@" to BackupRestoreStatus.BACKUP_APP_SUCCESS, wechat to BackupRestoreStatus.BACKUP_APP_SUCCESS,
            "" to BackupRestoreStatus.BACKUP_COMPLETED,
            "@pm@" to BackupRestoreStatus.BACKUP_APP_SUCCESS, "com.example.gone" to BackupRestoreStatus.BACKUP_APP_FAILED),
            backup)

        // the new phone: the app is installed, its data is not
        dataDir.listFiles()!!.forEach { it.delete() }
        val restore = ArrayList<Pair<String, BackupRestoreStatus>>()
        // This call is not a suspend function, so the loop below polls: it drains the main looper
        // every 10 ms until RESTORE_COMPLETED arrives or 10 s pass.
        repo.startRestoreNew(wechat) { restore.add(it.packageName to it.status) }
        val deadline = System.currentTimeMillis() + 10_000
        while (restore.none { it.second == BackupRestoreStatus.RESTORE_COMPLETED } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // A restore reports only the app's start and the overall completion, with no per-app
        // success entry.
        assertEquals(listOf(wechat to BackupRestoreStatus.RESTORE_APP_START, "" to BackupRestoreStatus.RESTORE_COMPLETED), restore)
        // Both deleted files are back, and chat.db has its old content.
        assertEquals(setOf("chat.db", "prefs.xml"), dataDir.list()!!.toSet())
        assertEquals("chats", File(dataDir, "chat.db").readText())
    }
}
