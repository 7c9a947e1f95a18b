/*
 * updateThemeIconState copies the secure setting into the shared sThemeIconEnable field, which
 * callers read later; the field follows changes of the setting only when the method runs again.
 */
package com.motorola.cn.migrate.universal

import android.content.Context
import android.provider.Settings

/**
 * Whether the launcher draws themed app icons, so that the app lists draw them the same way.
 */
object StyleUtil {
    /** The launcher's switch for themed icons. */
    private const val THEMED_ICON_SETTING = "themed_icon_enable"

    /** Null until updateThemeIconState has read the setting. */
    @JvmField
    var sThemeIconEnable: Boolean? = null

    fun updateThemeIconState(context: Context) {
        // 1 means on; 0, a missing setting or any other value means off.
        sThemeIconEnable = Settings.Secure.getInt(context.contentResolver, THEMED_ICON_SETTING, 0) == 1
    }
}
