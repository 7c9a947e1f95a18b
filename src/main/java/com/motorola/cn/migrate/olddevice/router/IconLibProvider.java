/*
 * Declares the two icon calls this module reaches through ARouter, with no compile-time dependency
 * on the module holding the icon library. One returns a BitmapDrawable from resources, a drawable
 * and a size; the other returns an icon for a LauncherActivityInfo.
 */
package com.motorola.cn.migrate.olddevice.router;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * App icons as the launcher draws them, served through ARouter at /appRouter/IconLibProvider by
 * the app module (the icon library lives there).
 */
public interface IconLibProvider extends IProvider {
    BitmapDrawable scaleDrawable(Resources res, Drawable target, int width, int height);

    Drawable getMotoThemeIcon(Context context, LauncherActivityInfo info);
}
