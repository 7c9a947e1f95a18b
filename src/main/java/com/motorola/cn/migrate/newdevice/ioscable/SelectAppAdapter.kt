/*
 * Feeds a RecyclerView grid where the user picks which iOS apps to bring over. Position 0 is a
 * description row, position 1 is a "check all" row, and each later position is one app row.
 * Positions map straight onto dataList indexes, so slots 0 and 1 of dataList sit under the two
 * header rows. Both header and app rows write changed check states back into dataList as fresh
 * IosAppItem copies, re-bind the affected rows and call clickCallback so the owner can react. The
 * check-all row recomputes its state from the list on every bind, which is why item changes also
 * re-bind position 1.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.graphics.Outline
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.universal.databinding.AppSelectItemBinding
import com.motorola.cn.migrate.universal.databinding.CheckAllListItemBinding
import com.motorola.cn.migrate.universal.databinding.DescriptionTextViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The adapter is also a CoroutineScope on the main dispatcher, which app rows use to fill in their
 * views after binding.
 */
class SelectAppAdapter(
    private val dataList: ArrayList<IosAppItem>,
    private val clickCallback: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope by MainScope() {

    companion object {
        const val TAG = "AppSelectAdapter"
        const val TYPE_DESC = 0
        const val TYPE_CHECK_ALL = 1
        const val TYPE_NORMAL = 2
        /**
         * Icon size in dp; it is used only to derive the icon corner radius.
         */
        const val IMG_VIEW_SIZE = 52
    }

    /**
     * Appending leaves earlier positions unchanged, so only the inserted range and the header row
     * need notifying.
     */
    fun addData(list: List<IosAppItem>) {
        dataList.addAll(list)
        // The new rows are inserted at the end, and the "check all" row is re-bound.
        notifyItemRangeInserted(dataList.size - list.size, list.size)
        notifyItemChanged(1)
    }

    fun setSpanCount(layoutManager: GridLayoutManager) {
        // Header rows take 4 spans and app rows take 1, so in a 4-column grid each header fills a
        // whole line while apps sit four to a line.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    TYPE_DESC, TYPE_CHECK_ALL -> 4
                    else -> 1
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Each header type gets its own binding, and every other type falls through to an app row.
        return when (viewType) {
            TYPE_DESC -> {
                val s = DescriptionTextViewBinding.inflate(inflater, parent, false)
                DescVH(s)
            }
            TYPE_CHECK_ALL -> {
                val checkAllListItemBinding =
                    CheckAllListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CheckAllVH(checkAllListItemBinding)
            }
            else -> {
                getItemVH(parent)
            }
        }
    }

    private fun getItemVH(parent: ViewGroup): RecyclerView.ViewHolder {
        val appSelectItemBinding = AppSelectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CableAppItemVH(appSelectItemBinding.root, appSelectItemBinding)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DescVH -> {
                val str =
                    holder.itemView.context.getString(
                        R.string.cable_choose_app_desc,
                        if (Build.IS_PRC_PRODUCT) holder.itemView.context.getString(R.string.cable_le_store_name)
                        else holder.itemView.context.getString(R.string.cable_play_store_name)
                    )
                holder.onBind(str)
            }
            is CheckAllVH -> {
                // When app rows exist, slots 0 and 1 are ignored. With two or fewer entries the
                // whole list is checked, and an empty list yields true because all() over nothing
                // is true.
                val isAllChecked = if (dataList.size > 2) dataList.subList(2, dataList.size).all { it.isChecked }
                else dataList.all { it.isChecked }
                holder.onBind(isAllChecked)
            }
            is CableAppItemVH -> {
                val iPhoneApkItem: IosAppItem = dataList[position]
                holder.onBind(iPhoneApkItem)
            }

        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Sets every entry, header slots included, to newState. Each entry that actually changes is
     * copied and its row re-bound, and clickCallback runs once per changed entry, so it does not
     * run at all when nothing changes.
     */
    private fun updateCheckAll(newState: Boolean) {
        dataList.forEachIndexed { index, appItem ->
            if (appItem.isChecked != newState) {
                dataList[index] =
                    IosAppItem(appItem.title, appItem.iconRes, appItem.category, newState, appItem.iconUrl)
                clickCallback.invoke()
                notifyItemChanged(index)
            }
        }
    }

    inner class DescVH(private val itemBinding: DescriptionTextViewBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun onBind(@StringRes strResId: Int) {
            itemBinding.descText.text = itemBinding.root.context.getText(strResId)
        }

        fun onBind(desc: String) {
            itemBinding.descText.text = desc
        }
    }

    inner class CheckAllVH(private val itemBinding: CheckAllListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        fun onBind(isAllChecked: Boolean) {
            itemBinding.itemCheckBox.isChecked = isAllChecked
            // Listeners are replaced on each bind. By the time a checkbox click listener runs, the
            // box has already toggled itself, so its current state is the new one.
            itemBinding.itemCheckBox.setOnClickListener {
                //触发点击全选
                updateCheckAll(itemBinding.itemCheckBox.isChecked)
            }
            // A tap elsewhere on the row flips the box by hand and then applies the same update.
            itemBinding.dataSelectItem.setOnClickListener {
                val newState = !itemBinding.itemCheckBox.isChecked
                itemBinding.itemCheckBox.isChecked = newState
                updateCheckAll(newState)
            }

        }
    }

    inner class CableAppItemVH(itemView: View, val binding: AppSelectItemBinding) : RecyclerView.ViewHolder(itemView) {

        fun onBind(apkItem: IosAppItem) {
            binding.checkbox.isChecked = apkItem.isChecked
            binding.checkbox.setOnClickListener {
                updateListItem(apkItem, binding.checkbox.isChecked)

            }
            binding.root.setOnClickListener {
                val newState = !binding.checkbox.isChecked
                binding.checkbox.isChecked = newState
                updateListItem(apkItem, newState)
            }
            // This block runs on MainScope's main dispatcher, so the name and icon are filled in
            // on a later pass of the main thread, not inside this bind call.
            launch {
                binding.appName.setText(apkItem.title)
                // An empty iconUrl falls back to the bundled resource; otherwise Glide loads the
                // URL into the view.
                if (apkItem.iconUrl.isEmpty()) {
                    binding.appIcon.setImageResource(apkItem.iconRes)
                } else {
                    Glide.with(itemView)
                        .load(apkItem.iconUrl)
                        .into(binding.appIcon)
                }
                binding.appIcon.outlineProvider = outlineProvider
                binding.appIcon.clipToOutline = true
            }
        }

        val outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline?) {
                // The corner radius is a third of the 52dp icon size in pixels; at density 3 that
                // is 3 * 52 / 3 = 52 px.
                val radius = itemView.resources.displayMetrics.density * IMG_VIEW_SIZE / 3f
                outline?.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }

        /**
         * 点击checkBox和item的逻辑处理
         */
        private fun updateListItem(dataItem: IosAppItem, newState: Boolean) {
            // Matches by title, not position, so every entry sharing that title gets the new
            // state. Each match is copied, its row and the check-all row are re-bound, and
            // clickCallback runs once per match.
            dataList.forEachIndexed { index, appItem ->
                if (appItem.title == dataItem.title) {
                    dataList[index] = IosAppItem(appItem.title, appItem.iconRes, appItem.category, newState, appItem.iconUrl)
                    notifyItemChanged(index)
                    notifyItemChanged(1)
                    clickCallback.invoke()
                }
            }
        }
    }

    /**
     * Only the position decides the type, so positions 0 and 1 are headers whatever dataList holds
     * there.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_DESC
            1 -> TYPE_CHECK_ALL
            else -> TYPE_NORMAL
        }
    }
}
