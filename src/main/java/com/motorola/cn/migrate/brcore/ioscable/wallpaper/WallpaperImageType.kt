/*
 * Plain enum of four image kinds, with no mapping from stored numbers.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

// wallpaper image type
enum class WallpaperImageType {
    UNKNOWN,
    LEGACY_PAPERBOARD,
    PHOTOS,
    PRELOAD,
}
