/*
 * Pairs a display type with an ordered list of images, with value equality and a readable text
 * form.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

data class PosterWallpaperData(
    val wallpaperDisplayType: WallpaperDisplayType = WallpaperDisplayType.UNKNOWN,
    val wallpaperImageList: MutableList<PosterWallpaperImage> = mutableListOf(),
) {
    override fun toString(): String {
        val builder = StringBuilder("PosterWallpaperData{")
        builder.append("wallpaperDisplayType: $wallpaperDisplayType").append("; ")
        for (wallpaperImage in wallpaperImageList) {
            builder.append("wallpaper image: $wallpaperImage").append("; ")
        }
        // Removes the trailing "; ". The one after the display type is always there, so the delete
        // stays in range even with no images.
        builder.delete(builder.length - 2, builder.length)
        return builder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PosterWallpaperData) return false
        if (wallpaperDisplayType != other.wallpaperDisplayType) return false
        // The lists match only when they hold the same images in the same order.
        // PosterWallpaperImage has no equals override, so images compare by reference.
        if (wallpaperImageList != other.wallpaperImageList) return false
        return true
    }

    override fun hashCode(): Int {
        var result = wallpaperDisplayType.hashCode()
        result = 31 * result + wallpaperImageList.hashCode()
        return result
    }

}
