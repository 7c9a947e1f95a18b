package com.motorola.cn.migrate.brcore.ioscable.wallpaper

import java.io.File

class PosterWallpaperImage(
    val name: String ="",
    val file: File? = null,
    val width: Int = 0,
    var height: Int = 0,
    val frameX: Int = 0,
    val frameY: Int = 0,
    val frameWidth: Int = 0,
    val frameHeight: Int = 0
) {

    /**
     * The left coordinate of cropping, with Y-axis coordinates starting from top-left
     */
    val mCropLeft: Int
    /**
     * The right coordinate of cropping, with Y-axis coordinates starting from top-left
     */
    var mCropRight: Int

    /**
     * The top coordinate of cropping, with Y-axis coordinates starting from top-left
     */
    var mCropTop: Int
    /**
     * The bottom coordinate of cropping, with Y-axis coordinates starting from top-left
     */
    var mCropBottom: Int

    init {
        mCropLeft = frameX

        mCropRight = frameX + frameWidth
        // compatible with the condition that the cut size is wider than the image size.
        if (mCropRight > width) {
            mCropRight = width
        }

        // The frame's Y is measured from the bottom, so it is flipped to a top-left origin; e.g.
        // height 100, frameY 10, frameHeight 30 gives top 60 and bottom 90.
        val cropMin = (height - (frameY + frameHeight))
        mCropTop = cropMin

        mCropBottom = cropMin + frameHeight
        // Due to the inability to crop layers outside the image range
        if (cropMin < 0) { mCropTop = 0 }
        if (mCropBottom > height) { mCropBottom = height }
    }


    override fun toString(): String {
        return String.format(
            "WallpaperImage(%d, %d), frame(%d, %d, %d, %d)" + " -> crop(%d, %d, %d, %d)",
            width, height, frameX, frameY, frameWidth, frameHeight,
            mCropLeft, mCropTop, mCropRight - mCropLeft, mCropBottom - mCropTop
        )
    }
}
