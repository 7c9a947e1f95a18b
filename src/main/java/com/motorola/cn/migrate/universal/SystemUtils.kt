/*
 * Gathers stateless device and package helpers for the migration app: build and property checks,
 * free space on the data partition, APK native-library inspection, setup-wizard state and
 * hand-off, Wi-Fi auto-join control, and install and storage queries. isOnly32Bit depends on
 * getLibDirInApk to read the APK zip, getAppDataSize depends on getAppStorageStats running on the
 * IO dispatcher, and both Wi-Fi methods first check isSystemAPK. Many failures are caught, logged
 * through DMLog and turned into false, 0, null or an empty list.
 */
package com.motorola.cn.migrate.universal

import android.app.Activity
import android.app.Application
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.os.SystemProperties
import android.os.storage.StorageManager
import android.provider.Settings

import com.android.setupwizardlib.util.WizardManagerHelper

import java.io.File
import java.util.zip.ZipFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SystemUtils {

    const val TAG = "SysUtil"

    private const val LE_STORE_PKG_NAME = "com.lenovo.leos.appstore"

    const val STATS_PERM = "android.permission.PACKAGE_USAGE_STATS"

    fun isMotoPRC(): Boolean {
        // Only the exact text "true" counts; any other value, including an unset property, gives
        // false.
        return SystemProperties.get("ro.product.is_prc") == "true"
    }

    fun isUserDebug(): Boolean {
        // True for any build type other than "user", and also for user builds whose tags contain
        // "intcfg".
        return Build.TYPE != "user" || Build.TAGS.contains("intcfg")
    }

    fun isMotoAppCenterInstalled(context: Context): Boolean {
        try {
            // Returns the package's enabled flag, not just its presence, so an installed but
            // disabled store gives false. A missing package throws NameNotFoundException, which is
            // logged below.
            return context.packageManager.getPackageInfo(LE_STORE_PKG_NAME, PackageManager.GET_ACTIVITIES).applicationInfo.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            DMLog.w(TAG, "Moto App center not installed : ${e.message}")
        }
        return false
    }

    //可用内存大小  剩余空间
    fun getAvailableSpace(): Long {
        // Measures the data partition as available blocks times block size. For example, 1,000,000
        // available blocks of 4096 bytes give 4,096,000,000 bytes.
        val path = Environment.getDataDirectory().path
        val stat = StatFs(path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return availableBlocks * blockSize
    }

    fun isSystemAPK(context: Context): Boolean {
        // Checks the FLAG_SYSTEM bit of this app's own ApplicationInfo. The Wi-Fi helpers below
        // use it to decide whether to call privileged WifiManager methods.
        return (context.packageManager.getApplicationInfo(context.packageName, 0).flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }

    /**
     * 检查指定应用是否仅支持 32 位
     */
    fun isOnly32Bit(info: ApplicationInfo?): Boolean {
        val apkPath = info?.sourceDir
        // A null info or an empty source path counts as not 32-bit-only.
        if (apkPath.isNullOrEmpty()) return false
        val libDirInfo = getLibDirInApk(apkPath)
        var has32Bit = false
        var has64Bit = false
        // An APK with no native libraries, or one whose zip could not be read, yields an empty
        // list and therefore false.
        if (libDirInfo.isNotEmpty()) {
            // 判断 libDirInfo 中是否仅包含旧的 32 位架构目录，而不包含新的 64 位架构目录
            has32Bit = libDirInfo.contains("armeabi") || libDirInfo.contains("armeabi-v7a") || libDirInfo.contains("x86/")
            // Matches compare whole architecture names from getLibDirInApk. For example,
            // [armeabi-v7a] returns true, while [armeabi-v7a, arm64-v8a] returns false.
            has64Bit = libDirInfo.contains("arm64-v8a") || libDirInfo.contains("x86_64")
            // info cannot be null here, because a null info already returned false above.
            DMLog.d(TAG, "APK package name : ${info!!.packageName}")
            DMLog.d(TAG, "has32Bit : $has32Bit , has64Bit : $has64Bit")
            if (has32Bit && !has64Bit)
                return true
        }
        return false
    }

    /**
     * Returns each distinct architecture directory that holds at least one .so file, in zip entry
     * order. Any exception while opening or reading the zip is printed, and whatever was collected
     * so far is returned.
     */
    private fun getLibDirInApk(apkPath: String): MutableList<String> {
        val libDirInfo: MutableList<String> = ArrayList<String>()

        try {
            val apkFile = File(apkPath)
            val zipFile = ZipFile(apkFile)
            val entries = zipFile.entries()

            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val entryName = entry.name

                // 检查是否以 "lib/" 开头且以 ".so" 结尾
                if (entryName.startsWith("lib/") && entryName.endsWith(".so")) {
                    // 提取架构子目录（例如，arm64-v8a, armeabi-v7a）
                    val firstSlashIndex = entryName.indexOf("/")
                    val lastSlashIndex = entryName.lastIndexOf("/")

                    // Takes the text between the first and last slash, so
                    // "lib/arm64-v8a/libfoo.so" becomes "arm64-v8a". A deeper path keeps its inner
                    // slashes, so "lib/x86/sub/a.so" becomes "x86/sub".
                    val architecture = entryName.substring(firstSlashIndex + 1, lastSlashIndex)

                    // 如果该架构尚未添加到 libDirInfo 中，则添加进去
                    if (!libDirInfo.contains(architecture)) {
                        libDirInfo.add(architecture)
                    }
                }
            }
            zipFile.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return libDirInfo
    }

    fun isOOBE(activity: Context): Boolean {
        val deviceProvisioned = Settings.Global.getInt(
            activity.contentResolver, Settings.Global.DEVICE_PROVISIONED, 0
        )
        val isUserSetup = try {
            Settings.Secure.getInt(activity.contentResolver, Settings.Secure.USER_SETUP_COMPLETE, 0)
        } catch (e: Exception) {
            DMLog.e(TAG, "get user_setup_complete error: ${e.message}")
            0
        }
        // Both settings default to 0 when absent. The result is false only when the device is
        // provisioned and user setup is also complete; a failed Secure read counts as incomplete.
        return deviceProvisioned == 0 || isUserSetup == 0
    }

    /**
     * Calls enableAutoPowerOff first, even when coreIntent is null. It then asks the setup wizard
     * library for the next step's intent, built from coreIntent, and starts it for a result; a
     * launch failure is only logged.
     */
    fun gotoNextOOBE(coreIntent: Intent?, activity: Activity) {
        val app = activity.application
        enableAutoPowerOff(app)

        if (coreIntent != null) {
            val intent = WizardManagerHelper.getNextIntent(coreIntent, 1000)

            try {
                activity.startActivityForResult(intent, 10000)
            } catch (e: Exception) {
                DMLog.e(TAG, "Start next OOBE error: ${e.message}")
            }
        } else {
            DMLog.e(TAG, "OOBE intent is null")
        }
    }

    fun disableAutoPowerOff(app: Application) {
        try {
            // Writes "1" to the same persist property that enableAutoPowerOff sets to "2", so the
            // last call wins. A persist property survives reboot, and a rejected write is caught
            // and logged.
            SystemProperties.set("persist.sys.setup.shutdown", "1")
            DMLog.w(TAG, "Disable AutoPowerOff")
        } catch (e: Exception) {
            DMLog.e(TAG, "setSysProperty exception ${e.message}:${e.cause}")
        }

    }

    fun enableAutoPowerOff(app: Application) {
        try {
            SystemProperties.set("persist.sys.setup.shutdown", "2")
            DMLog.w(TAG, "Enable AutoPowerOff")
        } catch (e: Exception) {
            DMLog.e(TAG, "setSysProperty exception ${e.message}:${e.cause}")
        }
    }

    /**
     * Acts only for a system app on API 33 or later; otherwise nothing changes. Global auto-join
     * is turned off before the disconnect so the device does not rejoin on its own until
     * restoreAutoJoin runs. Any exception is logged and swallowed.
     */
    fun removeConnectedWifi(wifiMgr: WifiManager, ctx: Context) {
        try {
            if (isSystemAPK(ctx)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    wifiMgr.allowAutojoinGlobal(false)
                    DMLog.d(TAG, "allowAutojoinGlobal: False")
                    wifiMgr.disconnect()
                }
            } else {
                DMLog.d(TAG, "Not system App, Cannot disconnect WLAN: ${Build.BRAND}")
            }
        } catch (e: Exception) {
            DMLog.w(TAG, "Permission not granted to Mover, cannot remove WiFi")
        }
    }

    /**
     * Counterpart of removeConnectedWifi under the same system-app and API 33 conditions. It
     * re-enables auto-join but does not reconnect explicitly.
     */
    fun restoreAutoJoin(wifiMgr: WifiManager, ctx: Context) {
        try {
            if (isSystemAPK(ctx)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    wifiMgr.allowAutojoinGlobal(true)
                    DMLog.d(TAG, "allowAutojoinGlobal: True")
                }
            } else {
                DMLog.d(TAG, "Not system App, Cannot manipulate WLAN: ${Build.BRAND}")
            }
        } catch (e: Exception) {
            DMLog.w(TAG, "Permission not granted to Mover, do not need to restore WiFi")
        }
    }

    // 检查应用是否安装
    fun isPackageInstalled(context: Application, pkgName: String): Boolean {
        // Any installed package counts, enabled or not, unlike isMotoAppCenterInstalled.
        return try {
            context.packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    // 查询应用使用空间大小
    suspend fun getAppDataSize(context: Context, packageName: String): Long {
        // withContext suspends until the query finishes on the IO dispatcher, which keeps the
        // blocking call off the caller's thread.
        val stats = withContext(Dispatchers.IO) {
            getAppStorageStats(context, packageName)
        }
        return if (stats != null) {
            // For example, 12 MB of data that already includes 2 MB of cache gives 12 MB. Failure
            // returns 0, which looks the same as an empty app.
            stats.dataBytes// 返回应用的数据和缓存大小，字节为单位
        } else {
            DMLog.d(TAG, "Unable to obtain storage statistics information for WeChat")
            0
        }
    }

    /**
     * Queries only the default internal volume for the current user. A SecurityException, for
     * example when usage-stats access is missing, and any other failure are logged and mapped to
     * null.
     */
    private fun getAppStorageStats(context: Context, packageName: String): StorageStats? {
        val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
        return try {
            val uuid = StorageManager.UUID_DEFAULT
            val user = Process.myUserHandle()
            storageStatsManager.queryStatsForPackage(uuid, packageName, user)
        } catch (e: SecurityException) {
            val errorMessage = "Insufficient permissions to retrieve storage statistics: ${e.message}"
            DMLog.e(TAG, errorMessage)
            null
        } catch (e: Exception) {
            val errorMessage = "Error retrieving storage statistics: ${e.message}"
            DMLog.e(TAG, errorMessage)
            null
        }
    }

    /**
     * 判断是否由乐商店安装
     */

    fun isAppStoreVersion(ctx: Context): Boolean {
        return try {
            var isAppStoreTag = true
            // Below API 30 the install source is not queried, and the method returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val installSourceInfo = ctx.packageManager.getInstallSourceInfo(ctx.packageName)
                // A null installer becomes "Unknown", so it compares false against the store
                // package.
                val installingPackageName = installSourceInfo.installingPackageName ?: "Unknown" // 获取安装来源应用包名

                DMLog.d(TAG, "installingPackageName : $installingPackageName")
                isAppStoreTag = (installingPackageName == LE_STORE_PKG_NAME)
            }
            isAppStoreTag
        } catch (e: PackageManager.NameNotFoundException) {
            DMLog.w(TAG, "Get apk info error : ${e.message}")
            false
        }
    }

}
