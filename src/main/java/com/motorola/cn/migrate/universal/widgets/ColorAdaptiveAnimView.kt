/*
 * A Lottie animation view that recolors named layers with a solid tint. At construction it reads
 * up to ten layer color attributes. Each one is either a direct color or a theme attribute
 * reference resolved against the context theme, and nonzero results are kept under the names
 * "layer_1" to "layer_10". Each kept entry then gets a COLOR_FILTER value callback on every key
 * path through that layer name. setAnimRawResWithLayerColor loads a raw animation and tints layers
 * by argument position instead.
 */
package com.motorola.cn.migrate.universal.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.Animation
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.motorola.cn.migrate.universal.R

class ColorAdaptiveAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    /**
     * Scratch value that getLayerColor overwrites on every call; it is only read during init.
     */
    private val value = TypedValue()

    /**
     * Maps layer name to ARGB color; it is filled and consumed only in init.
     */
    private val layerSet = HashMap<String, Int>()



    init {
        context.obtainStyledAttributes(
            attrs, R.styleable.ColorAdaptiveAnimView
        ).apply {
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_1_color).let {
                // A result of zero is skipped. That covers an unset attribute (getLayerColor
                // returns 0) and also an explicit fully transparent color, so neither one adds a
                // tint.
                if (it != 0) {
                    // not Color.TRANSPARENT
                    layerSet[L1_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_2_color).let {
                if (it != 0) {
                    layerSet[L2_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_3_color).let {
                if (it != 0) {
                    layerSet[L3_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_4_color).let {
                if (it != 0) {
                    layerSet[L4_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_5_color).let {
                if (it != 0) {
                    layerSet[L5_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_6_color).let {
                if (it != 0) {
                    layerSet[L6_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_7_color).let {
                if (it != 0) {
                    layerSet[L7_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_8_color).let {
                if (it != 0) {
                    layerSet[L8_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_9_color).let {
                if (it != 0) {
                    layerSet[L9_NM] = it
                }
            }
            getLayerColor(this, R.styleable.ColorAdaptiveAnimView_myui_layer_10_color).let {
                if (it != 0) {
                    layerSet[L10_NM] = it
                }
            }
        }.recycle()


        // KeyPath("**", name, "**") matches that layer at any depth along with its children.
        // SRC_ATOP paints the given color only where the layer already has content, keeping its
        // shape and alpha.
        layerSet.forEach {
            addValueCallback(
                KeyPath("**", it.key, "**"),
                LottieProperty.COLOR_FILTER
            ) { _ ->
                PorterDuffColorFilter(it.value, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Returns 0 when the attribute is absent. A "?attr" reference is resolved through the theme.
     * Any other value goes through getColor, with white as the fallback.
     */
    private fun getLayerColor(typedArray: TypedArray, attr: Int): Int {
        if (!typedArray.getValue(attr, value)) return 0
        return if (value.type == TypedValue.TYPE_ATTRIBUTE) {
            getColorByAttr(value.data)
        } else {
            typedArray.getColor(attr, Color.WHITE)
        }
    }

    /**
     * Looks up a single attribute in the context theme, so index 0 is its only slot; white is
     * returned if the theme lacks it. The finally block recycles the array even if getColor
     * throws.
     */
    private fun getColorByAttr(attr: Int): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attr))

        try {
            return typedArray.getColor(0, Color.WHITE)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Colors map by position: index 0 goes to layer_1. For example, (raw, RED, BLUE) tints layer_1
     * red and layer_2 blue. Any colors past the tenth are ignored.
     */
    fun setAnimRawResWithLayerColor(rawRes: Int, vararg layerColors: Int) {
        super.setAnimation(rawRes)
        layerColors.forEachIndexed { index, color ->
            if (index < MAX_SUPPORTED_LAYERS) {
                addValueCallback(
                    KeyPath("**", "layer_${index + 1}", "**"),
                    LottieProperty.COLOR_FILTER
                ) { _ ->
                    PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun setAnimation(animation: Animation?) {
        super.setAnimation(animation)
    }

    companion object {
        /**
         * Matches the ten L*_NM layer names that init reads.
         */
        private const val MAX_SUPPORTED_LAYERS = 10
        private const val L1_NM = "layer_1"
        private const val L2_NM = "layer_2"
        private const val L3_NM = "layer_3"
        private const val L4_NM = "layer_4"
        private const val L5_NM = "layer_5"
        private const val L6_NM = "layer_6"
        private const val L7_NM = "layer_7"
        private const val L8_NM = "layer_8"
        private const val L9_NM = "layer_9"
        private const val L10_NM = "layer_10"
    }
}
