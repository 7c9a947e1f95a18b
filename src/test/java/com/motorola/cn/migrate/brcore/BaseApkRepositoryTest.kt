/*
 * Tests both sides of moving APKs with BaseApkRepository. On the sending phone it lists the
 * launcher apps whose APKs are to be sent. On the receiving phone it queues received APK files and
 * installs them one at a time, with LoopbackPackageInstaller shadowing the installer. Fake APKs
 * are zip archives built by apk(). Launcher entries are built by reflection through a constructor
 * the test cannot call directly. The install test repeats the caller's loop: start the queue,
 * delete each installed APK's folder, and ask for the next APK until every package has a result.
 */
package com.motorola.cn.migrate.brcore

import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInstaller
import android.os.Looper
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.stubs.LoopbackPackageInstaller
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class BaseApkRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** An APK: a zip archive with a manifest entry, and native libraries under [libs]. */
    private fun apk(file: File, vararg libs: String) = file.apply {
        // The parent folder is created first, because opening an output stream does not create
        // missing folders and would throw.
        parentFile!!.mkdirs()
        ZipOutputStream(outputStream()).use { zip ->
            for (entry in listOf("AndroidManifest.xml") + libs) {
                zip.putNextEntry(ZipEntry(entry))
                // Each entry holds only its own name as bytes, so the archive is a well-formed zip
                // with no real manifest content.
                zip.write(entry.toByteArray())
                zip.closeEntry()
            }
        }
    }

    /**
     * Builds a launcher entry for pkg whose sourceDir is a fresh fake APK containing libs; flags
     * goes to ApplicationInfo, so FLAG_SYSTEM marks a system app. LauncherActivityInfo is built
     * through its (Context, LauncherActivityInfoInternal) constructor by reflection, for the
     * current user.
     */
    private fun launcherEntry(pkg: String, flags: Int = 0, vararg libs: String): LauncherActivityInfo {
        val appInfo = ApplicationInfo().apply {
            packageName = pkg
            sourceDir = apk(File(app.cacheDir, "installed/$pkg.apk"), *libs).path
            this.flags = flags
        }
        val activity = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = appInfo }
        return ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app),
            ClassParameter.from(
                LauncherActivityInfoInternal::class.java,
                LauncherActivityInfoInternal(activity, null, Process.myUserHandle())))
    }

    @Test
    fun listsTheAppsToMove() {
        // A filter list in shared preferences names com.example.filtered, and that app is expected
        // to be left out of the listing.
        CommonUtils.writeSp("key_app_filter_list", """[{"packageName":"com.example.filtered"}]""")
        val launcher = shadowOf(app.getSystemService(LauncherApps::class.java))
        launcher.addActivity(Process.myUserHandle(), launcherEntry("com.example.notes"))
        launcher.addActivity(Process.myUserHandle(), launcherEntry("com.example.maps", 0, "lib/armeabi-v7a/libmaps.so"))
        // A system app, which is also missing from the expected list.
        launcher.addActivity(Process.myUserHandle(), launcherEntry("com.example.settings", ApplicationInfo.FLAG_SYSTEM))
        launcher.addActivity(Process.myUserHandle(), launcherEntry("com.example.filtered"))
        val repo = BaseApkRepository(app)

        val listed = ArrayList<Pair<FileCategory, String>>()
        runBlocking { repo.getApkAndData { category, pkg, path, size ->
            assertEquals(File(path).length(), size)
            listed.add(category to pkg)
        } }

        // The set comparison ignores order; the size check on the next line catches a package that
        // is listed twice.
        assertEquals(setOf(FileCategory.APKS to "com.example.notes", FileCategory.APKS to "com.example.maps"), listed.toSet())
        assertEquals(2, listed.size)
        // an app with 32-bit native code only is listed, and noted as one that cannot run here
        assertEquals(listOf("com.example.maps" to false), repo.cannotMigrateList.map { it.pkgName to it.isClone })
    }

    @Test
    @Config(shadows = [LoopbackPackageInstaller.Installer::class, LoopbackPackageInstaller.Session::class])
    fun installsTheReceivedApksAndReportsTheOneThatFails() {
        val repo = BaseApkRepository(app)
        val good = listOf("com.example.notes", "com.example.maps")
        // The good packages get a valid fake APK at the path the repository uses for a received
        // package; the broken one gets a plain text file at that path.
        for (pkg in good) apk(BaseApkRepository.getApkFileByPkgName(app, pkg))
        BaseApkRepository.getApkFileByPkgName(app, "com.example.broken").apply {
            parentFile!!.mkdirs()
            writeText("not an apk")
        }
        val all = good + "com.example.broken"

        val results = ArrayList<Pair<String, Int>>()
        for (pkg in all) {
            // Queueing installs nothing yet: each call reports -1 for its package at once, as the
            // assertion after the loop checks.
            repo.arrangeApkInstallation(BaseApkRepository.getApkFileByPkgName(app, pkg).path, pkg) { p, code ->
                results.add(p to code)
            }
        }
        assertEquals(all.map { it to -1 }, results)
        // Cleared so that the loop below sees only install results.
        results.clear()

        // as DataApplyMgr.handleApkInstallResult: -1 starts the queue; an installed APK's folder
        // goes, and the queue goes on while an APK has no result
        runBlocking { repo.installNextApk(false) }
        // handled counts the results already dealt with; the loop ends when an idle of the main
        // looper brings no new result.
        var handled = 0
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.size == handled) break
            // drop(handled) limits the folder deletion to results that arrived in this pass.
            results.drop(handled).filter { it.second == PackageInstaller.STATUS_SUCCESS }
                .forEach { BaseApkRepository.getApkFileByPkgName(app, it.first).parentFile!!.deleteRecursively() }
            handled = results.size
            // The next APK is asked for only while some package still has no result. For example,
            // after notes succeeds, maps and broken are still missing, so the queue moves on. Once
            // all three have results, the next idle adds nothing and the loop stops.
            if (results.map { it.first }.toSet() != all.toSet()) runBlocking { repo.installNextApk(true) }
        }

        assertEquals(
            mapOf("com.example.notes" to PackageInstaller.STATUS_SUCCESS, "com.example.maps" to PackageInstaller.STATUS_SUCCESS,
                "com.example.broken" to PackageInstaller.STATUS_FAILURE),
            results.toMap())
        // This check catches a package reported twice, which toMap would hide by keeping only its
        // last value.
        assertEquals(2, results.count { it.second == PackageInstaller.STATUS_SUCCESS })
    }
}
