/*
 * Binds a list of selectable data types to rows that each show a checkbox, an icon, a title and an
 * optional summary, alongside description and check-all rows whose holders come from
 * HeaderListAdapter. Toggling a row replaces the matching list entries with new items that carry
 * the new state, rebinds them and position 1, and invokes the click callback. The check-all state
 * is not stored; it is recomputed from the list each time that row is bound.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.IosDataSelectItemBinding
import com.motorola.cn.migrate.universal.models.FileCategory

class SelectDataAdapter(
    private val dataList: ArrayList<IosDataTypeItem>,
    private val headerResId: Int,
    private val clickCallback: () -> Unit
) : HeaderListAdapter(dataList, clickCallback) {

    inner class CableDataItemVH(private val itemBinding: IosDataSelectItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * Listeners are reassigned on every bind because a recycled holder is reused for a
         * different item.
         */
        fun onBind(dataItem: IosDataTypeItem) {
            itemBinding.itemTitle.text = dataItem.title
            itemBinding.itemIcon.setImageResource(dataItem.iconRes)
            itemBinding.itemCheckBox.isChecked = dataItem.isChecked
            itemBinding.itemCheckBox.setOnClickListener {
                // The checkbox has already toggled itself by the time its click listener runs, so
                // isChecked here is the new state.
                updateListItem(dataItem, itemBinding.itemCheckBox.isChecked)
            }

            // A tap elsewhere on the row must toggle the checkbox by hand, because only the
            // checkbox toggles on its own.
            itemBinding.dataSelectItem.setOnClickListener {
                val oldValue = itemBinding.itemCheckBox.isChecked
                itemBinding.itemCheckBox.isChecked = !oldValue
                updateListItem(dataItem, !oldValue)
            }

            when (val category = dataItem.category) {
                FileCategory.SETTINGS -> {
                    itemBinding.summary.visibility = View.VISIBLE
                    itemBinding.summary.text =
                        itemView.context.getString(R.string.settings_summary)
                }
                FileCategory.IOS_WALLPAPER -> {
                    itemBinding.summary.visibility = View.VISIBLE
                    itemBinding.summary.text =
                        itemView.context.getString(R.string.wall_paper_summary)
                }
                else -> {
                    // GONE is set explicitly so that a recycled row does not keep a summary from
                    // an earlier settings or wallpaper item.
                    itemBinding.summary.visibility = View.GONE
                }
            }
        }

    }

    override fun getItemVH(parent: ViewGroup): RecyclerView.ViewHolder {
        val vhBinding =
            IosDataSelectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CableDataItemVH(vhBinding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DescVH -> {
                holder.onBind(headerResId)
            }
            is CheckAllVH -> {
                val size = dataList.size
                // Only entries from index 2 onward decide the check-all state. For example, with 5
                // entries only indices 2 to 4 are tested, while with 2 or fewer entries the whole
                // list is tested.
                val subList = if (size <= 2) {
                    dataList
                } else {
                    dataList.subList(2, dataList.size)
                }

                val isCheckAll = subList.all {
                    it.isChecked
                }

                holder.onBind(isCheckAll)
            }
            is CableDataItemVH -> {
                val dataItem = dataList[position]
                holder.onBind(dataItem)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun updateListItem(
        dataItem: IosDataTypeItem,
        newState: Boolean,
    ) {
        // Every entry with the same category is replaced. Each match notifies its own row and
        // position 1 and invokes the callback once, so two matches mean two callbacks.
        dataList.forEachIndexed { index, iosDataTypeItem ->
            if (iosDataTypeItem.category == dataItem.category) {
                dataList[index] = IosDataTypeItem(
                    iosDataTypeItem.title,
                    iosDataTypeItem.iconRes,
                    iosDataTypeItem.category,
                    newState
                )
                notifyItemChanged(index)
                notifyItemChanged(1)
                clickCallback.invoke()
            }
        }
    }

}
