/*
 * Reads wallpaper metadata from an iOS backup. getWallpaperType turns a property-list file into a
 * WallpaperType. parseWallpaperImageInfo turns a JSON content file into a PosterWallpaperImage
 * that holds the image size and the visible frame. Both functions keep no state, log the reason
 * for each failure, and swallow exceptions, so callers only ever see UNKNOWN or null for missing,
 * malformed or incomplete input.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

import com.dd.plist.NSDictionary
import com.dd.plist.PropertyListParser
import com.motorola.cn.migrate.brcore.ioscable.data.JsonUtils
import com.motorola.cn.migrate.brcore.ioscable.data.PlistParser
import com.motorola.cn.migrate.universal.DMLog
import java.io.File

object PosterWallpaperUtils {

    const val TAG = "PosterWallpaperUtils"

    /**
     * Needs the converted plist to hold a root map with an Int selectedAppearanceType. For
     * example, 3 gives HOME_POSTER, while a missing or non-Int value gives UNKNOWN.
     */
    fun getWallpaperType(plistFile: File?): WallpaperType {
        if (null == plistFile || !plistFile.exists()) {
            DMLog.w(TAG, "getWallpaperType com.apple.posterkit.provider.supplementURL.homescreenConfiguration.plist is not exist")
            return WallpaperType.UNKNOWN
        }
        try {
            DMLog.i(TAG, "getWallpaperType start to parse wallpaper type from plist: ${plistFile.absolutePath}")
            // If the plist's top level is not a dictionary, this cast throws ClassCastException,
            // which the catch below turns into UNKNOWN.
            val dict = PropertyListParser.parse(plistFile) as NSDictionary
            val jsonDict = PlistParser.parseDictionary(dict)

            // Get wallpaper type
            val rootDict = jsonDict["root"]
            if (rootDict !is Map<*, *>) {
                DMLog.e(TAG, "getWallpaperType invalid plist file")
                return WallpaperType.UNKNOWN
            }
            val selectedAppearanceType = rootDict["selectedAppearanceType"]
            if (selectedAppearanceType is Int) {
                DMLog.i(TAG, "getWallpaperType selectedAppearanceType: $selectedAppearanceType")
                return WallpaperType.valueOf(selectedAppearanceType)
            } else {
                DMLog.w(TAG, "getWallpaperType can not get selectedAppearanceType config")
                return WallpaperType.UNKNOWN
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "getWallpaperType exception: ${e.message}")
        }
        // Reached only when an exception was caught above.
        return WallpaperType.UNKNOWN
    }

    /**
     * name and file are passed through unchanged, and only contentJson is read. Returns null
     * unless properties, a layout object, visibleFrame and imageSize are all present.
     */
    fun parseWallpaperImageInfo(
        name: String, file: File, contentJson: File?
    ): PosterWallpaperImage? {
        if (null == contentJson) {
            DMLog.e(TAG, "parseWallpaperInfo wallpaper content json file is null")
            return null
        }
        if (!contentJson.exists()) {
            DMLog.e(TAG, "parseWallpaperInfo wallpaper content json file is not exist")
            return null
        }
        try {
            val jsonContent = JsonUtils.fromFile(contentJson)
            if (null == jsonContent) {
                DMLog.e(TAG, "parseWallpaperInfo can not read JSONObject from wallpaper json file")
                return null
            }
            // version is only logged and never checked, so any version is accepted.
            val version = JsonUtils.getInt("version", jsonContent)
            val properties = JsonUtils.getJSONObject("properties", jsonContent)
            if (null == properties) {
                DMLog.e(TAG, "parseWallpaperInfo can not read properties from wallpaper json file")
                return null
            }
            // Fall back to the layout field when portraitLayout is absent
            var portraitLayout = JsonUtils.getJSONObject("portraitLayout", properties)
            if (null == portraitLayout) {
                portraitLayout = JsonUtils.getJSONObject("layout", properties)
            }
            if (null == portraitLayout) {
                DMLog.e(TAG, "parseWallpaperInfo can not read portraitLayout from wallpaper json file")
                return null
            }
            val visibleFrame = JsonUtils.getJSONObject("visibleFrame", portraitLayout)
            val imageSize = JsonUtils.getJSONObject("imageSize", portraitLayout)
            // Both objects are required. The six numbers are copied as read, without checking that
            // the frame lies inside the image.
            if (null != visibleFrame && null != imageSize) {
                val imageWidth = JsonUtils.getInt("Width", imageSize)
                val imageHeight = JsonUtils.getInt("Height", imageSize)
                val frameX = JsonUtils.getInt("X", visibleFrame)
                val frameY = JsonUtils.getInt("Y", visibleFrame)
                val frameWidth = JsonUtils.getInt("Width", visibleFrame)
                val frameHeight = JsonUtils.getInt("Height", visibleFrame)
                DMLog.d(
                    TAG,
                    "parseWallpaperInfo read wallpaper info: [version : $version] imageWidth($imageWidth), imageHeight($imageHeight), frameX($frameX), frameY($frameY), frameWidth($frameWidth), frameHeight($frameHeight)"
                )
                return PosterWallpaperImage(
                    name,
                    file,
                    imageWidth,
                    imageHeight,
                    frameX,
                    frameY,
                    frameWidth,
                    frameHeight
                )
            } else {
                DMLog.e(TAG, "parseWallpaperInfo can not read visibleFrame and imageSize from wallpaper json file")
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "parseWallpaperInfo exception: ${e.message}")
        }
        // Reached after the missing-frame branch or after a caught exception.
        return null
    }
}
