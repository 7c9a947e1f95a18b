/*
 * Reports settings apply progress: for each emitted list it counts distinct categories, treats the
 * rest of the expected total as done, and writes that number to every given category row and to
 * the UI.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.brcore.settings.SettingsCategoryPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.CategoryCountPOJO
import com.motorola.cn.migrate.universal.room.CategoryTransferredPOJO

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsApplyCollector(
    private val categories: List<CategoryTransferredPOJO>,
    private val model: ReceivingDataViewModel,
    private val allSettings: Pair<Int, Int>,
) : FlowCollector<List<SettingsCategoryPOJO>> {
    override suspend fun emit(value: List<SettingsCategoryPOJO>) {
        // Several entries can share one category, so only distinct categories are subtracted; e.g.
        // total 10 with entries in 2 categories gives 8 done.
        val diffValue = value.distinctBy { it.category }

        categories.forEach {
            model.itemDao.updateTransferredCount(
                CategoryCountPOJO(
                    it.id,
                    allSettings.second,
                    (allSettings.second - diffValue.size).coerceAtLeast(0),
                ),
            )
        }
        model.sendNewItemToUI(
            FileCategory.SETTINGS,
            (allSettings.second - diffValue.size).coerceAtLeast(0),
            allSettings.second,
        )
    }
}
