/*
 * Tells DiffUtil how two snapshots of selection rows compare. Rows are the same row when their
 * categories match, and unchanged when the items are equal. The adapter assigns oldList and
 * newList before each diff.
 */
package com.motorola.cn.migrate.olddevice

import androidx.recyclerview.widget.DiffUtil
import com.motorola.cn.migrate.olddevice.model.DataSelectItem

class DataSelectDiffCallback : DiffUtil.Callback() {
    var oldList: ArrayList<DataSelectItem> = ArrayList()
    var newList: ArrayList<DataSelectItem> = ArrayList()

    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList.get(oldItemPosition)
        val newItem = newList.get(newItemPosition)

        // Category is the row identity, so a list should hold each category at most once.
        return oldItem.category == newItem.category
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList.get(oldItemPosition)
        val newItem = newList.get(newItemPosition)

        // Any difference that equals detects makes DiffUtil rebind the row.
        return oldItem == newItem
    }
}
