/*
 * Adapts a list of category rows to a RecyclerView. Each row shows a checkbox and the category's
 * name, with a loading indicator until the query completes and then a count-and-size summary.
 * submitList diffs the new rows against the adapter's current copy and then replaces that copy.
 * Checkbox and row taps report the category and its new checked state through itemCheckedCallback.
 * For SETTINGS and APKS, a details area reports the category through itemClickCallback.
 */
package com.motorola.cn.migrate.olddevice

import android.view.LayoutInflater
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.olddevice.model.DataSelectItem
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.DataSelectItemBinding
import com.motorola.cn.migrate.universal.models.FileCategory

class DataSelectListAdapter(
        private val itemCheckedCallback: (
            FileCategory,
            Boolean
        ) -> Unit,
        private val itemClickCallback: (FileCategory) -> Unit
    )
    : RecyclerView.Adapter<DataSelectListAdapter.ChooseDataVH>() {
    private val diffCallback = DataSelectDiffCallback()
    private val dataList = ArrayList<DataSelectItem>()
    /**
     * Keyed by the enum's name; a category without an entry is shown as category_unknown.
     */
    private val categoryNameMap = HashMap<String, Int>()

    init {
        categoryNameMap[FileCategory.IMAGE.name] = R.string.category_image
        categoryNameMap[FileCategory.VIDEO.name] = R.string.category_video
        categoryNameMap[FileCategory.AUDIO.name] = R.string.category_audio
        categoryNameMap[FileCategory.CONTACTS.name] = R.string.category_contacts
        categoryNameMap[FileCategory.SMS.name] = R.string.category_sms
        categoryNameMap[FileCategory.CALL_LOG.name] = R.string.category_call_log
        categoryNameMap[FileCategory.CALENDAR.name] = R.string.category_calendar
        categoryNameMap[FileCategory.APKS.name] = R.string.category_apps
        categoryNameMap[FileCategory.SETTINGS.name] = R.string.category_sys_settings
        categoryNameMap[FileCategory.RECORDING.name] = R.string.category_recording
    }

    /**
     * oldList points at dataList itself, so the diff must be computed and dispatched before
     * dataList is cleared, or DiffUtil would compare against an empty old list. Copying the
     * elements afterward keeps later adds or removes on the caller's list out of the adapter.
     */
    fun submitList(newData: ArrayList<DataSelectItem>) {
        diffCallback.apply {
            oldList = dataList
            newList = newData
        }
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)

        dataList.clear()
        dataList.addAll(newData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseDataVH {
        val binding = DataSelectItemBinding.inflate(LayoutInflater.from(parent.context), parent,
            false)
        return ChooseDataVH(binding)
    }

    override fun onBindViewHolder(holder: ChooseDataVH, position: Int) = holder.onBind(dataList[position])

    override fun getItemCount(): Int = dataList.size

    inner class ChooseDataVH(private val itemBinding: DataSelectItemBinding)
        : RecyclerView.ViewHolder(itemBinding.root) {
        fun onBind(item: DataSelectItem) {
            // By the time this listener runs, the checkbox has already toggled itself, so
            // isChecked holds the new state.
            itemBinding.itemCheck.setOnClickListener {
                itemCheckedCallback(item.category, itemBinding.itemCheck.isChecked)
            }

            itemBinding.categoryName.setText(categoryNameMap.get(item.category.name) ?: R.string.category_unknown)
            itemBinding.itemCheck.isChecked = item.isSelected

            // Until the query completes, the loading indicator stays, the row tap handler is
            // cleared, and the summary, enabled state and details handler are left as a recycled
            // view last set them.
            if (!item.isQueryComplete) {
                itemBinding.root.setOnClickListener(null)
                return
            }

            itemBinding.contentLoading.visibility = INVISIBLE

            // A totalCount of 0 disables the row and shows no_data instead of a summary.
            val itemEnabled = (item.totalCount > 0)

            enableItem(itemEnabled)

            if (!itemEnabled) {
                itemBinding.categorySummary.text = itemView.context.getString(R.string.no_data)
            } else {
                // For example, chosenCount 3 and totalCount 10 format category_summary with 3, 10
                // and the readable text of chosenSize.
                itemBinding.categorySummary.text = itemView.context.getString(R.string
                    .category_summary, item.chosenCount, item.totalCount,
                    CommonUtils.sizeToReadableText(item.chosenSize))
            }

            when (item.category) {
                FileCategory.SETTINGS, FileCategory.APKS -> {
                    itemBinding.gotoDetailsClickArea.visibility = VISIBLE
                    itemBinding.gotoDetailsClickArea.setOnClickListener {
                        // The listener looks up the row by bindingAdapterPosition at click time
                        // rather than using the captured item, so it reports the category now at
                        // that position.
                        itemClickCallback(dataList[bindingAdapterPosition].category)
                    }
                }
                else -> itemBinding.gotoDetailsClickArea.visibility = INVISIBLE
            }

            // A row tap flips the checkbox by hand and reports the same state a direct checkbox
            // tap would. While enableItem has the root disabled, taps do not reach this listener.
            itemBinding.root.setOnClickListener {
                itemBinding.itemCheck.isChecked = !itemBinding.itemCheck.isChecked
                itemCheckedCallback(item.category, itemBinding.itemCheck.isChecked)
            }
        }

        /**
         * This runs on every completed bind, so a recycled view's checkbox, summary and root
         * always match the current item's enabled state.
         */
        private fun enableItem(enable: Boolean) {
            itemBinding.itemCheck.isEnabled = enable
            itemBinding.categorySummary.isEnabled = enable
            itemBinding.root.isEnabled = enable
        }
    }

    companion object {
        const val TAG = "ChooseDataListAdapter"
    }
}
