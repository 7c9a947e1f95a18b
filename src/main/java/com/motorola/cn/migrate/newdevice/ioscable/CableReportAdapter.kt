/*
 * Shows a saved cable transfer report in a RecyclerView, one row per category entry. The adapter
 * keeps the list it was given and builds a ReportItemHolder from ReportItemLayoutBinding for each
 * visible row. onBind maps the entry's category string through two lookup tables to a title and an
 * icon, then formats the item count and byte size into one line.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.databinding.ReportItemLayoutBinding
import com.motorola.cn.migrate.universal.models.CableReportPOJO

/**
 * One row per category of the cable report: its icon and name, and how many items of what size
 * were imported. A null list (no report saved) shows nothing.
 */
class CableReportAdapter(private val dataList: ArrayList<CableReportPOJO>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keys are the FileCategory names CableService reports under; any other name falls back to
     * the unknown label and the placeholder icon.
     */
    private val categoryNameMap = hashMapOf(
        "APKS" to R.string.category_apps,
        "IOS_CONTACT" to R.string.category_contacts,
        "IOS_MESSAGE" to R.string.category_sms,
        "IOS_CALENDAR" to R.string.category_calendar,
        "IOS_ALARM" to R.string.category_clock,
        "IOS_BOOKMARK" to R.string.category_bookmark,
        "IOS_DOC" to R.string.category_documents,
        "IOS_AUDIO" to R.string.category_audio,
        "IOS_IMAGE" to R.string.category_image,
        "IOS_VIDEO" to R.string.category_video,
        "IOS_WALLPAPER" to R.string.category_wallpaper,
        "IOS_SETTINGS" to R.string.category_sys_settings
    )
    /**
     * Must hold the same keys as categoryNameMap; a category in one map but not the other would
     * show a known title with the placeholder icon, or the reverse.
     */
    private val categoryIconMap = hashMapOf(
        "APKS" to R.drawable.ic_application,
        "IOS_CONTACT" to R.drawable.ic_contact,
        "IOS_MESSAGE" to R.drawable.ic_message,
        "IOS_CALENDAR" to R.drawable.ic_calendar,
        "IOS_ALARM" to R.drawable.ic_clock,
        "IOS_BOOKMARK" to R.drawable.ic_bookmark,
        "IOS_DOC" to R.drawable.ic_documents,
        "IOS_AUDIO" to R.drawable.ic_audio,
        "IOS_IMAGE" to R.drawable.ic_gallery,
        "IOS_VIDEO" to R.drawable.ic_video,
        "IOS_WALLPAPER" to R.drawable.ic_personalize,
        "IOS_SETTINGS" to R.drawable.ic_setting
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToParent is false because RecyclerView adds item views to itself.
        return ReportItemHolder(
            ReportItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so RecyclerView binds no rows for it.
        return dataList?.size ?: 0
    }

    /**
     * The !! holds because RecyclerView binds only positions below getItemCount, which is 0 for a
     * null list; the cast holds because onCreateViewHolder builds only ReportItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ReportItemHolder).onBind(dataList!![position])
    }

    inner class ReportItemHolder(private val itemBinding: ReportItemLayoutBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun onBind(data: CableReportPOJO) {
            val res = itemView.context.resources
            // The cable report has no details screen.
            itemBinding.gotoDetailsClickArea.visibility = View.INVISIBLE
            // For example, a category of "IOS_VIDEO" gets ic_video and category_video, while an
            // unlisted one gets ic_placeholder and category_unknown.
            itemBinding.categoryHeadIcon.setImageResource(
                categoryIconMap[data.category] ?: R.drawable.ic_placeholder
            )
            itemBinding.categoryTitle.text =
                res.getString(categoryNameMap[data.category] ?: R.string.category_unknown)
            // The failedReason view is reused here for the count and readable size, which fill
            // cable_report_state in that order.
            itemBinding.failedReason.text = res.getString(
                R.string.cable_report_state, data.count, CommonUtils.sizeToReadableText(data.size)
            )
        }
    }
}
