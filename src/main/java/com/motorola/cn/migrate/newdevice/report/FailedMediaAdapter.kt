/*
 * Lists media files that failed to arrive, one row per FailedMediaPOJO, each showing the file path
 * and an optional fixed icon. The caller fills the list through submitData, and RecyclerView then
 * reads getItemCount and binds rows by position through MediaVH.onBind. Tapping a row's tail icon
 * opens a MotoAlertDialog whose message comes from getFailedReason for that entry's error type.
 */
package com.motorola.cn.migrate.newdevice.report

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.FailedMediaItemBinding
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.FailedMediaPOJO
import com.motorola.myui.dialog.MotoAlertDialog

/**
 * iconRes is applied to every row; when it is null, each row's icon view is left as the layout
 * defines it.
 */
class FailedMediaAdapter(private val iconRes: Int?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; only submitData changes it.
     */
    private val dataList = ArrayList<FailedMediaPOJO>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemBinding = FailedMediaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MediaVH(itemBinding)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MediaVH).onBind(dataList[position])
    }

    /**
     * Replaces the whole list rather than appending, so passing an empty list leaves the adapter
     * with zero rows.
     */
    fun submitData(data: List<FailedMediaPOJO>) {
        dataList.clear()
        dataList.addAll(data)
    }

    inner class MediaVH(private val itemBinding: FailedMediaItemBinding): RecyclerView.ViewHolder(itemBinding.root) {

        fun onBind(failedMediaPOJO: FailedMediaPOJO) {
            itemBinding.mediaPath.text = failedMediaPOJO.path
            iconRes?.let { itemBinding.mediaIcon.setImageResource(it) }
            // The listener captures this row's POJO, so the dialog describes the item most
            // recently bound to this holder, and the reason string is looked up at tap time, not
            // at bind time.
            itemBinding.mediaTailIcon.setOnClickListener {
                val failedReason = getFailedReason(itemView.context, failedMediaPOJO.errorType)
                val builder = MotoAlertDialog.Builder(itemView.context)
                builder.setTitle(R.string.data_migration_failed)
                builder.setMessage(failedReason)
                builder.setPositiveButton(itemView.context.getString(R.string.got_it)) {di,_ ->
                    di?.dismiss()
                }
                val dialog = builder.create()

                dialog.show()
            }
        }
    }

    private fun getFailedReason(ctx: Context, errorType: Int): String {
        return if (errorType == ErrorType.NOT_HANDLED.value) {
            ctx.getString(R.string.file_not_received)
        } else {
            ctx.getString(R.string.file_not_received)
        }
    }
}
