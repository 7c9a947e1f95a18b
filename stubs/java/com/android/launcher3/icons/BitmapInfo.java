// Stand-in for the launcher's icon library (AOSP iconloaderlib, no served artifact): a drawn icon,
// handed out as a drawable, in grey for the themed look. Called members only.
package com.android.launcher3.icons;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public class BitmapInfo {
    private final Drawable icon;

    BitmapInfo(Drawable icon) {
        this.icon = icon;
    }

    /** flags 1 asks for the themed (monochrome) icon. */
    public Drawable newIcon(Context context, int flags) {
        Drawable drawable = icon.getConstantState().newDrawable(context.getResources()).mutate();
        // Themed here just greys the icon; the library tints its monochrome layer instead.
        if ((flags & 1) != 0) {
            ColorMatrix grey = new ColorMatrix();
            grey.setSaturation(0);
            drawable.setColorFilter(new ColorMatrixColorFilter(grey));
        }
        return drawable;
    }
}
