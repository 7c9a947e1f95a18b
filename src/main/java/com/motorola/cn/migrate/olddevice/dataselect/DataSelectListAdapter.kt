/*
 * Shows a selectable list of migration data categories in a RecyclerView, with a help-text header
 * at position 0 and one row per category after it. Callers push new data through submitList, which
 * diffs it against the current list with DataSelectDiffCallback and then copies it into dataList.
 * Each row shows one of two states depending on whether its category query has finished. Row and
 * check box taps are reported through the two constructor callbacks.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.olddevice.model.DataSelectItem
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.DataSelectItemBinding
import com.motorola.cn.migrate.universal.databinding.DescriptionTextViewBinding
import com.motorola.cn.migrate.universal.models.FileCategory

/**
 * itemCheckedCallback receives the category and the check box state after the tap.
 * itemClickCallback receives only the category of rows that open a detail view.
 */
class DataSelectListAdapter(
    private val itemCheckedCallback: (FileCategory, Boolean) -> Unit,
    private val itemClickCallback: (FileCategory) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "ChooseDataListAdapter"

        /**
         * getItemViewType gives TYPE_DESC for position 0 and TYPE_ITEM for every other position.
         */
        const val TYPE_DESC = 0
        const val TYPE_ITEM = 1
    }

    inner class ChooseDataVH(private val itemBinding: DataSelectItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun onBind(item: DataSelectItem) {
            // The listener runs after the check box has toggled itself, so isChecked is already
            // the new state.
            itemBinding.itemCheck.setOnClickListener {
                itemCheckedCallback(item.category, itemBinding.itemCheck.isChecked)
            }
            // Categories that have no entry in categoryNameMap show the category_unknown string
            // instead.
            itemBinding.categoryName.setText(
                categoryNameMap[item.category.name] ?: R.string.category_unknown
            )
            // DOCUMENTS has no entry in categoryIconMap, so its row falls back to ic_apk_ph.
            itemBinding.cateIcon.setImageResource(
                categoryIconMap[item.category.name] ?: R.drawable.ic_apk_ph
            )
            itemBinding.itemCheck.isChecked = item.isSelected
            // Until the query completes, the row shows a spinner only for selected categories,
            // stays enabled and has no row click action.
            if (item.isQueryComplete) {
                itemBinding.contentLoading.visibility = View.INVISIBLE
                // A finished query with totalCount 0 disables the row and shows no_data. A count
                // of 5 or more keeps it enabled and shows the summary.
                val enable = item.totalCount > 0
                enableItem(enable)
                if (enable) {
                    // Formats chosen count, total count and readable chosen size. For example, 3
                    // of 10 items with their size run through CommonUtils.sizeToReadableText.
                    itemBinding.categorySummary.text = itemView.context.getString(
                        R.string.category_summary,
                        item.chosenCount,
                        item.totalCount,
                        CommonUtils.sizeToReadableText(item.chosenSize)
                    )
                } else {
                    itemBinding.categorySummary.text = itemView.context.getString(R.string.no_data)
                }
                when (item.category) {
                    // These categories open a detail view instead of toggling the check box
                    FileCategory.DOCUMENTS, FileCategory.APKS, FileCategory.SETTINGS -> {
                        itemBinding.dividerLine.visibility = View.VISIBLE
                        itemBinding.root.setOnClickListener {
                            // The position is read when the click happens rather than captured at
                            // bind time, so the callback gets whatever dataList holds at that
                            // moment.
                            itemClickCallback(dataList[bindingAdapterPosition].category)
                        }
                    }

                    else -> {
                        itemBinding.dividerLine.visibility = View.INVISIBLE
                        itemBinding.root.setOnClickListener {
                            // The row toggles the check box itself because a programmatic
                            // isChecked change does not fire the box's click listener. It then
                            // reports the new state, so a tap anywhere on the row acts like a tap
                            // on the box.
                            itemBinding.itemCheck.isChecked = !itemBinding.itemCheck.isChecked
                            itemCheckedCallback(item.category, itemBinding.itemCheck.isChecked)
                        }
                    }
                }
            } else {
                enableItem(true)
                // Holders are reused, so a click listener from an earlier completed bind must be
                // removed here.
                itemBinding.root.setOnClickListener(null)
                if (item.isSelected) {
                    itemBinding.contentLoading.visibility = View.VISIBLE
                    itemBinding.categorySummary.text =
                        itemView.context.getString(R.string.loading_data)
                } else {
                    itemBinding.contentLoading.visibility = View.INVISIBLE
                    itemBinding.categorySummary.text = "--"
                }
            }
        }

        /**
         * Enables or disables the check box, summary text and row root together, so they always
         * share one state.
         */
        private fun enableItem(enable: Boolean) {
            itemBinding.itemCheck.isEnabled = enable
            itemBinding.categorySummary.isEnabled = enable
            itemBinding.root.isEnabled = enable
        }
    }

    inner class DescVH(private val descBinding: DescriptionTextViewBinding) :
        RecyclerView.ViewHolder(descBinding.root) {

        fun onBind(descStrId: Int) {
            descBinding.descText.text = descBinding.root.context.getString(descStrId)
        }
    }

    /**
     * One callback instance is reused, and submitList replaces its lists on every call.
     */
    private val diffCallback = DataSelectDiffCallback()
    /**
     * Index 0 lines up with the header, so its entry is counted but never bound to a row.
     */
    private val dataList = arrayListOf<DataSelectItem>()

    fun submitList(newData: ArrayList<DataSelectItem>) {
        // oldList is the same object as dataList, so the diff must finish before dataList is
        // cleared. Clearing first would diff against an empty list.
        diffCallback.oldList = dataList
        diffCallback.newList = newData
        val result = DiffUtil.calculateDiff(diffCallback)
        result.dispatchUpdatesTo(this)
        dataList.clear()
        dataList.addAll(newData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_DESC) {
            DescVH(
                DescriptionTextViewBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        } else {
            ChooseDataVH(
                DataSelectItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header always shows choose_data_help_text and ignores dataList[0].
        if (holder.itemViewType == TYPE_DESC) {
            (holder as DescVH).onBind(R.string.choose_data_help_text)
        } else {
            (holder as ChooseDataVH).onBind(dataList[position])
        }
    }

    /**
     * Includes the index 0 entry that the header occupies.
     */
    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int =
        if (position == 0) TYPE_DESC
        else TYPE_ITEM

    /**
     * Keys are enum names, so lookups use item.category.name.
     */
    private val categoryNameMap = hashMapOf<String, Int>().apply {
        this[FileCategory.IMAGE.name] = R.string.category_image
        this[FileCategory.VIDEO.name] = R.string.category_video
        this[FileCategory.AUDIO.name] = R.string.category_audio
        this[FileCategory.DOCUMENTS.name] = R.string.category_documents
        this[FileCategory.CONTACTS.name] = R.string.category_contacts
        this[FileCategory.SMS.name] = R.string.category_sms
        this[FileCategory.CALL_LOG.name] = R.string.category_call_log
        this[FileCategory.CALENDAR.name] = R.string.category_calendar
        this[FileCategory.APKS.name] = R.string.category_apps
        this[FileCategory.SETTINGS.name] = R.string.category_sys_settings
        this[FileCategory.RECORDING.name] = R.string.category_recording
    }

    /**
     * RECORDING reuses the audio icon, and DOCUMENTS is not mapped.
     */
    private val categoryIconMap = hashMapOf<String, Int>().apply {
        this[FileCategory.IMAGE.name] = R.drawable.ic_gallery
        this[FileCategory.VIDEO.name] = R.drawable.ic_video
        this[FileCategory.AUDIO.name] = R.drawable.ic_audio
        this[FileCategory.CONTACTS.name] = R.drawable.ic_contact
        this[FileCategory.SMS.name] = R.drawable.ic_message
        this[FileCategory.CALL_LOG.name] = R.drawable.ic_call_log
        this[FileCategory.CALENDAR.name] = R.drawable.ic_calendar
        this[FileCategory.APKS.name] = R.drawable.ic_application
        this[FileCategory.SETTINGS.name] = R.drawable.ic_setting
        this[FileCategory.RECORDING.name] = R.drawable.ic_audio
    }
}
