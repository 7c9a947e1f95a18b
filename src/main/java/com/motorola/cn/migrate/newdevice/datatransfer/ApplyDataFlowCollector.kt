/*
 * Collects emitted lists of UniSimplePOJO and asks the given DataApplyMgr to apply settings only
 * when an emitted list is empty.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.FlowCollector

private class ApplyDataFlowCollector(private val dataApplyMgr: DataApplyMgr) :
    FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        if (value.isEmpty()) {
            dataApplyMgr.applySettings()
        }
    }
}
