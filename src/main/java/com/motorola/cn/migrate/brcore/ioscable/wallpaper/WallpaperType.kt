/*
 * Maps selectedAppearanceType numbers to appearance kinds: 0 gives LOCK_POSTER, not the ordinal-0
 * UNKNOWN, and values outside 0–3 give UNKNOWN.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

// wallpaper appearance type
enum class WallpaperType {
    UNKNOWN,
    LOCK_POSTER,
    SOLID_COLOR,
    GRADIENT_COLOR,
    HOME_POSTER;

    companion object {

        fun valueOf(flag: Int): WallpaperType {
            return when (flag) {
                0 -> LOCK_POSTER
                1 -> SOLID_COLOR
                2 -> GRADIENT_COLOR
                3 -> HOME_POSTER
                else -> UNKNOWN
            }
        }
    }
}
