/*
 * Shows one row per data category being sent, with a localized name, an icon, a "sent of total"
 * count and a progress bar. Callers push a whole new list through submitData. It diffs that list
 * against the current rows with SendingDataDiffUtil, dispatches the resulting insert, remove, move
 * and change notifications, and then copies the new items into the adapter's own list.
 * CategoryViewHolder fills each row from the item at its position, looking up the text and icon by
 * the category's enum name.
 */
package com.motorola.cn.migrate.olddevice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.olddevice.model.SendingDataItem
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.ItemReceivingDataBinding
import com.motorola.cn.migrate.universal.models.FileCategory

class SendingDataAdapter : RecyclerView.Adapter<SendingDataAdapter.CategoryViewHolder>() {
    companion object {
        const val TAG = "SendingDataAdapter"
    }

    private var contentList = ArrayList<SendingDataItem>()
    private val diffCallback = SendingDataDiffUtil()
    /**
     * Keyed by enum name. A category missing from this map shows category_unknown in onBind.
     */
    private val categoryNameMap = HashMap<String, Int>().apply {
        put(FileCategory.IMAGE.name, R.string.category_image)
        put(FileCategory.VIDEO.name, R.string.category_video)
        put(FileCategory.AUDIO.name, R.string.category_audio)
        put(FileCategory.CONTACTS.name, R.string.category_contacts)
        put(FileCategory.SMS.name, R.string.category_sms)
        put(FileCategory.CALL_LOG.name, R.string.category_call_log)
        put(FileCategory.CALENDAR.name, R.string.category_calendar)
        put(FileCategory.APKS.name, R.string.category_apps)
        put(FileCategory.SETTINGS.name, R.string.category_sys_settings)
        put(FileCategory.RECORDING.name, R.string.category_recording)
    }

    /**
     * RECORDING reuses the audio icon. A category missing from this map falls back to
     * ic_placeholder.
     */
    private val categoryIconMap = HashMap<String, Int>().apply {
        put(FileCategory.IMAGE.name, R.drawable.ic_gallery)
        put(FileCategory.VIDEO.name, R.drawable.ic_video)
        put(FileCategory.AUDIO.name, R.drawable.ic_audio)
        put(FileCategory.CONTACTS.name, R.drawable.ic_contact)
        put(FileCategory.SMS.name, R.drawable.ic_message)
        put(FileCategory.CALL_LOG.name, R.drawable.ic_call_log)
        put(FileCategory.CALENDAR.name, R.drawable.ic_calendar)
        put(FileCategory.APKS.name, R.drawable.ic_application)
        put(FileCategory.SETTINGS.name, R.drawable.ic_setting)
        put(FileCategory.RECORDING.name, R.drawable.ic_audio)
    }

    fun submitData(list: ArrayList<SendingDataItem>) {
        // The old side is the adapter's own list object, so it is diffed before being cleared. The
        // new items are then copied in, and the caller's list is not kept.
        diffCallback.oldList = contentList
        diffCallback.newList = list
        with(DiffUtil.calculateDiff(diffCallback)) {
            this.dispatchUpdatesTo(this@SendingDataAdapter)
        }
        contentList.clear()
        contentList.addAll(list)
    }

    inner class CategoryViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemReceivingDataBinding.bind(view)

        fun onBind(item: SendingDataItem) {
            binding.itemName.setText(categoryNameMap[item.category.name] ?: R.string.category_unknown)
            binding.categoryIcon.setImageResource(categoryIconMap[item.category.name] ?: R.drawable.ic_placeholder)
            // For example, 3 sent of 10 formats the count text from (3, 10) and fills the bar to
            // 3/10 of its length.
            binding.itemCount.text = view.context.getString(R.string.receive_category_count, item.sentCount, item.totalCount)
            binding.itemProgress.apply {
                max = item.totalCount
                progress = item.sentCount
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_receiving_data, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.onBind(contentList[position])
    }

    override fun getItemCount(): Int = contentList.size
}
