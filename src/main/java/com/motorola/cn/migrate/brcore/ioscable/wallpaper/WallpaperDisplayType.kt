/*
 * Classifies wallpaper display: valueOf maps flag 0 to SINGLE, 1 to SHUFFLE, and anything else to
 * UNKNOWN.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

enum class WallpaperDisplayType {
    UNKNOWN,
    SINGLE,
    SHUFFLE;

    companion object {

        fun valueOf(flag: Int): WallpaperDisplayType {
            return when (flag) {
                0 -> SINGLE
                1 -> SHUFFLE
                else -> UNKNOWN
            }
        }
    }
}
