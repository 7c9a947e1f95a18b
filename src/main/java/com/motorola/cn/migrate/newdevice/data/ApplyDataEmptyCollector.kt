/*
 * Starts watching APK installation through the manager only when an emitted list is empty.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.FlowCollector

class ApplyDataEmptyCollector(private val mgr: DataApplyMgr) : FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        if (value.isEmpty()) {
            mgr.observeApkInstallation()
        }
    }
}
