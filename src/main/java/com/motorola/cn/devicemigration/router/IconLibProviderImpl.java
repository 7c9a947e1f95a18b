/*
 * Exposes icon helpers to other modules under a router path. Each method passes its arguments
 * unchanged to the shared OldDeviceUtils instance and returns that result. init does nothing, so
 * no setup call is needed before using the other methods.
 */
package com.motorola.cn.devicemigration.router;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.motorola.cn.devicemigration.OldDeviceUtils;
import com.motorola.cn.migrate.olddevice.router.IconLibProvider;

@Route(path = "/appRouter/IconLibProvider")
public class IconLibProviderImpl implements IconLibProvider {
    @Override
    public void init(Context context) {
    }

    @Override
    public BitmapDrawable scaleDrawable(Resources res, Drawable target, int width, int height) {
        return OldDeviceUtils.INSTANCE.scaleDrawable(res, target, width, height);
    }

    @Override
    public Drawable getMotoThemeIcon(Context context, LauncherActivityInfo info) {
        return OldDeviceUtils.INSTANCE.getMotoThemeIcon(context, info);
    }
}
