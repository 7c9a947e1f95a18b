package com.motorola.tools.myui.common;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class ColorThemeUtils {
    private static final String TAG = "ColorThemeUtils";

    private static final String SCHEME_ANDROID_RESOURCE = "android.resource";
    private static final String THEME_PACKAGE_NAME_PREFIX = "com.motorola.cn.colortheme.theme";
    private static final String THEME_PACKAGE_NAME_DEFAULT = "com.motorola.cn.colortheme.default";
    private static final String KEY_THEME_CUSTOM_OVERLAY_PACKAGE = "theme_customization_overlay_packages";
    private static final String KEY_THEME_COLOR_SOURCE = "android.theme.customization.color_source";
    private static final String KEY_PRESET_COLOR_SOURCE = "preset";
    private static final String KEY_THEME_COLOR = "android.theme.customization.accent_color";
    private static final String PACKAGE_RESNAME_CONNECTOR = "_";
    private static final String LOTTIE_ANIMATION_RES_TYPE = "raw";

    /**
     * Being able to open the stream is the whole test, and any IOException means invalid. Because
     * isValid is set before the null check, a null stream still counts as valid.
     */
    public static boolean isValidUri(Context context, Uri uri) {
        boolean isValid = false;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            isValid = true;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "invalid uri: " + uri + ", message: " + e.getMessage());
        }
        return isValid;
    }

    private static String getThemeColorString(Context context) {
        // Returns "" when the setting is missing or unparsable, when the color source is not
        // "preset", or when no color is stored.
        String overlayStr = Settings.Secure.getString(context.getContentResolver(), KEY_THEME_CUSTOM_OVERLAY_PACKAGE);
        if (TextUtils.isEmpty(overlayStr)) {
            return "";
        }

        try {
            JSONObject overlayJSON = new JSONObject(overlayStr);
            // We only considered the case of setting preset theme.
            if (KEY_PRESET_COLOR_SOURCE.equalsIgnoreCase(overlayJSON.optString(KEY_THEME_COLOR_SOURCE))) {
                String color = overlayJSON.optString(KEY_THEME_COLOR);
                // Strips one leading '#' and lowercases it, so "#FF00AA" becomes "ff00aa".
                return TextUtils.isEmpty(color) ? "" : (color.startsWith("#") ? color.substring(1) : color).toLowerCase(Locale.ENGLISH);
            }
        } catch (JSONException exception) {
            Log.e(TAG, "invalid overlay package: " + overlayStr);
        }
        return "";
    }

    /**
     * 获取动画uri
     *
     * @param context 上下文
     * @param path    文件所在路径
     * @param url     动画名字
     * @return 文件url
     */
    public static Uri getJsonAnimationUri(Context context, String path, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // With path "com.motorola.actions" and url "anim", the resource name becomes
        // "com_motorola_actions_anim".
        if (!TextUtils.isEmpty(path)) {
            // such as com.motorola.actions will be replaced with com_motorola_actions.
            path = path.replace(".", PACKAGE_RESNAME_CONNECTOR);
            url = path + PACKAGE_RESNAME_CONNECTOR + url;
        }

        Uri uri;
        String colorName = getThemeColorString(context);
        if (!TextUtils.isEmpty(colorName)) {
            // The color is joined directly to the prefix with no separator, so "ff00aa" gives
            // "com.motorola.cn.colortheme.themeff00aa".
            String packageName = THEME_PACKAGE_NAME_PREFIX + colorName;
            uri = new Uri.Builder().scheme(SCHEME_ANDROID_RESOURCE)
                    .authority(packageName)
                    .appendPath(LOTTIE_ANIMATION_RES_TYPE)
                    .appendPath(url)
                    .build();
        } else {
            uri = new Uri.Builder().scheme(SCHEME_ANDROID_RESOURCE)
                    .authority(THEME_PACKAGE_NAME_DEFAULT)
                    .appendPath(LOTTIE_ANIMATION_RES_TYPE)
                    .appendPath(url)
                    .build();
        }
        // When the themed package lacks the resource, the result is null. The code does not retry
        // with the default package.
        return isValidUri(context, uri) ? uri : null;
    }
}
