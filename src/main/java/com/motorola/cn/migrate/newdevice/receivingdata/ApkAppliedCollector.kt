/*
 * Forwards each emitted list of applied rows to the view model as APKS progress.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategorySelectStatePOJO
import com.motorola.cn.migrate.universal.room.IsAppliedPOJO
import kotlinx.coroutines.flow.FlowCollector

class ApkAppliedCollector(
    private val model: ReceivingDataViewModel,
    private val selected: List<CategorySelectStatePOJO>,
    private val selectedData: List<CategorySelectStatePOJO>
) : FlowCollector<List<IsAppliedPOJO>> {
    /**
     * The applied count is the list size, and the total is the APK selections plus the data
     * selections, both fixed at construction: 3 applied with 4 and 2 selected reports 3 of 6.
     */
    override suspend fun emit(value: List<IsAppliedPOJO>) = model.sendNewItemToUI(
        FileCategory.APKS,
        value.size,
        selected.size + selectedData.size
    )
}
