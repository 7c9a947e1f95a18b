/*
 * Compares two SendingDataItem lists for SendingDataAdapter.submitData, which sets oldList and
 * newList before calling DiffUtil.calculateDiff. Rows count as the same item when their category
 * matches. They count as unchanged only when the items are equal, so a count change rebinds a row
 * instead of moving it.
 */
package com.motorola.cn.migrate.olddevice.sendingdata

import androidx.recyclerview.widget.DiffUtil
import com.motorola.cn.migrate.olddevice.model.SendingDataItem

class SendingDataDiffUtil : DiffUtil.Callback() {
    var oldList: ArrayList<SendingDataItem> = ArrayList()
    var newList: ArrayList<SendingDataItem> = ArrayList()


    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].category == newList[newItemPosition].category
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

}
