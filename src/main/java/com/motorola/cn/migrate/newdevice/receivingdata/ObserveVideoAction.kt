/*
 * Queries the selected video rows once, then collects applied video rows and reports each emission
 * against that fixed selection count.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

class ObserveVideoAction(private val viewModel: ReceivingDataViewModel) {
    suspend operator fun invoke() {
        val selected = viewModel.itemDao
                .querySelectedByCategory(FileCategory.VIDEO.name, true)
        // The selection query must come first because VideoCollector needs it as the total.
        val pojos = viewModel.itemDao
                .observeAppliedByCategory(FileCategory.VIDEO.name)
        pojos.collect(VideoCollector(viewModel, selected))
    }
}
