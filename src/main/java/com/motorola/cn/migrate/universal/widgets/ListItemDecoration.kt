/*
 * Draws the items of a RecyclerView adapter as one rounded card: getItemOffsets reserves space
 * around each child, and onDraw fills a surface-coloured shape into that space, so both must
 * classify a child the same way. Each child is checked in order as the single item, the group
 * header (position 0), the group footer (last position) or a middle item. Subclasses can change
 * that classification through the open predicates and can drop positions with
 * isNeedSkipDecoration. The type argument decides whether middle items are separated by an
 * unpainted gap and get inner corner radii.
 */
package com.motorola.cn.migrate.universal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R

open class ListItemDecoration(private val ctx: Context, private val type: Int
) : RecyclerView.ItemDecoration() {

    /**
     * The fill colour for every shape comes from the theme's colorSurface attribute and is
     * resolved once, at construction.
     */
    private val mPaint = Paint().apply {
        color = CommonUtils.getColorAttr(ctx, R.attr.colorSurface)
    }
    private val horizOutline = ctx.resources.getDimension(R.dimen.horizontal_outline).toInt()
    private val headerTopOutline = ctx.resources.getDimension(R.dimen.header_top_outline).toInt()
    private val tailBottomOutline = ctx.resources.getDimension(R.dimen.tail_bottom_outline).toInt()
    /**
     * This is the bottom gap under header and middle items. For any type other than
     * TYPE_HAS_DIVIDER it is 0, so neighbouring items touch.
     */
    private val itemDivider = if (type == TYPE_HAS_DIVIDER) {
        ctx.resources.getDimension(R.dimen.item_divider_size).toInt()
    } else {
        0
    }
    private val groupDivider = ctx.resources.getDimension(R.dimen.item_divider_size).toInt()

    private val groupOuterRadius = ctx.resources.getDimension(R.dimen.group_corner_radius)
    /**
     * This is the corner radius where neighbouring items meet. Without dividers it is 0, so those
     * corners stay square and the items join into one shape.
     */
    private val groupInnerRadius = if (type == TYPE_HAS_DIVIDER) {
        ctx.resources.getDimension(R.dimen.divider_corner_radius)
    } else {
        0F
    }

    companion object {
        const val TYPE_HAS_DIVIDER = 0

        const val TYPE_NO_DIVIDER = 1

        const val TAG = "ListGroupDivider"
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val viewHolder = parent.getChildViewHolder(view)

        // Skipped positions keep only the offsets that super set, and onDraw skips them too.
        if (isNeedSkipDecoration(viewHolder.bindingAdapterPosition)) {
            return
        }

        // Example with three items: position 0 gets top headerTopOutline and bottom itemDivider,
        // position 1 gets only bottom itemDivider, and position 2 gets bottom tailBottomOutline. A
        // one-item adapter gets both outlines.
        if (isSingleItem(viewHolder) || isItemGroupHeader(viewHolder)) {
            outRect.top = headerTopOutline
        }
        outRect.left = horizOutline
        outRect.right = horizOutline
        if (isSingleItem(viewHolder) || isItemGroupFooter(viewHolder)) {
            outRect.bottom = tailBottomOutline
        } else {
            outRect.bottom = itemDivider
        }
    }

    /**
     * 是否需要跳过decoration 的绘制
     */
    protected open fun isNeedSkipDecoration(position: Int): Boolean {
        return false
    }

    /**
     * 是否组尾
     */
    protected open fun isItemGroupFooter(viewHolder: RecyclerView.ViewHolder): Boolean {
        // A missing adapter counts as 0 items, and count > 1 leaves a one-item adapter to
        // isSingleItem.
        val count = viewHolder.bindingAdapter?.itemCount ?: 0
        return (count - 1) == viewHolder.bindingAdapterPosition && (viewHolder.bindingAdapter?.itemCount ?: 0) > 1
    }

    /**
     * 是否组头
     */
    private fun isItemGroupHeader(viewHolder: RecyclerView.ViewHolder): Boolean {
        return 0 == viewHolder.bindingAdapterPosition && (viewHolder.bindingAdapter?.itemCount ?: 0) > 1
    }

    /**
     * 是否单独一项
     */
    protected open fun isSingleItem(viewHolder: RecyclerView.ViewHolder): Boolean {
        // This is false when no adapter is bound, because null never equals 1.
        return 1 == viewHolder.bindingAdapter?.itemCount
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // The skip check uses the child's adapter position, the same value getItemOffsets passes.
        for (index in 0 until parent.childCount) {
            if (isNeedSkipDecoration(parent.getChildViewHolder(parent.getChildAt(index)).bindingAdapterPosition)) {
                continue
            }

            val view = parent.getChildAt(index)

            val viewHolder = parent.getChildViewHolder(view)

            // The single-item check must come first, since a one-item adapter's only child is also
            // position 0 and the last position.
            if (isSingleItem(viewHolder)) {
                drawRoundRect(view, c)
                continue
            }
            if (isItemGroupHeader(viewHolder)) {
                drawTopRoundRect(view, c)
                continue
            }
            if (isItemGroupFooter(viewHolder)) {
                drawBottomRoundRect(view, c)
                continue
            }

            // For a middle item only the view's own bounds, widened sideways, are filled. The
            // itemDivider gap reserved below the view stays unpainted and shows as the divider.
            c.drawRoundRect(
                view.left.toFloat() - horizOutline,
                view.top.toFloat(),
                view.right.toFloat() + horizOutline,
                view.bottom.toFloat(),
                groupInnerRadius,
                groupInnerRadius,
                mPaint
            )
        }
    }

    private fun drawTopRoundRect(child: View, c: Canvas) {
        val path = Path()
        path.fillType = Path.FillType.EVEN_ODD
        // The rect grows upward by headerTopOutline to cover the top offset. Radii run top-left,
        // top-right, bottom-right, bottom-left, so the top corners are outer and the bottom
        // corners inner.
        path.addRoundRect(
            RectF(
                child.left.toFloat() - horizOutline,
                child.top.toFloat() - headerTopOutline,
                child.right.toFloat() + horizOutline,
                child.bottom.toFloat()
            ), floatArrayOf(
                groupOuterRadius, groupOuterRadius, groupOuterRadius, groupOuterRadius,
                groupInnerRadius, groupInnerRadius, groupInnerRadius, groupInnerRadius
            ), Path.Direction.CW
        )
        c.drawPath(path, mPaint)
    }

    private fun drawBottomRoundRect(child: View, c: Canvas) {
        val path = Path()
        path.fillType = Path.FillType.EVEN_ODD
        // This mirrors the header: the rect extends down by tailBottomOutline, with outer radii on
        // the bottom corners.
        path.addRoundRect(
            RectF(
                child.left.toFloat() - horizOutline,
                child.top.toFloat(),
                child.right.toFloat() + horizOutline,
                child.bottom.toFloat() + tailBottomOutline
            ), floatArrayOf(
                groupInnerRadius, groupInnerRadius, groupInnerRadius, groupInnerRadius,
                groupOuterRadius, groupOuterRadius, groupOuterRadius, groupOuterRadius
            ), Path.Direction.CW
        )
        c.drawPath(path, mPaint)
    }

    private fun drawRoundRect(child: View, c: Canvas) {
        // The rect covers both the top and bottom outlines, with the outer radius on all four
        // corners.
        c.drawRoundRect(
            RectF(
                child.left.toFloat() - horizOutline,
                child.top.toFloat() - headerTopOutline,
                child.right.toFloat() + horizOutline,
                child.bottom.toFloat() + tailBottomOutline
            ), groupOuterRadius, groupOuterRadius, mPaint
        )
    }
}
