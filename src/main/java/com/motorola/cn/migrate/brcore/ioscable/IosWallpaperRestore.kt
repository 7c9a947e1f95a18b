/*
 * Restores the iOS wallpaper, but only when SET_WALLPAPER is granted; otherwise it returns
 * emptyReport. On iOS 16 or later it tries the V16 restore first and falls back to the older
 * restore when nothing was restored. Earlier versions go straight to the older restore.
 */
package com.motorola.cn.migrate.brcore.ioscable

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.motorola.cn.appcable.extract.api.IosDeviceInfo
import com.motorola.cn.appcable.extract.api.IosVersion
import com.motorola.cn.migrate.brcore.ioscable.data.IosReportBean
import com.motorola.cn.migrate.brcore.ioscable.data.emptyReport
import com.motorola.cn.migrate.brcore.ioscable.wallpaper.WallpaperRestoreImpl
import com.motorola.cn.migrate.brcore.ioscable.wallpaper.WallpaperRestoreImplV16
import com.motorola.cn.migrate.universal.DMLog
import java.io.FileNotFoundException

class IosWallpaperRestore(private val app: Application, private val iosDeviceInfo: IosDeviceInfo) {

    @Throws(FileNotFoundException::class)
    fun restoreWallpaper(): IosReportBean {
        DMLog.i(TAG, "restoreWallpaper start to restore IOS wallpaper ---------------")
        if (!checkPermission()) {
            return emptyReport
        }

        if (iosDeviceInfo.iosVersion.isAboveOrEqual(IosVersion.IOS_16)) {
            // Try to restore ios 16 wallpaper
            val report = WallpaperRestoreImplV16(app).restoreWallpaperV16()
            // A zero count means the iOS 16 path found nothing to restore, so control falls
            // through to the older restore.
            if (report.count > 0) {
                return report
            }
        }

        return WallpaperRestoreImpl(app).restoreWallpaper()
    }

    private fun checkPermission(): Boolean {
        // Collects the permissions that are not granted so the warning can name them; an empty
        // list means all are granted.
        val missingPermissions = PERMISSION_LIST.filter { permission ->
            ContextCompat.checkSelfPermission(app, permission) != PackageManager.PERMISSION_GRANTED
        }
        val isAllGranted = missingPermissions.isEmpty()
        if (!isAllGranted) {
            DMLog.w(TAG, "checkPermission permission: $missingPermissions not granted")
        }
        return isAllGranted
    }

    companion object {
        private const val TAG = "IosWallpaperRestore"
        private val PERMISSION_LIST = arrayListOf(
            Manifest.permission.SET_WALLPAPER
        )
    }
}
