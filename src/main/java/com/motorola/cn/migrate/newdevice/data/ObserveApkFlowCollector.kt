/*
 * Watches the list of APKs not yet handled and logs its size on every emission; once the list is
 * empty, it unregisters the install broadcast receiver and starts applying settings.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.room.IsAppliedPOJO
import kotlinx.coroutines.flow.FlowCollector

private class ObserveApkFlowCollector(private val mgr: DataApplyMgr) :
    FlowCollector<List<IsAppliedPOJO>> {
    override suspend fun emit(list: List<IsAppliedPOJO>) {
        DMLog.d("DataApplyMgr", "Apk not handled : ${list.size}")
        if (list.isEmpty()) {
            // 应用设置之前 必须确保所有APK已经安装完成 安装APK时用的BroadcastReceiver就没用了 取消注册 释放资源
            mgr.baseApkRepo.unregisterApkInstallBroadcast()
            // 应用所有的设置
            mgr.applySettingsIfReady()
        }
    }
}
