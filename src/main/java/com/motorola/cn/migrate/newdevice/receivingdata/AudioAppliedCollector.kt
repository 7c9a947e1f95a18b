/*
 * Forwards each emitted list of applied rows to the view model as AUDIO progress.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategorySelectStatePOJO
import com.motorola.cn.migrate.universal.room.IsAppliedPOJO
import kotlinx.coroutines.flow.FlowCollector

class AudioAppliedCollector(
    private val model: ReceivingDataViewModel,
    private val selected: List<CategorySelectStatePOJO>
) : FlowCollector<List<IsAppliedPOJO>> {
    /**
     * The total is the number of selected audio rows captured at construction, and it does not
     * change as emissions arrive.
     */
    override suspend fun emit(value: List<IsAppliedPOJO>) = model.sendNewItemToUI(
        FileCategory.AUDIO,
        value.size,
        selected.size
    )
}
