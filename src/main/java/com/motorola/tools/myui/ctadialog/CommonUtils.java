/*
 * Decides whether the dialog should handle edge-to-edge insets. This requires both that the device
 * runs API 35 or later and that the app targets API 35 or later.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

class CommonUtils {
    private static final String TAG = "CommonUtils";

    static boolean isSDKOnV() {
        return Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    static boolean isAppTargetSdkOnV(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return appInfo.targetSdkVersion
                    >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
        } catch (Exception e) {
            Log.e(TAG, "isAppTargetSdkOnV get target sdk version exception", e);
        }
        return false;
    }

    static boolean isEnableEdgeToEdge(Context context) {
        // The check short-circuits, so the package lookup is skipped on older devices.
        return isSDKOnV() && isAppTargetSdkOnV(context);
    }
}
