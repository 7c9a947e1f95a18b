/*
 * Shows one row per transfer category, with its icon, a styled title of the name plus
 * success/total, and a status marker. The report type passed in decides the status part. Sending
 * reports show a success or failure icon with a reason text. Receiving reports let incomplete rows
 * open either a more-details view or a reason dialog through the click callback. Category names
 * missing from the maps fall back to a placeholder icon or an unknown name.
 */
package com.motorola.cn.migrate.universal.report

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.ReportItemLayoutBinding
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.FileCategory.*
import com.motorola.cn.migrate.universal.room.ErrorType

/**
 * clickCB receives the row's category and true when the whole row was tapped, or false when the
 * details area was tapped; with a null callback, taps do nothing.
 */
class ReportAdapter(private val reportType: Int, private val clickCB: ((FileCategory, Boolean) -> Unit)? = null) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        /**
         * Only these two values select a branch in onBind; any other report type leaves the tail
         * icon and the reason text untouched.
         */
        const val SENDING_REPORT = 10
        const val RECEIVING_REPORT = 20
    }

    /**
     * Owned by the adapter; submitData copies elements into it, so later changes to the caller's
     * list are not seen.
     */
    private val dataList = ArrayList<CategoryApplyState>()

    /**
     * Keyed by enum name, with Android and iOS variants sharing one label. Names absent here
     * resolve to category_unknown; ETC_WECHAT is absent, but WeChat rows never read this map.
     */
    private val categoryNameMap = hashMapOf(
        IMAGE.name to R.string.category_image,
        IOS_IMAGE.name to R.string.category_image,
        VIDEO.name to R.string.category_video,
        IOS_VIDEO.name to R.string.category_video,
        AUDIO.name to R.string.category_audio,
        CONTACTS.name to R.string.category_contacts,
        IOS_CONTACT.name to R.string.category_contacts,
        SMS.name to R.string.category_sms,
        FileCategory.CALL_LOG.name to R.string.category_call_log,
        FileCategory.CALENDAR.name to R.string.category_calendar,
        IOS_CALENDAR.name to R.string.category_calendar,
        APKS.name to R.string.apps,
        SETTINGS.name to R.string.category_sys_settings,
        RECORDING.name to R.string.category_recording
    )

    /**
     * Also keyed by enum name; RECORDING reuses the audio icon, and missing names fall back to
     * ic_placeholder in onBind.
     */
    private val categoryIconMap = hashMapOf(
        IMAGE.name to R.drawable.ic_gallery,
        IOS_IMAGE.name to R.drawable.ic_gallery,
        VIDEO.name to R.drawable.ic_video,
        IOS_VIDEO.name to R.drawable.ic_video,
        AUDIO.name to R.drawable.ic_audio,
        CONTACTS.name to R.drawable.ic_contact,
        IOS_CONTACT.name to R.drawable.ic_contact,
        SMS.name to R.drawable.ic_message,
        FileCategory.CALL_LOG.name to R.drawable.ic_call_log,
        FileCategory.CALENDAR.name to R.drawable.ic_calendar,
        FileCategory.IOS_CALENDAR.name to R.drawable.ic_calendar,
        APKS.name to R.drawable.ic_application,
        SETTINGS.name to R.drawable.ic_setting,
        RECORDING.name to R.drawable.ic_audio,
        ETC_WECHAT.name to R.drawable.ic_wechat,
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ReportItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReportItemHolder(binding)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ReportItemHolder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as ReportItemHolder).onBind(dataList[position])
    }

    /**
     * Replaces the contents without any notify call, so the caller must notify the adapter
     * afterwards for rows to redraw.
     */
    fun submitData(data: ArrayList<CategoryApplyState>) {
        dataList.clear()
        dataList.addAll(data)
    }

    inner class ReportItemHolder(private val itemBinding: ReportItemLayoutBinding) : ViewHolder(itemBinding.root) {
        fun onBind(data: CategoryApplyState) {
            val resources = itemView.context.resources
            itemBinding.categoryHeadIcon.setImageResource(categoryIconMap[data.category.name] ?: R.drawable.ic_placeholder)
            //1. set title
            val hasDetails = hasDetails(data)
            // WeChat rows show only the data size text, skipping the counts, the colouring and the
            // name map.
            if (data.category == ETC_WECHAT) {
                itemBinding.categoryTitle.text = resources.getString(R.string.wechat_data_size, data.dataSizeLiteral)
            } else {
                // Rows with details (failures or an empty total) get the error colour on the
                // success count.
                val colorId = if (hasDetails) R.color.default_error_color else R.color.default_text_color
                val color = ContextCompat.getColor(itemView.context, colorId)
                val string = resources.getString(
                    R.string.report_title_template,
                    resources.getString(categoryNameMap[data.category.name] ?: R.string.category_unknown),
                    resources.getString(R.string.report_state, data.successCount, data.totalCount)
                )
                val spannableString = SpannableString(string)
                // Span offsets are character positions in the formatted title, measured from the
                // localized name length and the digit count of successCount.
                val nameLength = resources.getString(categoryNameMap[data.category.name] ?: R.string.category_unknown).length
                val successCount = data.successCount.toString().length
                // Everything after the name, including the success/total part, gets the unit text
                // appearance.
                spannableString.setSpan(
                    TextAppearanceSpan(itemView.context, R.style.transferDataUnit), nameLength, string.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Colours only the success count, assuming it starts two characters after the
                // name; for example, a 6-character name with successCount 12 (2 digits) colours
                // positions 8 up to 10, with the end excluded.
                spannableString.setSpan(
                    ForegroundColorSpan(color), nameLength + 2, nameLength + 2 + successCount,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                itemBinding.categoryTitle.text = spannableString
            }

            //2. set detail icon
            when (reportType) {
                SENDING_REPORT -> {
                   if (hasDetails) {
                       itemBinding.categoryTailIcon.setImageResource(R.drawable.ic_failed)
                       val status = data.errorType
                       // Only file-not-found and network errors have their own reasons; every
                       // other code, including the NOT_HANDLED default, shows the internal error
                       // text.
                       val reason = when (status) {
                           ErrorType.FILE_NOT_FOUND.value -> {
                               resources.getString(R.string.reason_file_not_found)
                           }

                           ErrorType.NET_WORK_ERROR.value -> {
                               resources.getString(R.string.reason_conn_lost)
                           }

                           else -> {
                               resources.getString(R.string.reason_internal_err)
                           }
                       }
                       itemBinding.failedReason.visibility = View.VISIBLE
                       itemBinding.failedReason.text = reason

                   } else {
                        itemBinding.categoryTailIcon.setImageResource(R.drawable.ic_success)
                        itemBinding.failedReason.visibility = View.GONE
                    }
                }
                RECEIVING_REPORT -> {
                    // Holders are recycled, so clickability, alpha and the details-area listener
                    // are reset before this row's state is applied.
                    itemView.isClickable = hasDetails
                    itemView.alpha = 1f
                    itemBinding.gotoDetailsClickArea.setOnClickListener(null)
                    itemBinding.gotoDetailsClickArea.isClickable = false
                    if (hasDetails) {
                        when (data.category) {
                            // Record-type categories show a warning icon and open the reason
                            // dialog from the details area.
                            CONTACTS, IOS_CONTACT, SMS, CALL_LOG, CALENDAR, IOS_CALENDAR -> {
                                setUiShowReasonDialog(data)
                            }
                            SETTINGS -> {
                                // With a total of zero there is nothing to list, so SETTINGS then
                                // gets the reason dialog instead of more details.
                                if (data.totalCount == 0) {
                                    setUiShowReasonDialog(data)
                                } else {
                                    setUiShowMoreDetails(data)
                                }
                            }

                            IMAGE, VIDEO, AUDIO, APKS, IOS_IMAGE, IOS_VIDEO -> {
                                setUiShowMoreDetails(data)
                            }

                            else -> {
                                //not supported yet.
                            }
                        }
                    } else {
                        // Complete rows keep the success icon and are dimmed to half opacity.
                        itemBinding.categoryTailIcon.setImageResource(R.drawable.ic_success)
                        itemView.alpha = 0.5f
                    }
                }
            }
        }

        /**
         * True when some items failed or the total is zero: 3 of 5 gives true, 5 of 5 gives false,
         * and 0 of 0 gives true.
         */
        private fun hasDetails(data: CategoryApplyState) = data.successCount < data.totalCount || data.totalCount == 0

        /**
         * The whole row becomes the tap target, since setting a listener makes it clickable again,
         * and it reports true to the callback.
         */
        private fun setUiShowMoreDetails(data: CategoryApplyState) {
            itemBinding.categoryTailIcon.setImageResource(R.drawable.ic_more)
            itemBinding.gotoDetailsClickArea.background = null
            itemView.setBackgroundResource(R.drawable.selectable_item_background)
            itemView.setOnClickListener {
                clickCB?.let {
                    it(data.category, true)
                }
            }
        }

        /**
         * Only the details area is tappable here: the row is made unclickable, and the area
         * reports false to the callback.
         */
        private fun setUiShowReasonDialog(data: CategoryApplyState) {
            itemView.isClickable = false
            itemBinding.categoryTailIcon.setImageResource(R.drawable.ic_warn)
            itemView.setBackgroundResource(R.drawable.selectable_item_background)
            itemBinding.gotoDetailsClickArea.setBackgroundResource(R.drawable.selectable_item_background)
            itemBinding.gotoDetailsClickArea.setOnClickListener {
                clickCB?.let {
                    it(data.category, false)
                }
            }
        }
    }
}
