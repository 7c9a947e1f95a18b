/*
 * Creates a call-log repository and starts call-log observation when the collected list holds
 * exactly three entries.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.CallLogsRepository
import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.FlowCollector

class CallLogsCollector(private val viewModel: ReceivingDataViewModel) :
    FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        // Only size 3 triggers this. A repeated size-3 emission replaces callLogsRepo and observes
        // again.
        if ((value.size == 3)) {
            viewModel.callLogsRepo = CallLogsRepository(viewModel.app)
            viewModel.observeCallLogs()
        }
    }
}
