/*
 * Maps a SettingsItem to the text shown for it in the data-selection list. getItemTitle picks a
 * localized string resource from the item's category and, for some categories, from its name.
 * getItemDesc returns the item's own title only for those categories. Categories are compared by
 * their enum constant's name as a String.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.motorola.cn.migrate.brcore.settings.SettingsCategory
import com.motorola.cn.migrate.brcore.settings.SettingsItem
import com.motorola.cn.migrate.olddevice.R

/**
 * Must be called from a composable because stringResource reads the current resources. Unknown
 * categories fall back to category_unknown, and so do unknown names in the HOME_SETTINGS,
 * PERSONALIZE and RINGTONE categories.
 */
@Composable
fun getItemTitle(item: SettingsItem): String {
   return when {
        // Branches are tested from top to bottom against item.category, and the first matching
        // enum name wins.
        item.category == SettingsCategory.HOME_SETTINGS.name -> {
            // Example: category HOME_SETTINGS with name launcher_style gives home_screen_style,
            // while name launcher_grid would give category_unknown.
            when (item.name) {
                "launcher_app_label" -> stringResource(R.string.home_screen_app_label)
                "launcher_style" -> stringResource(R.string.home_screen_style)
                "launcher_icon_size" -> stringResource(R.string.home_screen_icon_size)
                else -> stringResource(R.string.category_unknown)
            }
        }

        item.category == SettingsCategory.PERSONALIZE.name -> {
            when (item.name) {
                "personalize_icon_pack" -> stringResource(R.string.personalize_ic_pack)
                "personalize_color" -> stringResource(R.string.personalize_color)
                "personalize_theme" -> stringResource(R.string.personalize_theme)
                "personalize_font_style" -> stringResource(R.string.personalize_font_style)
                "personalize_aod" -> stringResource(R.string.personalize_ic_aod)
                "personalize_icon_shape" -> stringResource(R.string.personalize_ic_shape)
                "personalize_dark_mode" -> stringResource(R.string.personalize_dark_mode)
                else -> stringResource(R.string.category_unknown)
            }
        }

        // From here through the wallpaper branches, the title depends only on the category, and
        // item.name is ignored.
        item.category == SettingsCategory.VOLUME.name ->
            stringResource(R.string.settings_volume)

        item.category == SettingsCategory.FONT_SIZE.name ->
            stringResource(R.string.settings_font_scale)

        item.category == SettingsCategory.DISPLAY_SIZE.name ->
            stringResource(R.string.settings_display_size)

        item.category == SettingsCategory.LAUNCHER.name ->
            stringResource(R.string.home_screen_layout)

        item.category == SettingsCategory.RINGTONE.name -> {
            when (item.name) {
                "call_ringtone" -> stringResource(R.string.personalize_call_ringtone)
                "call_ringtone_2" -> stringResource(R.string.personalize_call_ringtone_2)
                "notification_ringtone" -> stringResource(R.string.personalize_notif_ringtone)
                "alarm_ringtone" -> stringResource(R.string.personalize_alarm_ringtone)
                else -> stringResource(R.string.category_unknown)
            }
        }

        item.category == SettingsCategory.HOME_WALLPAPER.name ->
            stringResource(R.string.personalize_wallpaper_home)

        item.category == SettingsCategory.LOCK_WALLPAPER.name ->
            stringResource(R.string.personalize_wallpaper_lock)

        item.category == SettingsCategory.EXTERNAL_WALLPAPER.name ->
            stringResource(R.string.personalize_wallpaper_external)
        else -> stringResource(R.string.category_unknown)
    }
}

/**
 * Returns item.title for RINGTONE, PERSONALIZE and HOME_SETTINGS, the same three categories whose
 * titles getItemTitle derives from item.name. Every other category gets an empty string.
 */
@Composable
fun getItemDesc(item: SettingsItem): String {
    return when {
        item.category == SettingsCategory.RINGTONE.name -> {
            item.title
        }

        item.category == SettingsCategory.PERSONALIZE.name -> {
            item.title
        }
        item.category == SettingsCategory.HOME_SETTINGS.name -> {
            item.title
        }
        else -> {
            ""
        }
    }
}
