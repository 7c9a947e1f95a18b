/*
 * Diff callback over oldList and newList, which the adapter sets before each diff; rows match by
 * category, so each category counts as one row.
 */
package com.motorola.cn.migrate.newdevice

import androidx.recyclerview.widget.DiffUtil
import com.motorola.cn.migrate.newdevice.model.ReceivingDataItem

class ReceivingDataDiffUtil : DiffUtil.Callback() {

    var oldList: ArrayList<ReceivingDataItem> = arrayListOf()
    var newList: ArrayList<ReceivingDataItem> = arrayListOf()

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].category == newList[newItemPosition].category
    }

    /**
     * Relies on ReceivingDataItem's equals; when it differs for the same category, the row is
     * rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
