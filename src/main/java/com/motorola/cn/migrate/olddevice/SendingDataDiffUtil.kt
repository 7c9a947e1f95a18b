/*
 * Tells DiffUtil how two snapshots of sending rows relate. Rows with the same category count as
 * the same row, and they are rebound only when the two items are unequal. So a category whose
 * sentCount changes is updated in place rather than removed and re-added.
 */
package com.motorola.cn.migrate.olddevice

import androidx.recyclerview.widget.DiffUtil
import com.motorola.cn.migrate.olddevice.model.SendingDataItem

class SendingDataDiffUtil : DiffUtil.Callback() {
    var oldList = ArrayList<SendingDataItem>()
    var newList = ArrayList<SendingDataItem>()

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem.category == newItem.category
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem == newItem
    }
}
