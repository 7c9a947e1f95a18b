/*
 * Describes one poster wallpaper by the name of the app that produced it, a wallpaper type and
 * optional image data. At construction it derives an image category from the app name. Equality,
 * hashing and text output are written by hand around those three constructor values.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

data class PosterWallpaperInfo(
        val appName: String,
        val wallpaperType: WallpaperType = WallpaperType.UNKNOWN,
        val wallpaperData: PosterWallpaperData? =null,
){
    /**
     * This is declared in the body, not the constructor. So copy() recomputes it from appName
     * instead of carrying over a value assigned later.
     */
    var wallpaperImageType: WallpaperImageType = WallpaperImageType.UNKNOWN

    init {
        // Only these exact names are recognised, and any other name leaves the category UNKNOWN.
        // The first two names have their own categories and every remaining one maps to PRELOAD.
        when (appName) {
            "com.apple.PhotosUIPrivate.PhotosPosterProvider"->wallpaperImageType = WallpaperImageType.PHOTOS
            "com.apple.PaperBoard.LegacyPoster"->wallpaperImageType = WallpaperImageType.LEGACY_PAPERBOARD
            "com.apple.NanoUniverse.AegirProxyApp.AegirPoster",
            "com.apple.UnityPoster.UnityPosterExtension",
            "com.apple.weather.poster",
            "com.apple.PridePoster.PridePosterExtension",
            "com.apple.EmojiPoster.EmojiPosterExtension",
            "com.apple.WallpaperKit.CollectionsPoster",
            "com.apple.GradientPoster.GradientPosterExtension"->wallpaperImageType = WallpaperImageType.PRELOAD
        }
    }


    override fun toString(): String {
        val builder = StringBuilder("PosterWallpaperInfo{")
        builder.append("wallpaperType: $wallpaperType")
            .append(", wallpaperImageType: $wallpaperImageType")
            .append(",")
        // Embeds the nested data's own text, or a null marker, before the closing brace.
        if (wallpaperData != null) {
            builder.append(" ")
            builder.append(wallpaperData.toString())
        } else {
            builder.append(" wallpaperData: null")
        }
        builder.append("}")
        return builder.toString()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality uses appName, wallpaperType and wallpaperData. wallpaperImageType is skipped
        // because init derives it from appName.
        if (other !is PosterWallpaperInfo) return false
        if (appName != other.appName) return false
        if (wallpaperType != other.wallpaperType) return false
        if (wallpaperData != other.wallpaperData) return false
        return true
    }

    override fun hashCode(): Int {
        var result = appName.hashCode()
        result = 31 * result + wallpaperType.hashCode()
        // Combines the same three values as equals, with 0 for missing data, so equal objects hash
        // alike.
        result = 31 * result + (wallpaperData?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val TAG = "PosterWallpaperInfo"
    }
}
