/*
 * Converts the emitted settings categories into a settings progress update, counting each category
 * once.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.brcore.settings.SettingsCategoryPOJO
import com.motorola.cn.migrate.brcore.settings.SettingsSelectionPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsApplyCollector(
    private val viewModel: ReceivingDataViewModel,
    private val selectList: List<SettingsSelectionPOJO>
) : FlowCollector<List<SettingsCategoryPOJO>> {
    override suspend fun emit(value: List<SettingsCategoryPOJO>) {
        // Because of distinctBy, duplicate rows for one category count once, so 5 selected items
        // with 2 distinct categories report 3 of 5.
        val totalCount = value.distinctBy {
            it.category
        }.size
        viewModel.sendNewItemToUI(
            FileCategory.SETTINGS,
            (selectList.size - totalCount).coerceAtLeast(0),
            selectList.size
        )
    }
}
