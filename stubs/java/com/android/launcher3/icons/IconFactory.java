// Stand-in for the launcher's icon library (AOSP iconloaderlib, no served artifact): draws an app
// icon at the launcher's icon size, badged for a profile other than the current user's. Called
// members only.
package com.android.launcher3.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Process;

public class IconFactory extends BaseIconFactory implements AutoCloseable {
    private final Context context;
    private final int iconSize;

    private IconFactory(Context context) {
        this.context = context;
        iconSize = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    public static IconFactory obtain(Context context) {
        return new IconFactory(context.getApplicationContext());
    }

    public BitmapInfo createBadgedIconBitmap(Drawable icon, IconOptions options) {
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawn as given; the library shapes and normalises it.
        icon.setBounds(0, 0, iconSize, iconSize);
        icon.draw(canvas);
        Drawable drawn = new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap);
        if (options != null && options.user != null && !options.user.equals(Process.myUserHandle())) {
            drawn = context.getPackageManager().getUserBadgedIcon(drawn, options.user);
        }
        return new BitmapInfo(drawn);
    }

    /**
     * No pool here; the library's close returns the factory to the pool obtain uses.
     */
    @Override
    public void close() {
    }
}
