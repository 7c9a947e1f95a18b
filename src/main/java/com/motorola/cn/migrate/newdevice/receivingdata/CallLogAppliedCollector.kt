/*
 * Takes progress reports on call logs being applied and passes them to the database and the UI in
 * batches. emit counts its calls in delta, which the caller owns. It writes only on every fifth
 * call, or when the applied list covers every call log.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.proto.CommAppliedPOJO
import com.motorola.cn.devicemigration.brcommon.proto.CommSimplePOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class CallLogAppliedCollector(
    private val delta: Ref.IntRef,
    private val callLogList: List<CommSimplePOJO>,
    private val list: List<CategoryTransferredPOJO>,
    private val model: ReceivingDataViewModel
) : FlowCollector<List<CommAppliedPOJO>> {
    override suspend fun emit(value: List<CommAppliedPOJO>) {
        //提高UI效率，所以应用五次或者全部应用完在发消息
        delta.element++
        if (delta.element != 5 && value.size != callLogList.size) {
            return
        }
        // Every transferred row gets the same total and applied count, keyed by its own id.
        list.forEach { allItem: CategoryTransferredPOJO ->
            model.itemDao.updateTransferredCount(
                CategoryCountPOJO(
                    allItem.id,
                    callLogList.size,
                    value.size
                )
            )
        }
        // The applied count is sent first, then the total.
        model.sendNewItemToUI(FileCategory.CALL_LOG, value.size, callLogList.size)
        // Resetting after a flush restarts the batch of five.
        delta.element = 0
    }
}
