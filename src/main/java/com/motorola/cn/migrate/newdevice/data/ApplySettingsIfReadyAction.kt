/*
 * Wraps the manager's launcher-apply call as a suspend action.
 */
package com.motorola.cn.migrate.newdevice.data

class ApplySettingsIfReadyAction(private val mgr: DataApplyMgr) {
    suspend fun run() {
        mgr.applyLauncherIfReady()
    }
}
