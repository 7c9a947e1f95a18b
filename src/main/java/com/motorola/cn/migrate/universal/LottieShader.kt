/*
 * Collects recoloring rules for one animation view and, when apply is called, registers each rule
 * as a Lottie value callback on the layers its keys match. Rules have no effect until apply runs.
 * Only GRADIENT_COLOR and COLOR_FILTER rules are registered, and rules with any other property are
 * skipped.
 */
package com.motorola.cn.migrate.universal

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo

class LottieShader(private val lottieAnimationView: LottieAnimationView) {
    private val rules = ArrayList<ShaderRule>()

    fun addRule(keys: Array<String>, lottieProperty: Any, colorList: Array<Int>) {
        rules.add(ShaderRule(keys, lottieProperty, colorList))
    }

    fun addRule(keys: Array<String>, lottieProperty: Any, color: Int) {
        rules.add(ShaderRule(keys, lottieProperty, color))
    }

    fun apply() {
        for (rule in rules) {
            // A gradient rule returns the same color array on every frame.
            if (rule.lottieProperty == LottieProperty.GRADIENT_COLOR) {
                lottieAnimationView.addValueCallback(
                    KeyPath(*rule.keys), LottieProperty.GRADIENT_COLOR
                ) { _: LottieFrameInfo<Array<Int>>? -> rule.colorList }
            } else if (rule.lottieProperty == LottieProperty.COLOR_FILTER) {
                // A color-filter rule tints the matched content with SRC_ATOP; the rule's color is
                // read with !!, so a null color throws when the callback runs.
                lottieAnimationView.addValueCallback(
                    KeyPath(*rule.keys), LottieProperty.COLOR_FILTER
                ) { _: LottieFrameInfo<ColorFilter?>? ->
                    PorterDuffColorFilter(rule.color!!, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
    }
}
