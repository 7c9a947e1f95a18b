/*
 * Displays one row per data category being received, each with a localized name, an icon, a
 * sent-of-total count and a progress bar. Callers push whole snapshots through submitData, which
 * diffs them against the current rows with ReceivingDataDiffUtil and dispatches item-level
 * changes. The adapter then keeps its own copy in contentList, which binding and item count read
 * from.
 */
package com.motorola.cn.migrate.newdevice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.newdevice.model.ReceivingDataItem
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.ItemReceivingDataBinding
import com.motorola.cn.migrate.universal.models.FileCategory

class ReceivingDataAdapter : RecyclerView.Adapter<ReceivingDataAdapter.CategoryViewHolder>() {

    companion object {
        const val TAG = "SendingDataAdapter"
    }

    private val diffCallback = ReceivingDataDiffUtil()
    private var contentList: ArrayList<ReceivingDataItem> = arrayListOf()

    /**
     * Keyed by the enum constant's name string rather than the enum itself; a category absent here
     * falls back to category_unknown in onBind.
     */
    private val categoryNameMap = hashMapOf(
        FileCategory.IMAGE.name to R.string.category_image,
        FileCategory.VIDEO.name to R.string.category_video,
        FileCategory.AUDIO.name to R.string.category_audio,
        FileCategory.CONTACTS.name to R.string.category_contacts,
        FileCategory.SMS.name to R.string.category_sms,
        FileCategory.CALL_LOG.name to R.string.category_call_log,
        FileCategory.CALENDAR.name to R.string.category_calendar,
        FileCategory.APKS.name to R.string.category_apps,
        FileCategory.SETTINGS.name to R.string.category_sys_settings,
        FileCategory.RECORDING.name to R.string.category_recording
    )
    /**
     * RECORDING reuses the audio icon; an unlisted category gets ic_placeholder.
     */
    private val categoryIconMap = hashMapOf(
        FileCategory.IMAGE.name to R.drawable.ic_gallery,
        FileCategory.VIDEO.name to R.drawable.ic_video,
        FileCategory.AUDIO.name to R.drawable.ic_audio,
        FileCategory.CONTACTS.name to R.drawable.ic_contact,
        FileCategory.SMS.name to R.drawable.ic_message,
        FileCategory.CALL_LOG.name to R.drawable.ic_call_log,
        FileCategory.CALENDAR.name to R.drawable.ic_calendar,
        FileCategory.APKS.name to R.drawable.ic_application,
        FileCategory.SETTINGS.name to R.drawable.ic_setting,
        FileCategory.RECORDING.name to R.drawable.ic_audio
    )


    /**
     * The old list handed to the diff is contentList itself, so the diff must run before
     * contentList is cleared, or every old row would look removed.
     */
    fun submitData(list: ArrayList<ReceivingDataItem>) {
        diffCallback.oldList = contentList
        diffCallback.newList = list

        val result = DiffUtil.calculateDiff(diffCallback)
        result.dispatchUpdatesTo(this)

        // Copies the items rather than keeping the caller's list, so later changes to that list do
        // not alter the rows; diffCallback.oldList shares these contents until the next call
        // reassigns it.
        this.contentList.clear()
        this.contentList.addAll(list)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_receiving_data, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.onBind(contentList[position])
    }

    override fun getItemCount() = contentList.size

    inner class CategoryViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        private val binding = ItemReceivingDataBinding.bind(view)

        fun onBind(item: ReceivingDataItem) {
            binding.apply {
                itemName.setText(
                    categoryNameMap[item.category.name] ?: R.string.category_unknown
                )
                categoryIcon.setImageResource(
                    categoryIconMap[item.category.name] ?: R.drawable.ic_placeholder
                )
                // Progress is the sent count against the total, e.g. sentCount 3 and totalCount 10
                // fill the bar to 30 percent.
                itemCount.text =
                    view.context.getString(R.string.receive_category_count, item.sentCount, item.totalCount)
                itemProgress.max = item.totalCount
                itemProgress.progress = item.sentCount
            }
        }
    }
}
