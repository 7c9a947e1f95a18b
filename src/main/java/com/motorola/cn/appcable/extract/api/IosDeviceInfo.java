/*
 * Holds a device's iOS version as an IosVersion value, parsed from a dotted version string and
 * left at IOS_BELOW_14 until a usable string is set.
 */
package com.motorola.cn.appcable.extract.api;

import android.text.TextUtils;

import com.motorola.cn.migrate.universal.DMLog;

public class IosDeviceInfo {

    private static final String TAG = "IosDeviceInfo";

    private IosVersion iosVersion = IosVersion.IOS_BELOW_14;

    public void setIosVersion(final String version) {
        DMLog.INSTANCE.d(TAG, "----------------------- setIosVersion -----------------------: " + version);
        // Null or empty input keeps the current value.
        if (TextUtils.isEmpty(version)) return;

        // Only the major version number is taken into account
        String[] parts = version.split("\\.");
        if (parts.length >= 1) {
            int versionCode = 0;
            try {
                versionCode = Integer.parseInt(parts[0]);
            } catch (Exception ignore) {
            }

            // A non-numeric major part leaves versionCode at 0, which maps to IOS_BELOW_14;
            // "17.4.1" gives 17 and IOS_17.
            iosVersion = IosVersion.valueOf(versionCode);
            DMLog.INSTANCE.i(TAG, "setIosVersion version: " + iosVersion);
        }
    }

    public IosVersion getIosVersion() {
        return iosVersion;
    }

}
