/*
 * The primary constructor is private, so a rule is only built through the two public ones, and
 * each of those leaves exactly one of colorList and color non-null; readers can tell the kind of
 * rule by which one is set.
 */
package com.motorola.cn.migrate.universal

/**
 * One rule of LottieShader: the key path, the Lottie property and either a colour list
 * (GRADIENT_COLOR) or one colour (COLOR_FILTER).
 */
class ShaderRule private constructor(
    val keys: Array<String>,
    val lottieProperty: Any,
    val colorList: Array<Int>?,
    val color: Int?
) {
    constructor(keys: Array<String>, lottieProperty: Any, colorList: Array<Int>) :
        this(keys, lottieProperty, colorList, null)

    constructor(keys: Array<String>, lottieProperty: Any, color: Int) :
        this(keys, lottieProperty, null, color)
}
