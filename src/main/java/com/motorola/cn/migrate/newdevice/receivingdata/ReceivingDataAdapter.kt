/*
 * Feeds a RecyclerView that shows transfer progress for each data category. Position 0 is always
 * drawn as a description header with a fixed notice string. Every other position binds the
 * contentList item at that same index, so the list's index 0 takes the header slot and its data is
 * not shown. submitData diffs the new list against the current one with ReceivingDataDiffUtil,
 * dispatches the changes, and then copies the new items into contentList. The two maps turn a
 * FileCategory name into a label and an icon, with fallback resources for categories not in the
 * maps.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.DescriptionTextViewBinding
import com.motorola.cn.migrate.universal.databinding.ItemTransferringDataBinding
import com.motorola.cn.migrate.universal.models.FileCategory

class ReceivingDataAdapter:  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val diffCallback = ReceivingDataDiffUtil()
    /**
     * Changed only in place by submitData, never reassigned, so the list the caller passes in is
     * copied, not kept.
     */
    private var contentList: ArrayList<ReceivingDataItem> = ArrayList()
    companion object {
        const val TYPE_DESC = 0
        const val TYPE_ITEM = 1

        const val TAG = "SendingDataAdapter"
    }

    /**
     * Keyed by enum name. ETC_WECHAT has no entry because onBind draws it on its own path.
     */
    private val categoryNameMap = HashMap<String, Int>()
    private val categoryIconMap = HashMap<String, Int>()

    /**
     * The iOS categories share the label and icon of their Android counterparts, and RECORDING
     * reuses the audio icon.
     */
    init {
        categoryNameMap[FileCategory.IMAGE.name] = R.string.category_image
        categoryNameMap[FileCategory.IOS_IMAGE.name] = R.string.category_image
        categoryNameMap[FileCategory.VIDEO.name] = R.string.category_video
        categoryNameMap[FileCategory.IOS_VIDEO.name] = R.string.category_video
        categoryNameMap[FileCategory.AUDIO.name] = R.string.category_audio
        categoryNameMap[FileCategory.CONTACTS.name] = R.string.category_contacts
        categoryNameMap[FileCategory.IOS_CONTACT.name] = R.string.category_contacts
        categoryNameMap[FileCategory.SMS.name] = R.string.category_sms
        categoryNameMap[FileCategory.CALL_LOG.name] = R.string.category_call_log
        categoryNameMap[FileCategory.CALENDAR.name] = R.string.category_calendar
        categoryNameMap[FileCategory.IOS_CALENDAR.name] = R.string.category_calendar
        categoryNameMap[FileCategory.APKS.name] = R.string.category_apps
        categoryNameMap[FileCategory.SETTINGS.name] = R.string.category_sys_settings
        categoryNameMap[FileCategory.RECORDING.name] = R.string.category_recording
        categoryIconMap[FileCategory.IMAGE.name] = R.drawable.ic_gallery
        categoryIconMap[FileCategory.IOS_IMAGE.name] = R.drawable.ic_gallery
        categoryIconMap[FileCategory.VIDEO.name] = R.drawable.ic_video
        categoryIconMap[FileCategory.IOS_VIDEO.name] = R.drawable.ic_video
        categoryIconMap[FileCategory.AUDIO.name] = R.drawable.ic_audio
        categoryIconMap[FileCategory.CONTACTS.name] = R.drawable.ic_contact
        categoryIconMap[FileCategory.IOS_CONTACT.name] = R.drawable.ic_contact
        categoryIconMap[FileCategory.SMS.name] = R.drawable.ic_message
        categoryIconMap[FileCategory.CALL_LOG.name] = R.drawable.ic_call_log
        categoryIconMap[FileCategory.CALENDAR.name] = R.drawable.ic_calendar
        categoryIconMap[FileCategory.IOS_CALENDAR.name] = R.drawable.ic_calendar
        categoryIconMap[FileCategory.APKS.name] = R.drawable.ic_application
        categoryIconMap[FileCategory.SETTINGS.name] = R.drawable.ic_setting
        categoryIconMap[FileCategory.RECORDING.name] = R.drawable.ic_audio
    }

    inner class CategoryViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemTransferringDataBinding.bind(view)
        fun onBind(item: ReceivingDataItem) {

            // For WeChat only a size is known, so the bar runs indeterminate and no counts are
            // shown.
            when(item.category) {
                FileCategory.ETC_WECHAT -> {
                    binding.categoryIcon.setImageResource(R.drawable.ic_wechat)

                    binding.categoryNameContent.text = view.resources.getString(R.string.wechat_data_size, item.dataSizeLiteral)
                    binding.itemProgress.isIndeterminate = true
                }
                else -> {
                    // Categories missing from the maps get a placeholder icon here and the
                    // unknown-category label below.
                    binding.categoryIcon.setImageResource(categoryIconMap[item.category.name] ?: R.drawable.ic_placeholder)
                    // Puts the category label and a sent-of-total state into one template; for
                    // example, sentCount 3 and totalCount 10 pass 3 and 10 to the report_state
                    // string.
                    val contentStr = view.resources.getString(
                        R.string.report_title_template,
                        view.resources.getString(categoryNameMap[item.category.name] ?: R.string.category_unknown),
                        view.resources.getString(R.string.report_state, item.sentCount, item.totalCount)
                    )
                    binding.categoryNameContent.text = contentStr
                    // Holders are recycled between WeChat and normal rows, so indeterminate must
                    // be reset here each time.
                    binding.itemProgress.isIndeterminate = false
                    // max is set before progress because ProgressBar clamps progress to the
                    // current max; for example, 30 of 50 bound onto a holder whose last max was 10
                    // would otherwise show 10.
                    with(binding.itemProgress) {
                        max = item.totalCount
                        progress = item.sentCount
                    }
                }
            }

        }
    }

    inner class DescVH(private val descBinding: DescriptionTextViewBinding) :
        RecyclerView.ViewHolder(descBinding.root) {
        /**
         * The text comes from a resource id, not from a list item.
         */
        fun onBind(@StringRes descStrId: Int) {
            descBinding.descText.text = itemView.context.getString(descStrId)
        }
    }

    /**
     * oldList is the same object as contentList, so the diff must be computed and dispatched
     * before contentList is cleared; clearing first would compare the new list against an empty
     * one.
     */
    fun submitData(list: ArrayList<ReceivingDataItem>) {
        diffCallback.oldList = contentList
        diffCallback.newList = list
        val diffResults = DiffUtil.calculateDiff(diffCallback)
        diffResults.dispatchUpdatesTo(this)
        contentList.clear()
        contentList.addAll(list)
    }

    /**
     * The viewType comes from getItemViewType, so only position 0 gets a DescVH.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == TYPE_DESC) {
            DescVH(DescriptionTextViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            CategoryViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_transferring_data,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header always shows transfer_data_notice, whatever contentList[0] holds.
        if (holder.itemViewType == TYPE_DESC) {
            (holder as DescVH).onBind(R.string.transfer_data_notice)
        } else {
            (holder as CategoryViewHolder).onBind(this.contentList[position])
        }
    }

    override fun getItemCount(): Int {
        // The count includes the header slot, since the header is just index 0 of the same list.
        return contentList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if(position == 0) { TYPE_DESC } else { TYPE_ITEM }
    }
}
