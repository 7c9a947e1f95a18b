/*
 * Throttles SMS apply progress: each emitted list bumps a shared counter, and only every fifth
 * emission, or one whose size equals the expected SMS list, writes counts to category rows and the
 * UI.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.proto.CommAppliedPOJO
import com.motorola.cn.devicemigration.brcommon.proto.CommSimplePOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class SmsCollector(
    private val delta: Ref.IntRef,
    private val smsList: List<CommSimplePOJO>,
    private val categories: List<CategoryTransferredPOJO>,
    private val model: ReceivingDataViewModel,
) : FlowCollector<List<CommAppliedPOJO>> {
    override suspend fun emit(value: List<CommAppliedPOJO>) {
        delta.element++
        if (delta.element != 5 && value.size != smsList.size) {
            return
        }

        categories.forEach {
            model.itemDao.updateTransferredCount(
                CategoryCountPOJO(it.id, smsList.size, value.size),
            )
        }
        model.sendNewItemToUI(FileCategory.SMS, value.size, smsList.size)

        // Reset after every write, including a size match, so the next write waits for five more
        // emissions.
        delta.element = 0
    }
}
