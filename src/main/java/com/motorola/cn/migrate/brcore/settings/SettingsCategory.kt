/*
 * Category values stored by name in settings_table, e.g. LAUNCHER.name in queryLauncherState.
 */
package com.motorola.cn.migrate.brcore.settings

enum class SettingsCategory {
    LAUNCHER, RINGTONE, VOLUME, HOME_WALLPAPER,
    LOCK_WALLPAPER, EXTERNAL_WALLPAPER,
    FONT_SIZE, DISPLAY_SIZE, WIFI_INFO,
    PKB, HOME_SETTINGS, PERSONALIZE
}
