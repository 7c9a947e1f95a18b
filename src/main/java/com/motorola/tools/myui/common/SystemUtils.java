/*
 * Reads the context's configuration and display to classify the current screen. It reports the
 * small cover display, landscape orientation, multi-window mode and desktop mode. Each method
 * reads state fresh on every call.
 */
package com.motorola.tools.myui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.WindowManager;

/**
 * 系统工具类
 */
public class SystemUtils {
    /** 小屏显示id*/
    private static final int CLI_DISPLAY = 1;

    /**
     * 判断是否卡片屏
     *
     * @param context 上下文
     * @return 卡片屏true
     */
    public static boolean isCliDisplay(Context context) {
        // Both conditions must hold: the screen size class is SMALL and the display id equals
        // CLI_DISPLAY (1).
        boolean isSmallScreenLayout = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        WindowManager manager = context.getSystemService(WindowManager.class);
        boolean isCliDisplay = false;
        if (manager != null) {
            // On API 30 and above, the context's own display is used. Older releases fall back to
            // the default display.
            int displayId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? context.getDisplay().getDisplayId() : manager.getDefaultDisplay().getDisplayId();
            isCliDisplay = displayId == CLI_DISPLAY;
        }
        return isSmallScreenLayout && isCliDisplay;
    }

    /**
     * 是否横向
     *
     * @param context 上下文
     * @return 横向true
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInMultiMode(Context context) {
        // Only an Activity can report multi-window mode, so any other context yields false.
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    public static boolean isDesktopMode(Context context) {
        final String desktopMode = "DesktopMode";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The match is a case-sensitive substring of the display name.
            return context.getDisplay().getName().contains(desktopMode);
        } else {
            return context.getSystemService(WindowManager.class).getDefaultDisplay().getName().contains(desktopMode);
        }
    }
}
