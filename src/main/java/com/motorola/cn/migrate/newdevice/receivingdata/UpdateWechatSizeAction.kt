/*
 * Updates the WeChat entries in the view model's sending list with the stored app data size as
 * readable text, then publishes the list again.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.models.FileCategory

class UpdateWechatSizeAction(private val viewModel: ReceivingDataViewModel) {
    suspend operator fun invoke() {
        // A null size from the DAO is shown as zero.
        val size = viewModel.itemDao.queryAppDataSize() ?: 0L
        val sizeText = CommonUtils.sizeToReadableText(size)
        val list = viewModel._sendingList
        for (index in list.indices) {
            val data = list[index]
            if (data.category == FileCategory.ETC_WECHAT) {
                // Each ETC_WECHAT entry is replaced by a new item that keeps its category and
                // counts, and every matching entry is updated, not only the first.
                list[index] = ReceivingDataItem(data.category, data.sentCount, data.totalCount, true, sizeText)
            }
        }
        viewModel.sendingListData.value = list
    }
}
