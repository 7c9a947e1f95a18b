/*
 * Suspending block, run with a coroutine scope, that asks DataApplyMgr to apply wallpaper 2 when
 * it is ready.
 */
package com.motorola.cn.migrate.newdevice.data

import kotlinx.coroutines.CoroutineScope

private class ApplySettingsWallpaperTwo(
    private val mgr: DataApplyMgr
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(t: CoroutineScope) {
        mgr.applyWallpaperIfReady(2)
    }
}
