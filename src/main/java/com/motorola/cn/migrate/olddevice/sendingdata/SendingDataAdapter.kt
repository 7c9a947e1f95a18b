/*
 * Shows the progress of data being sent as a RecyclerView list: the first row is a fixed notice,
 * and each later row shows one category's icon, label, sent/total count and progress bar.
 * submitData hands the old and new lists to a SendingDataDiffUtil and dispatches the computed
 * changes. It then copies the new items into contentList, which getItemCount and onBindViewHolder
 * read. getItemViewType picks the row kind by position alone, and onCreateViewHolder and
 * onBindViewHolder use that type to choose DescVH or CategoryViewHolder. Labels and icons come
 * from two maps keyed by FileCategory names, with fallbacks for names missing from them.
 */
package com.motorola.cn.migrate.olddevice.sendingdata

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.motorola.cn.migrate.olddevice.model.SendingDataItem
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.DescriptionTextViewBinding
import com.motorola.cn.migrate.universal.databinding.ItemTransferringDataBinding
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.FileCategory.APKS
import com.motorola.cn.migrate.universal.models.FileCategory.AUDIO
import com.motorola.cn.migrate.universal.models.FileCategory.CALENDAR
import com.motorola.cn.migrate.universal.models.FileCategory.CALL_LOG
import com.motorola.cn.migrate.universal.models.FileCategory.CONTACTS
import com.motorola.cn.migrate.universal.models.FileCategory.IMAGE
import com.motorola.cn.migrate.universal.models.FileCategory.RECORDING
import com.motorola.cn.migrate.universal.models.FileCategory.SETTINGS
import com.motorola.cn.migrate.universal.models.FileCategory.SMS
import com.motorola.cn.migrate.universal.models.FileCategory.VIDEO

class SendingDataAdapter : RecyclerView.Adapter<ViewHolder>() {

    private val diffCallback = SendingDataDiffUtil()
    /**
     * The adapter owns this list and submitData replaces its contents in place. Its size is the
     * row count, and that count includes position 0, which shows the notice.
     */
    private var contentList: ArrayList<SendingDataItem> = ArrayList()

    companion object {
        const val TAG = "SendingDataAdapter"
        // These view type values are returned by getItemViewType and checked in onCreateViewHolder
        // and onBindViewHolder.
        const val TYPE_DESC = 0
        const val TYPE_ITEM = 1
    }

    /**
     * Keys are enum names, not FileCategory values. A category with no entry gets category_unknown
     * in onBind.
     */
    private val categoryNameMap = HashMap<String, Int>().also { map ->
        map[IMAGE.name] = R.string.category_image
        map[VIDEO.name] = R.string.category_video
        map[AUDIO.name] = R.string.category_audio
        map[CONTACTS.name] = R.string.category_contacts
        map[SMS.name] = R.string.category_sms
        map[CALL_LOG.name] = R.string.category_call_log
        map[CALENDAR.name] = R.string.category_calendar
        map[APKS.name] = R.string.category_apps
        map[SETTINGS.name] = R.string.category_sys_settings
        map[RECORDING.name] = R.string.category_recording
    }

    /**
     * Uses the same keys as categoryNameMap, with values that are icon resources. RECORDING reuses
     * the audio icon, and a missing key falls back to ic_placeholder.
     */
    private val categoryIconMap = HashMap<String, Int>().also { map ->
        map[IMAGE.name] = R.drawable.ic_gallery
        map[VIDEO.name] = R.drawable.ic_video
        map[AUDIO.name] = R.drawable.ic_audio
        map[CONTACTS.name] = R.drawable.ic_contact
        map[SMS.name] = R.drawable.ic_message
        map[CALL_LOG.name] = R.drawable.ic_call_log
        map[CALENDAR.name] = R.drawable.ic_calendar
        map[APKS.name] = R.drawable.ic_application
        map[SETTINGS.name] = R.drawable.ic_setting
        map[RECORDING.name] = R.drawable.ic_audio
    }

    inner class CategoryViewHolder(view: View) : ViewHolder(view) {
        var view = view
        private val binding = ItemTransferringDataBinding.bind(view)

        @SuppressLint("SetTextI18n")
        fun onBind(item: SendingDataItem) {

            when (item.category) {

                // WeChat rows show a data size instead of counts.
                FileCategory.ETC_WECHAT -> {

                    binding.categoryIcon.setImageResource(
                        R.drawable.ic_wechat
                    )
                    binding.categoryNameContent.text = view.resources.getString(
                        R.string.wechat_data_size,
                        item.dataSizeLiteral
                    )
                    // The bar spins instead of tracking counts, and its max and progress keep
                    // whatever values they last had.
                    binding.itemProgress.isIndeterminate = true
                }

                else -> {
                    // Holders are recycled, so a holder last bound to a WeChat row would stay
                    // indeterminate without this reset.
                    binding.itemProgress.isIndeterminate = false

                    binding.categoryIcon.setImageResource(
                        categoryIconMap[item.category.name] ?: R.drawable.ic_placeholder
                    )
                    // Fills the title template with the category label and the report_state text,
                    // for example with sentCount 3 and totalCount 10.
                    binding.categoryNameContent.text = view.resources.getString(
                        R.string.report_title_template,
                        view.resources.getString(
                            categoryNameMap[item.category.name] ?: R.string.category_unknown
                        ),
                        view.resources.getString(
                            R.string.report_state,
                            item.sentCount,
                            item.totalCount
                        )
                    )

                    // Max is set before progress because ProgressBar clamps progress to the
                    // current max. With totalCount 10 and sentCount 3, the bar shows 3 of 10.
                    binding.itemProgress.apply {
                        max = item.totalCount
                        progress = item.sentCount
                    }

                }
            }
        }
    }

    inner class DescVH : ViewHolder {
        private val descBinding: DescriptionTextViewBinding

        constructor(descBinding: DescriptionTextViewBinding) : super(descBinding.root) {
            this.descBinding = descBinding
        }

        /**
         * Takes a string resource id and resolves it through the row's context.
         */
        fun onBind(descStrId: Int) {
            descBinding.descText.text = itemView.context.getString(descStrId)
        }
    }

    /**
     * Description rows are inflated through view binding. Category rows inflate the layout, and
     * CategoryViewHolder binds to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        if (viewType == TYPE_DESC) {
            val binding = DescriptionTextViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            DescVH(binding)
        } else {
            CategoryViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_transferring_data, parent, false)
            )
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position 0 always gets the transfer notice. Every other position binds the contentList
        // element at that same index.
        if (holder.itemViewType == TYPE_DESC) {
            (holder as DescVH).onBind(R.string.transfer_data_notice)
        } else {
            with(contentList[position]) {
                (holder as CategoryViewHolder).onBind(this)
            }
        }
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on position, so the first row is the notice whatever contentList
        // holds.
        return if (position == 0) TYPE_DESC else TYPE_ITEM
    }

    fun submitData(list: ArrayList<SendingDataItem>) {
        // oldList becomes the same object as contentList, so the diff must be calculated before
        // the clear below empties it.
        diffCallback.oldList = contentList
        diffCallback.newList = list
        val result = DiffUtil.calculateDiff(diffCallback)
        result.dispatchUpdatesTo(this)

        // The items are copied into the adapter's own list rather than the caller's list being
        // kept.
        contentList.clear()
        contentList.addAll(list)
    }
}
