/*
 * Turns a list of ICloudTransferResult values into report rows, each with a category icon and a
 * styled title that joins the category name with the downloaded and total counts. Both lookup maps
 * are keyed by data.category.name, and names missing from them fall back to a placeholder icon and
 * the unknown-category string. submitData replaces the rows without notifying the RecyclerView, so
 * callers attach the adapter after submitting, as the fragment does.
 */
package com.motorola.cn.migrate.newdevice.icloud.report

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferResult
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.ReportItemLayoutBinding

class ICloudReportAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter; submitData copies the caller's elements into it, so later changes to
     * the caller's list are not seen here.
     */
    private val dataList = ArrayList<ICloudTransferResult>()
    private val categoryNameMap = hashMapOf(
            "PHOTO" to R.string.category_image,
            "VIDEO" to R.string.category_video,
            "CONTACT" to R.string.category_contacts,
            "CALENDAR" to R.string.category_calendar,
            "DOCUMENT" to R.string.category_documents
    )
    private val categoryIconMap = hashMapOf(
        "PHOTO" to R.drawable.ic_gallery,
        "VIDEO" to R.drawable.ic_video,
        "CONTACT" to R.drawable.ic_contact,
        "CALENDAR" to R.drawable.ic_calendar,
        "DOCUMENT" to R.drawable.ic_documents
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReportItemHolder(
            ReportItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ReportItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ReportItemHolder).onBind(dataList[position])
    }

    fun submitData(data: ArrayList<ICloudTransferResult>) {
        dataList.clear()
        dataList.addAll(data)
    }

    inner class ReportItemHolder(private val itemBinding: ReportItemLayoutBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun onBind(data: ICloudTransferResult) {
            val res = itemView.context.resources

            // INVISIBLE hides the details area but keeps its space, so rows offer no navigation
            // while keeping their layout.
            itemBinding.gotoDetailsClickArea.visibility = View.INVISIBLE

            itemBinding.categoryHeadIcon.setImageResource(
                    categoryIconMap[data.category.name] ?: R.drawable.ic_placeholder
            )

            // This colour is applied to the downloaded count in the title, not to the icon.
            val iconColor = ContextCompat.getColor(itemView.context, R.color.default_text_color)
            val categoryName = res.getString(categoryNameMap[data.category.name] ?: R.string.category_unknown)
            val reportTitle = res.getString(R.string.report_title_template, categoryName, res.getString(R.string.report_state, data.downloadCount, data.totalCount))
            val spannableTitle = SpannableString(reportTitle)
            // Only its length is used, to size the colour span: with a six-letter category name
            // and downloadCount 12, the span covers indices 8 to 10. Both spans depend on the
            // template placing the state text straight after the category name.
            val transferredCount = data.downloadCount.toString()

            // Style everything after the category name as the state part
            spannableTitle.setSpan(
                    TextAppearanceSpan(itemView.context, R.style.transferDataUnit),
                    categoryName.length,
                    reportTitle.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // Colour the downloaded count, which starts two characters after the category name
            spannableTitle.setSpan(
                    ForegroundColorSpan(iconColor),
                    categoryName.length + 2,
                    categoryName.length + 2 + transferredCount.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            itemBinding.categoryTitle.text = spannableTitle
        }
    }
}
