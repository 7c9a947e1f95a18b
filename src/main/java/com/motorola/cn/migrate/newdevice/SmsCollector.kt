/*
 * Creates an SMS repository and starts SMS observation when the collected list holds exactly three
 * entries.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.SmsRepository
import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.FlowCollector

class SmsCollector(private val viewModel: ReceivingDataViewModel) :
    FlowCollector<List<UniSimplePOJO>> {
    override suspend fun emit(value: List<UniSimplePOJO>) {
        // Only size 3 triggers this. A repeated size-3 emission replaces smsRepo and calls
        // observeSMS again.
        if ((value.size == 3)) {
            viewModel.smsRepo = SmsRepository(viewModel.app)
            viewModel.observeSMS()
        }
    }
}
