/*
 * Tells DiffUtil how two lists of data-select rows relate. The caller must assign oldList and
 * newList before the diff is calculated. Rows are matched by category, and matched rows count as
 * unchanged only when they are equal.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import androidx.recyclerview.widget.DiffUtil
import com.motorola.cn.migrate.olddevice.model.DataSelectItem

class DataSelectDiffCallback : DiffUtil.Callback() {
  var oldList = ArrayList<DataSelectItem>()
  var newList = ArrayList<DataSelectItem>()

  override fun getOldListSize(): Int {
    return oldList.size
  }

  override fun getNewListSize(): Int {
    return newList.size
  }

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    val oldItem = oldList[oldItemPosition]
    val newItem = newList[newItemPosition]

    // Two rows with the same category are treated as the same row, which may be moved or updated.
    return oldItem.category == newItem.category
  }

  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    val old = oldList[oldItemPosition]
    val new = newList[newItemPosition]

    // What counts as changed depends entirely on DataSelectItem's equals.
    return old == new
  }
}
