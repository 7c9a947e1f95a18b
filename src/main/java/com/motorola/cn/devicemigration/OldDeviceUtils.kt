/*
 * Handles drawables for app icons. scaleDrawable first draws the drawable into a bitmap at its
 * intrinsic size, then scales that bitmap to w by h. getMotoThemeIcon passes a launcher activity's
 * badged icon through the launcher3 IconFactory for the activity's user. Theming is applied when
 * StyleUtil enables it.
 */
package com.motorola.cn.devicemigration

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.android.launcher3.icons.BaseIconFactory.IconOptions
import com.android.launcher3.icons.ComponentDrawable
import com.android.launcher3.icons.IconFactory
import com.motorola.cn.migrate.universal.StyleUtil

object OldDeviceUtils {
    /**
     * Passed to getBadgedIcon, where zero asks for the default density.
     */
    const val DEFAULT_DENSITY: Int = 0
    fun scaleDrawable(res: Resources, d: Drawable, w: Int, h: Int): BitmapDrawable {
        val width: Int = d.getIntrinsicWidth()
        val height: Int = d.getIntrinsicHeight()
        val oldbmp: Bitmap = drawableToBitmap(d)
        val matrix = Matrix()
        // For example, a 48x48 drawable scaled to w=96 and h=72 gives sx=2.0 and sy=1.5.
        val sx: Float = (w.toFloat()) / (width.toFloat())
        val sy: Float = (h.toFloat()) / (height.toFloat())
        matrix.postScale(sx, sy)
        val newbmp: Bitmap =
            Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true)
        return BitmapDrawable(res, newbmp)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width: Int = drawable.getIntrinsicWidth()
        val height: Int = drawable.getIntrinsicHeight()
        // The intrinsic width and height must be positive, because createBitmap rejects sizes of
        // zero or less.
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bitmap)
        // Without bounds, draw would paint nothing. This call also resets the caller's drawable
        // bounds in place.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    fun getMotoThemeIcon(context: Context, appInfo: LauncherActivityInfo): Drawable {
        val iconDrawable: Drawable = appInfo.getBadgedIcon(DEFAULT_DENSITY)
        val drawable: Drawable = ComponentDrawable(iconDrawable, appInfo.componentName)
        val factory: IconFactory = IconFactory.obtain(context)
        val iconOptions: IconOptions = IconOptions()
        iconOptions.setUser(appInfo.user)
        // newIcon gets 1 when sThemeIconEnable is true and 0 otherwise, including when it is null.
        val appIcon: Drawable = factory.createBadgedIconBitmap(drawable, iconOptions)
            .newIcon(
                context,
                if (StyleUtil.sThemeIconEnable == true) 1 else 0
            )
        // The factory is released once the icon is built and must not be used afterwards.
        factory.close()
        return appIcon
    }
}
