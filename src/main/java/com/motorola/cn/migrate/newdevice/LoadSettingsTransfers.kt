/*
 * Streams transfer progress for the settings category into SettingsTransferCollector, but only
 * when at least one settings item is selected; with none selected it returns at once.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.models.FileCategory

internal suspend fun loadSettingsTransfers(viewModel: ReceivingDataViewModel) {
    // The selected list is handed to the collector, and collect suspends this function for as long
    // as the transferred flow keeps emitting.
    viewModel.itemDao.querySelectedByCategory(FileCategory.SETTINGS.name, true).takeIf { it.isNotEmpty() }?.let { settingsSelectList ->
        viewModel.itemDao.observeTransferredByCategory(FileCategory.SETTINGS.name)
            .collect(
                SettingsTransferCollector(settingsSelectList, viewModel)
            )
    }
}
