/*
 * Lists system settings categories as checkable rows and reports selection changes. submitData
 * diffs the incoming list against the shown one with SettingsDetailDiffCallback and then copies it
 * in, while refreshAll asks every row to rebind. Tapping a row flips both its checkbox and the
 * item's isSelected in place. It then hands the whole adapter list to the callback set through
 * setOnItemClickListener, so the listener sees the live list with the change already applied.
 */
package com.motorola.cn.migrate.olddevice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.brcore.settings.SettingsCategory
import com.motorola.cn.migrate.brcore.settings.SettingsSelectionPOJO
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.SysSettingsSelectItemBinding

class SysSettingsSelectAdapter : RecyclerView.Adapter<SysSettingsSelectAdapter.SysSettingsVH>() {
    companion object {
        const val TAG = "SysSettings"
    }

    private var dataList = ArrayList<SettingsSelectionPOJO>()
    private val diffCallback = SettingsDetailDiffCallback()
    /**
     * Null until setOnItemClickListener is called. Taps before that still toggle the selection but
     * notify no one.
     */
    private var itemClickCallback: ((showList: ArrayList<SettingsSelectionPOJO>) -> Unit)? = null
    private val categoryNameMap = hashMapOf(
        SettingsCategory.LAUNCHER.name to R.string.settings_launcher,
        SettingsCategory.RINGTONE.name to R.string.settings_ringtone,
        SettingsCategory.VOLUME.name to R.string.settings_volume,
        SettingsCategory.HOME_WALLPAPER.name to R.string.settings_desktop_wallpaper,
        SettingsCategory.LOCK_WALLPAPER.name to R.string.settings_lockscreen_wallpaper,
        SettingsCategory.FONT_SIZE.name to R.string.settings_font_scale,
        SettingsCategory.DISPLAY_SIZE.name to R.string.settings_display_size,
        SettingsCategory.WIFI_INFO.name to R.string.settings_wlan,
    )

    private val categoryIconMap = hashMapOf(
        SettingsCategory.LAUNCHER.name to R.drawable.ic_launcher_app,
        SettingsCategory.RINGTONE.name to R.drawable.ic_icon_ring,
        SettingsCategory.VOLUME.name to R.drawable.ic_icon_volume,
        SettingsCategory.HOME_WALLPAPER.name to R.drawable.ic_icon_wallpaper_home,
        SettingsCategory.LOCK_WALLPAPER.name to R.drawable.ic_icon_wallpaper_lock,
        SettingsCategory.FONT_SIZE.name to R.drawable.ic_icon_font,
        SettingsCategory.DISPLAY_SIZE.name to R.drawable.ic_icon_display,
        SettingsCategory.WIFI_INFO.name to R.drawable.ic_icon_wlan,
    )

    /**
     * Diffs before clearing dataList, because the callback's oldList is this same list object. The
     * new items are then copied in, not kept by reference.
     */
    fun submitData(newData: ArrayList<SettingsSelectionPOJO>){
        diffCallback.oldList = dataList
        diffCallback.newList = newData
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this)
        dataList.clear()
        dataList.addAll(newData)
    }

    // Rebinds every item, passing the item itself as the change payload
    fun refreshAll(){
        // No payload-aware onBindViewHolder is overridden, so each row still goes through a full
        // bind.
        dataList.forEachIndexed { index, any -> notifyItemChanged(index, any) }
    }

    inner class SysSettingsVH(itemView: View, private val binding: SysSettingsSelectItemBinding): RecyclerView.ViewHolder(itemView){
        fun bind(item: SettingsSelectionPOJO) {
            binding.checkbox.isChecked = item.isSelected
            // The name and icon lookups use item.category as the key. Anything absent from the
            // maps shows category_unknown and ic_placeholder.
            binding.title.text = itemView.context.getString(categoryNameMap[item.category] ?: R.string.category_unknown)
            binding.icon.setImageResource(categoryIconMap[item.category] ?: R.drawable.ic_placeholder)

            // The listener is set again on every bind, so it captures the item currently bound to
            // this holder.
            binding.root.setOnClickListener {
                binding.checkbox.isChecked = !binding.checkbox.isChecked
                // The item object inside dataList is changed in place, so the list passed below
                // already holds the new state.
                item.isSelected = !item.isSelected
                itemClickCallback?.invoke(dataList)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SysSettingsVH {
        val binding = SysSettingsSelectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SysSettingsVH(binding.root, binding)
    }

    override fun onBindViewHolder(holder: SysSettingsVH, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Only one callback is kept, and a later call replaces the earlier one.
     */
    fun setOnItemClickListener(callback: (showList: ArrayList<SettingsSelectionPOJO>) -> Unit){
        this.itemClickCallback = callback
    }
}
