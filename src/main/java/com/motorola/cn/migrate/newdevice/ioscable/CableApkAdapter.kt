/*
 * Shows a grid of apps to select, with a description row at position 0, a check-all row at
 * position 1 and one checkable tile for each later entry of dataList. A check change from a tile
 * or from the check-all row replaces the affected IosAppItem entries with copies that carry the
 * new state. It then notifies every position, so the check-all box is worked out again from the
 * app entries on each rebind. Row kinds depend only on position, so dataList must hold two leading
 * entries for the header rows. setSpanCount must be applied to the grid's layout manager so the
 * header rows take 4 spans.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.databinding.CableAppSelectLayoutBinding
import com.motorola.cn.migrate.universal.databinding.CheckAllListItemBinding
import com.motorola.cn.migrate.universal.databinding.DescriptionTextViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The adapter is its own coroutine scope on the main dispatcher, and tile binding launches into
 * it.
 */
class CableApkAdapter(private val dataList: ArrayList<IosAppItem>,private val clickCallback : ( ) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope by MainScope() {
    fun addData(list : List<IosAppItem>){
        dataList.addAll(list)
        // The inserted range starts at the old size: with 10 entries and 3 added, positions 10 to
        // 12 are inserted. refreshAll then rebinds every row so the check-all box also covers the
        // new apps.
        notifyItemRangeInserted(dataList.size - list.size, list.size)
        refreshAll()
    }

    fun setSpanCount(layoutManager : GridLayoutManager){
        // The lookup only reads positions through getItemViewType, so it works for any list size.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    TYPE_DESC,TYPE_CHECK_ALL -> 4
                    else -> 1
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TYPE_DESC -> DescVH(DescriptionTextViewBinding.inflate(LayoutInflater.from(parent.context),parent,false))
            TYPE_CHECK_ALL -> CheckAllVH(CheckAllListItemBinding.inflate(LayoutInflater.from(parent.context),parent,false))
            else -> getItemVH(parent)
        }
    }

    private fun getItemVH(parent: ViewGroup, ): RecyclerView.ViewHolder {
        val view = CableAppSelectLayoutBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return CableAppItemVH(view.root,view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is DescVH -> holder.onBind(holder.itemView.context.getString(R.string.cable_choose_app_desc,if(SystemUtils.isMotoPRC())holder.itemView.context.getString(R.string.cable_le_store_name) else holder.itemView.context.getString(R.string.cable_play_store_name)))
            is CheckAllVH -> {
                // The first two entries are the description and the check-all rows
                val isAllChecked = when(dataList.size){
                    in 0..2 -> dataList.all { it.isChecked }
                    else -> dataList.subList(2,dataList.size).all { it.isChecked }
                }
                // With more than two entries, only index 2 onward is tested: with 5 entries,
                // indices 2 to 4 are tested. With two or fewer, every entry is tested, and an
                // empty list gives true.
                holder.onBind(isAllChecked)
            }
            is CableAppItemVH -> {
                // Position indexes dataList directly because the header rows fill the same
                // positions in the list.
                val data = dataList[position]
                holder.onBind(data)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Each entry whose state differs, the two header entries included, is replaced by a copy with
     * the new state. Entries that already match stay as they are.
     */
    private fun updateCheckAll(checked: Boolean) {
        dataList.forEachIndexed { index, iosAppItem ->
            if(iosAppItem.isChecked != checked){
                dataList[index] = IosAppItem(iosAppItem.title,iosAppItem.iconRes,iosAppItem.category,checked,iosAppItem.iconUrl,iosAppItem.size,iosAppItem.versionCode,iosAppItem.packageName)
            }
        }
        refreshAll()
    }

    /**
     * The entry is passed as a payload, but no payload-aware bind is overridden. RecyclerView's
     * default therefore fully rebinds each position, which also sets the click listeners again.
     */
    private fun refreshAll() {
        dataList.forEachIndexed { index, _ ->
            notifyItemChanged(index,dataList[index])
        }
    }

    inner class CableAppItemVH(itemView: View,val binding:CableAppSelectLayoutBinding) : RecyclerView.ViewHolder(itemView){
        private val outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline?) {
                // The radius is density × 52 / 3 pixels, so at density 3.0 it is 52 px.
                val mRadius: Float = itemView.resources.displayMetrics.density * IMG_VIEW_SIZE / 3.0f
                outline?.setRoundRect(0, 0, view.width, view.height,mRadius)
            }
        }

        fun onBind(apkItem: IosAppItem) {
            binding.checkbox.isChecked = apkItem.isChecked
            // A click on the checkbox has already toggled it before this listener runs, so the new
            // state is read from the box.
            binding.checkbox.setOnClickListener {
                updateListItem(apkItem,binding.checkbox.isChecked)
            }
            // A tap on the row does not toggle the box, so it is flipped here and the flipped
            // state is reported.
            binding.root.setOnClickListener {
                val isChecked = !binding.checkbox.isChecked
                binding.checkbox.isChecked = isChecked
                updateListItem(apkItem,isChecked)
            }
            // This block is dispatched to the adapter's main scope and is not run inline with the
            // bind.
            launch {
                binding.appName.text = apkItem.title
                if(apkItem.iconUrl.isEmpty()){
                    binding.appIcon.setImageResource(apkItem.iconRes)
                }else{
                    Glide.with(itemView).load(apkItem.iconUrl).into(binding.appIcon)
                }
                binding.appIcon.outlineProvider = outlineProvider
                binding.appIcon.clipToOutline = true
                binding.downloadMask.outlineProvider = outlineProvider
                binding.downloadMask.clipToOutline = true
            }
        }

        /**
         * Entries are matched by packageName, so every entry that shares the package gets the new
         * state. All rows are then rebound so the check-all box follows.
         */
        private fun updateListItem(dataItem: IosAppItem,isChecked :Boolean) {
            dataList.forEachIndexed { index, iosAppItem ->
                if(iosAppItem.packageName == dataItem.packageName){
                    dataList[index] = IosAppItem(iosAppItem.title,iosAppItem.iconRes,iosAppItem.category,isChecked,iosAppItem.iconUrl,iosAppItem.size,iosAppItem.versionCode,iosAppItem.packageName)
                }
            }
            refreshAll()
        }
    }

    inner class DescVH(private val itemBinding : DescriptionTextViewBinding) : RecyclerView.ViewHolder(itemBinding.root){
        fun onBind(strResId : Int){
            itemBinding.descText.text = itemBinding.root.context.getText(strResId)
        }


        /**
         * The adapter binds through this String overload, with the store name chosen by
         * SystemUtils.isMotoPRC.
         */
        fun onBind(desc : String) {
            itemBinding.descText.text = desc
        }
    }

    inner class CheckAllVH(private val itemBinding : CheckAllListItemBinding) : RecyclerView.ViewHolder(itemBinding.root){

        fun onBind(isAllChecked : Boolean){
            itemBinding.itemCheckBox.isChecked = isAllChecked
            // Clicking the box toggles it before this listener runs, while tapping the row flips
            // the box by hand. Both paths push the box's new state to every entry.
            itemBinding.itemCheckBox.setOnClickListener {
                updateCheckAll(itemBinding.itemCheckBox.isChecked)
            }
            itemBinding.dataSelectItem.setOnClickListener {
                itemBinding.itemCheckBox.isChecked = !itemBinding.itemCheckBox.isChecked
                updateCheckAll(itemBinding.itemCheckBox.isChecked)
            }
        }
    }

    /**
     * The type comes from position alone, never from the entry's content.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position){
            0 -> TYPE_DESC
            1 -> TYPE_CHECK_ALL
            else -> TYPE_NORMAL
        }
    }

    companion object{
        /**
         * This is a dp size, scaled by display density for the icon corner radius.
         */
        const val IMG_VIEW_SIZE = 52
        const val TAG = "AppSelectAdapter"
        const val TYPE_DESC  = 0
        const val TYPE_CHECK_ALL = 1
        const val TYPE_NORMAL = 2
    }
}
