/*
 * Abstract RecyclerView adapter whose first two rows are fixed: a description text row and a
 * check-all row, with every later position given a view holder built by the subclass. The
 * check-all row pushes one checked state into the shared dataList, replacing each entry that
 * differs and calling clickCallback for it. Binding is left to subclasses, which must call the
 * onBind methods of DescVH and CheckAllVH themselves.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.universal.databinding.CheckAllListItemBinding
import com.motorola.cn.migrate.universal.databinding.DescriptionTextViewBinding

abstract class HeaderListAdapter(
    private val dataList: ArrayList<IosDataTypeItem>,
    private val clickCallback: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any view type other than TYPE_DESC and TYPE_CHECK_ALL falls through to getItemVH.
            TYPE_DESC -> DescVH(
                DescriptionTextViewBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            TYPE_CHECK_ALL -> CheckAllVH(
                CheckAllListItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            else -> getItemVH(parent)
        }
    }

    abstract fun getItemVH(parent: ViewGroup): RecyclerView.ViewHolder

    override fun getItemViewType(position: Int): Int {
        // The type depends only on position, so data rows always begin at adapter position 2.
        return when (position) {
            0 -> TYPE_DESC
            1 -> TYPE_CHECK_ALL
            else -> TYPE_NORMAL
        }
    }


    inner class DescVH(
        private val itemBinding: DescriptionTextViewBinding
    ) : RecyclerView.ViewHolder(itemBinding.root) {
        fun onBind(@StringRes strResId: Int) {
            itemBinding.descText.text = itemBinding.root.context.getText(strResId)
        }
    }

    inner class CheckAllVH(
        private val itemBinding: CheckAllListItemBinding
    ) : RecyclerView.ViewHolder(itemBinding.root) {
        fun onBind(isAllChecked: Boolean) {
            itemBinding.itemCheckBox.isChecked = isAllChecked
            // A click on the checkbox itself has already toggled it, so its current state is
            // passed on unchanged.
            itemBinding.itemCheckBox.setOnClickListener {
                updateCheckAll(itemBinding.itemCheckBox.isChecked)
            }
            // A click elsewhere on the row does not toggle the checkbox, so it is flipped by hand
            // before being propagated.
            itemBinding.dataSelectItem.setOnClickListener {
                val isChecked = !itemBinding.itemCheckBox.isChecked
                itemBinding.itemCheckBox.isChecked = isChecked
                updateCheckAll(isChecked)
            }
        }

    }

    private fun updateCheckAll(newState: Boolean) {
        // Only entries whose state differs are replaced, each with a new item copying title, icon
        // and category; e.g. three items with one unchecked and newState true give one replacement
        // and one callback, while a list already in that state gives none.
        dataList.forEachIndexed { index, item ->
            if (item.isChecked != newState) {
                val newItem = IosDataTypeItem(
                    item.title, item.iconRes, item.category, newState
                )
                dataList[index] = newItem
                clickCallback()
                notifyItemChanged(index)
            }
        }
    }

    companion object {
        const val TYPE_DESC = 0
        const val TYPE_CHECK_ALL = 1
        const val TYPE_NORMAL = 2
    }
}
