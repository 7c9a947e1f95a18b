/*
 * Tells DiffUtil how two snapshots of settings selections relate. Entries with the same id count
 * as one row, and they are rebound only when the two entries are unequal. SysSettingsSelectAdapter
 * assigns oldList and newList before each calculateDiff call.
 */
package com.motorola.cn.migrate.olddevice

import androidx.recyclerview.widget.DiffUtil
import com.motorola.cn.migrate.brcore.settings.SettingsSelectionPOJO

class SettingsDetailDiffCallback : DiffUtil.Callback() {
    var oldList = ArrayList<SettingsSelectionPOJO>()
    var newList = ArrayList<SettingsSelectionPOJO>()

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem == newItem
    }
}
