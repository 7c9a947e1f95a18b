/*
 * A vertical footer built from an icon and a line of text, inflated from footer_layout directly
 * into this layout. Init reads the FooterTip attributes, falling back to the footerTipStyle theme
 * style. These set the icon (default info outline), text appearance (default the theme's
 * textAppearanceBodyMedium), an optional top margin on the text, the text itself, text color and
 * icon tint. Init then fixes vertical orientation and equal top and bottom padding. setIcon,
 * setIconResource and setTextAppearance can change the icon and text style afterwards.
 */
package com.motorola.cn.migrate.universal.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.core.view.updateLayoutParams
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.motorola.cn.migrate.universal.R

class FooterTip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.footerTipStyle,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val mIcon: ShapeableImageView
    private val mContent: MaterialTextView

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.FooterTip,
            defStyleAttr,
            defStyleRes
        )
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below search them.
        val root = LayoutInflater.from(context).inflate(R.layout.footer_layout, this)
        mIcon = root.findViewById(R.id.icon) as ShapeableImageView
        mContent = root.findViewById(R.id.content) as MaterialTextView

        typedArray.getDrawable(R.styleable.FooterTip_footerIcon).apply {
            if (this != null) {
                setIcon(this)
            } else {
                setIconResource(R.drawable.ic_info_outline)
            }
        }

        // -1 marks "no textAppearance attribute", which triggers the theme lookup below.
        var contentAppearance = typedArray.getResourceId(R.styleable.FooterTip_android_textAppearance, -1)

        if (contentAppearance == -1) {
            contentAppearance = TypedValue().apply {
                context.theme.resolveAttribute(R.attr.textAppearanceBodyMedium, this, true)
            }.resourceId
        }

        // This is applied before the textColor attribute is read, so an explicit textColor
        // overrides the color that comes from the appearance.
        setTextAppearance(contentAppearance)

        val contentMarginTop = typedArray.getDimensionPixelSize(R.styleable.FooterTip_contentMarginTop, 0)
        // Zero keeps the layout's own margin. The value is set only when the params are
        // MarginLayoutParams.
        if (contentMarginTop != 0) {
            mContent.updateLayoutParams {
                if (this is MarginLayoutParams) {
                    this.topMargin = contentMarginTop
                }
            }
        }

        typedArray.getString(R.styleable.FooterTip_footerContent)?.let { mContent.text = it }

        typedArray.getColorStateList(R.styleable.FooterTip_android_textColor)
            ?.let { mContent.setTextColor(it) }

        typedArray.getColorStateList(R.styleable.FooterTip_iconTint)
            ?.let { mIcon.imageTintList = it }

        // Recycled only after the last attribute read above.
        typedArray.recycle()

        orientation = VERTICAL

        // The same pixel value is used for top and bottom, with no horizontal padding.
        resources.getDimensionPixelSize(R.dimen.footer_margin_vertical).apply {
            setPadding(0, this, 0, this)
        }
    }

    fun setTextAppearance(@StyleRes textAppearance: Int) {
        // -1 is ignored, so the "unset" marker from init is a no-op here too.
        if (textAppearance != -1) {
            mContent.setTextAppearance(textAppearance)
        }
    }

    fun setIcon(drawable: Drawable) {
        mIcon.setImageDrawable(drawable)
    }

    fun setIconResource(@DrawableRes resId: Int) {
        mIcon.setImageResource(resId)
    }
}
