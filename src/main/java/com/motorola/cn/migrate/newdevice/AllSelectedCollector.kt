/*
 * Watches the stream of reported entries and, once their count matches the number of selected
 * categories, gives the view model a new settings repository and starts observing settings
 * application through it.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.brcore.SysSettingsRepository
import com.motorola.cn.migrate.universal.room.CategorySelectStatePOJO
import com.motorola.cn.migrate.universal.room.UniSimplePOJO

import kotlinx.coroutines.flow.FlowCollector

class AllSelectedCollector(
    private val selected: List<CategorySelectStatePOJO>,
    private val viewModel: ReceivingDataViewModel
) : FlowCollector<List<UniSimplePOJO>> {

    /**
     * Only counts are compared. For example, with 3 selected categories, any emission of 3 entries
     * triggers this, and each such emission builds another repository.
     */
    override suspend fun emit(value: List<UniSimplePOJO>) {
        // Start watching settings application once every selected entry is reported
        if (value.size == selected.size) {
            viewModel.settingsRepo = SysSettingsRepository(viewModel.app)
            // The value is read back into a local so it can be passed on as non-null.
            val repository = viewModel.settingsRepo!!
            viewModel.observeSettingsApply(repository)
        }
    }
}
