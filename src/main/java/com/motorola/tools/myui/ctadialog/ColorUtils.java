/*
 * Colour and window helpers for this package. They decide whether a colour is light and set the
 * navigation bar icon shade to match.
 */
package com.motorola.tools.myui.ctadialog;

import android.view.Window;

import androidx.core.view.WindowCompat;

class ColorUtils {

    /**
     * A colour counts as light when its relative luminance is above 0.5; alpha is ignored, so 0
     * (transparent) counts as dark.
     */
    static boolean isColorLight(int color) {
        // For example, white gives 1.0 and counts as light. Mid grey 0xFF808080 gives about 0.22
        // and counts as dark.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Light makes the navigation bar icons dark, to stay visible on a light background.
     */
    static void setLightNavigationBar(Window window, boolean isLight) {
        WindowCompat.getInsetsController(window, window.getDecorView())
                .setAppearanceLightNavigationBars(isLight);
    }
}
