/*
 * Limits the base decoration to the first decoCount adapter positions and treats them as the whole
 * group, whatever the adapter's real size. Later positions get no offsets and no drawing.
 */
package com.motorola.cn.migrate.universal.widgets

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

class ReportItemDecoration(ctx: Context,
                           private var decoCount: Int = 0,
                           type: Int = TYPE_HAS_DIVIDER
) : ListItemDecoration(ctx, type) {

    /**
     * This does not invalidate anything; the new count applies from the next layout and draw pass.
     */
    fun setDecoCount(count: Int) {
        decoCount = count
    }

    override fun isNeedSkipDecoration(position: Int): Boolean {
        return position >= decoCount
    }

    override fun isSingleItem(viewHolder: RecyclerView.ViewHolder): Boolean {
        return decoCount == 1
    }

    override fun isItemGroupFooter(viewHolder: RecyclerView.ViewHolder): Boolean {
        val index = decoCount - 1
        // index > 0 requires decoCount of at least 2. For example, with decoCount 3 the footer is
        // position 2.
        return index > 0 && index == viewHolder.bindingAdapterPosition && (viewHolder.bindingAdapter?.itemCount ?: 0) > 1
    }

}
