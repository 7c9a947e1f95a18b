/*
 * Implements every Animator listener callback with an empty body, so subclasses override only the
 * callbacks they need.
 */
package com.motorola.cn.migrate.universal.report

import android.animation.Animator

open class AnimEndListener : Animator.AnimatorListener{
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
