/*
 * Tells DiffUtil how to compare two ReceivingDataItem lists. Two rows count as the same row when
 * their categories match, and a row is unchanged only when ReceivingDataItem's equals holds. The
 * adapter assigns both lists before each calculation.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import androidx.recyclerview.widget.DiffUtil

class ReceivingDataDiffUtil : DiffUtil.Callback() {
    var oldList: ArrayList<ReceivingDataItem> = ArrayList()
    var newList: ArrayList<ReceivingDataItem> = ArrayList()

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // A category whose counts change gives a change on the same row, not a removal plus an
        // insertion, so the row updates in place.
        return oldItem.category == newItem.category
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem == newItem
    }
}
