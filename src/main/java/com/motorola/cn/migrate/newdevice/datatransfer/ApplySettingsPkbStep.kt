/*
 * Runs the manager's restorePKBData as a single suspending step.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

internal class ApplySettingsPkbStep(private val mgr: DataApplyMgr) {
    suspend fun run() = mgr.restorePKBData()
}
