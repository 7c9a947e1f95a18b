/*
 * Text view that scrolls its single line as a marquee. Only the two-argument constructor, used
 * when inflating from layout XML, turns this on; a repeat limit of -1 means it repeats without
 * end.
 */
package com.motorola.cn.migrate.universal.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewDebug

import androidx.appcompat.widget.AppCompatTextView

class MoverMarqueeTV : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        isFocusable = true
        isFocusableInTouchMode = true
        marqueeRepeatLimit = -1
        isSingleLine = true
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    @ViewDebug.ExportedProperty(category = "focus")
    override fun isFocused(): Boolean {
        // Always reporting focus keeps TextView's marquee, which runs only for focused or selected
        // views, scrolling while another view holds real focus.
        return true
    }

}
