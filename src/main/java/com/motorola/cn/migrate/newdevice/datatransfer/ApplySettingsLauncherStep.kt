/*
 * Runs the manager's launcher apply as a single suspending step.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

internal class ApplySettingsLauncherStep(private val mgr: DataApplyMgr) {
    suspend fun run() = mgr.applyLauncherIfReady()
}
