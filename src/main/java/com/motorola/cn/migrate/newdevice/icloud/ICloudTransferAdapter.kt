/*
 * A RecyclerView adapter that shows iCloud transfer progress as a list of rows. Position 0 always
 * shows a fixed summary string, and every later position binds the ICloudTransferItem at the same
 * index in dataList. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * binding, and onBindViewHolder tells the two holders apart by type.
 */
package com.motorola.cn.migrate.newdevice.icloud

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.IcloudDataTransferItemBinding
import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferItem
import com.motorola.cn.migrate.universal.databinding.DescriptionTextViewBinding

/**
 * The row count equals dataList.size, so dataList[0] is never displayed; an empty list shows no
 * rows, not even the summary.
 */
class ICloudTransferAdapter(private val dataList: ArrayList<ICloudTransferItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_DESC = 0
        const val TYPE_NORMAL = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than TYPE_DESC gets a transfer item holder.
        return if (viewType == TYPE_DESC) {
            var viewBinding = DescriptionTextViewBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
            DescVH(viewBinding)
        } else {
            var viewBinding = IcloudDataTransferItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
            ICloudTransferVH(viewBinding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class, not the position, decides the binding; position 0 always gets a
        // DescVH.
        if (holder is DescVH) {
            holder.onBind(R.string.icloud_transfer_data_summary)
        } else {
            (holder as ICloudTransferVH).onBind(dataList[position])
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            (position == 0) -> TYPE_DESC
            else -> TYPE_NORMAL
        }
    }

    inner class ICloudTransferVH(private val itemBinding: IcloudDataTransferItemBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {
        fun onBind(iCloudTransferItem: ICloudTransferItem) {
            itemBinding.apply {
                itemTitle.setText(iCloudTransferItem.title)
                itemIcon.setImageResource(iCloudTransferItem.iconRes)
                summary.setText(iCloudTransferItem.transferCount)
                // Exactly one of the two status views is visible, so a recycled row cannot keep
                // the state of its previous item.
                if (iCloudTransferItem.isComplete) {
                    icloudTransferComplete.visibility = View.VISIBLE
                    icloudTransferInProgress.visibility = View.GONE
                } else {
                    icloudTransferComplete.visibility = View.GONE
                    icloudTransferInProgress.visibility = View.VISIBLE
                }
            }
        }
    }

    inner class DescVH (private val itemBinding: DescriptionTextViewBinding) :
            RecyclerView.ViewHolder(itemBinding.root){
        fun onBind(@StringRes strResId: Int){
            // getText keeps any styling in the string resource.
            itemBinding.descText.text = itemBinding.root.context.getText(strResId)
        }
    }
}
