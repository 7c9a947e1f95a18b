/*
 * Converts between sp and pixels by multiplying or dividing by the display's scaledDensity; for
 * example, 14sp at 2.0 becomes 28px.
 */
package com.motorola.tools.myui.privacypermissiondialog;

import android.content.Context;

public class DimenUtils {
    public static float sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (spValue * fontScale);
    }

    public static float px2sp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
