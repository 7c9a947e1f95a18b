/*
 * Room entity for one setting row. An id of 0 lets Room assign the key on insert. New rows start
 * selected, not applied, with errorType NOT_HANDLED.
 */
package com.motorola.cn.migrate.brcore.settings

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.motorola.cn.migrate.universal.room.ErrorType

@Entity(tableName = "settings_table")
data class SettingsItem(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    val category: String,
    var name: String = "",
    var value: Float = 0.0f,
    var path:String = "",
    var size: Long = 0,
    var title: String = "",
    var isSelected: Boolean = true,
    var isApplied: Boolean = false,
    var extra: String = "",
    var errorType: Int = ErrorType.NOT_HANDLED.value
) {
    /**
     * Picks a fixed rank from the category and, for RINGTONE, PERSONALIZE and HOME_SETTINGS, also
     * from the name. Unmatched categories such as VOLUME, WIFI_INFO or PKB get 100, and so do
     * unmatched ringtone or home names. An unmatched PERSONALIZE name gets 1 instead. Ranks can
     * tie: both call ringtones give 13, and HOME_WALLPAPER and launcher_style both give 1.
     */
    fun getRank(): Int {
        return when (category) {
            "LAUNCHER" -> 11
            "RINGTONE" -> when (name) {
                "call_ringtone" -> 13
                "call_ringtone_2" -> 13
                "notification_ringtone" -> 14
                "alarm_ringtone" -> 15
                else -> 100
            }
            "HOME_WALLPAPER" -> 1
            "LOCK_WALLPAPER" -> 2
            "EXTERNAL_WALLPAPER" -> 3
            "FONT_SIZE" -> 9
            "DISPLAY_SIZE" -> 10
            "PERSONALIZE" -> when (name) {
                "personalize_theme" -> 4
                "personalize_font_style" -> 5
                "personalize_color" -> 6
                "personalize_icon_pack" -> 7
                "personalize_icon_shape" -> 8
                "personalize_aod" -> 12
                "personalize_dark_mode" -> 16
                else -> 1
            }
            "HOME_SETTINGS" -> when (name) {
                "launcher_style" -> 1
                "launcher_icon_size" -> 2
                "launcher_app_label" -> 3
                else -> 100
            }
            else -> 100
        }
    }
}
