/*
 * Shows a full-screen, transparent, untitled dialog with a centered image that spins without
 * stopping, and the back key cannot dismiss it. All setup runs from the constructor, so a new
 * instance is ready to show.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import com.motorola.cn.migrate.newdevice.R

class LoadingDialog(context: Context) : Dialog(context) {
    private fun init() {
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)

        val img = findViewById<ImageView>(R.id.loading_img)
        // The pivot is at half the image's own width and height, so the image turns about its
        // center, one full turn per second at constant speed, repeating forever.
        val rotateAnimation =
            RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            ).apply {
                duration = 1000
                interpolator = LinearInterpolator()
                repeatCount = RotateAnimation.INFINITE
            }
        img.startAnimation(rotateAnimation)
    }

    init {
        init()
    }

    /**
     * The body is empty and super is not called, so the back key does nothing and the dialog must
     * be dismissed in code.
     */
    override fun onBackPressed() {
        // Disable back key.
    }
}
