/*
 * Applies the saved wallpaper in two calls, first to the home screen target and then to the lock
 * screen.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.app.WallpaperManager

internal class ApplySettingsWallpaperStep(private val mgr: DataApplyMgr) {
    suspend fun run() {
        mgr.applyWallpaper(WallpaperManager.FLAG_SYSTEM)
        mgr.applyWallpaper(WallpaperManager.FLAG_LOCK)
    }
}
