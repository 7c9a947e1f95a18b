/*
 * Restores apps from a JSON list by asking an app store package to download each one through a
 * broadcast. restoreApp branches on SystemUtils.isMotoPRC(): the PRC path parses, filters and
 * requests installs, and the other path returns null. The result is a CableReportPOJO with the
 * APKS category, the number of apps requested and their summed sizes.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.CableReportPOJO
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory

class IosAppRepo(
    val app: Application
) {

    fun restoreApp(appList: String?): CableReportPOJO? {
        return if (SystemUtils.isMotoPRC()) {
            prcRestoreApp(appList)
        } else {
            rowRestoreApp(appList)
        }
    }

    // Non-PRC devices restore no apps
    private fun rowRestoreApp(appList: String?): CableReportPOJO? {
        return null
    }

    // get app list, sort out duplicate app, install app in LeStore APK
    fun prcRestoreApp(appList: String?): CableReportPOJO? {
        // Null or empty input yields no report and sends no broadcast.
        if (appList.isNullOrEmpty()) {
            return null
        }
        val gson = Gson()
        val listType = object : TypeToken<List<DownloadAppItem>>() {}.type
        // Gson throws on malformed JSON, and nothing here catches it.
        val downloadItems = gson.fromJson<List<DownloadAppItem>>(appList, listType)
        // Entries lacking a package name or version, or with a size of zero or less, are dropped.
        val validItems = downloadItems.filter {
            !it.packageName.isNullOrBlank() && !it.versionCode.isNullOrBlank() && it.size > 0
        }
        // The first entry per package name is kept, so each app is requested once; e.g. a(10),
        // a(20), b(5) become a(10), b(5).
        val uniqueItems = validItems.distinctBy { it.packageName }
        var estItemSize = 0L
        uniqueItems.forEach {
            DMLog.d(TAG, "LeStore install app :${it.packageName}, version-latest, ${it.size}")
            installApp("leapp://ptn/downinlm.do?&dlpn=${it.packageName}&dlvc=-1&dlsize=${it.size}")
            // For the example above the total is 15, giving a report of APKS, 2, 15.
            estItemSize += it.size
        }
        return CableReportPOJO(FileCategory.APKS.name, uniqueItems.size, estItemSize)
    }

    private fun installApp(downloadUri: String) {
        val componentName = ComponentName(LE_STORE_PACKAGE, LE_STORE_RECEIVER_NAME)
        val intent = Intent(DOWNLOAD_APP_ACTION)
        intent.putExtra(EXTRA_FROM, VALUE_FROM)
        intent.putExtra(EXTRA_URI_KEY, downloadUri)
        intent.component = componentName
        // The intent names its component explicitly, and only a receiver holding
        // DOWNLOAD_PERMISSION gets it.
        app.sendBroadcast(intent, DOWNLOAD_PERMISSION)
    }

    companion object {
        const val TAG = "IosAppRepo"
        const val LE_STORE_PACKAGE = "com.lenovo.leos.appstore"
        const val LE_STORE_RECEIVER_NAME = "$LE_STORE_PACKAGE.receiver.LauncherDownloadSycReceiver"
        const val DOWNLOAD_APP_ACTION = "com.zui.launcher.action.DOWNLOAD_APK"
        const val DOWNLOAD_PERMISSION = "com.zui.launcher.permission.REPORT_UITASK"
        const val VALUE_FROM = "MotoMover"
        const val EXTRA_FROM = "from"
        const val EXTRA_URI_KEY = "uri_key"
    }
}
