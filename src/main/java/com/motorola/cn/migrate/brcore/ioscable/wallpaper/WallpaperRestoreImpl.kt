/*
 * Restores the home and lock screen wallpapers from an iOS backup onto this Android device.
 * restoreWallpaper looks for the two cpbitmap files under the cable extract directory. It converts
 * each one to a PNG in the app's external files directory with convertCPBitmapToPNG, then applies
 * the results through setWallpaper and WallpaperManager. When only one screen's image converts,
 * that image is used for both screens. The returned IosReportBean counts each wallpaper actually
 * applied and adds up the PNG sizes.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

import android.app.Application
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import com.motorola.cn.appcable.CableConstant
import com.motorola.cn.migrate.brcore.ioscable.data.IosReportBean
import com.motorola.cn.migrate.brcore.ioscable.data.emptyReport
import com.motorola.cn.migrate.universal.DMLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Paths
import okhttp3.internal.closeQuietly

open class WallpaperRestoreImpl(val app: Application) {

    companion object {

        private const val TAG = "WallpaperRestoreImpl"

        private const val IOS_WALLPAPER_ROOT_PATH = "ios_wallpaper"

        private const val IOS_LOCK_WALLPAPER_PATH =
            "HomeDomain/Library/SpringBoard/LockBackground.cpbitmap"

        private const val IOS_HOME_WALLPAPER_PATH =
            "HomeDomain/Library/SpringBoard/HomeBackground.cpbitmap"

        private const val IOS_HOME_WALLPAPER_NAME = "home_wallpaper.png"

        private const val IOS_LOCK_WALLPAPER_NAME = "lock_wallpaper.png"
    }

    /**
     * Resolved once, when the object is built, from the Application given to the constructor.
     */
    private val wallpaperManager: WallpaperManager =
        app.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager

    /**
     * Home is converted before lock, but the two are independent: a failure in one only makes the
     * other serve as the fallback. Example: lock converts but home does not, so lock_wallpaper.png
     * is set on both screens, count becomes 2, and fileSize gets its length added twice.
     */
    fun restoreWallpaper() : IosReportBean {
        DMLog.i(TAG, "restoreWallpaper start to restore IOS wallpaper")
        val report = IosReportBean()
        val baseExtractDirectory = CableConstant.getBaseExtractDirectory()
        val wallpaperFile = File(baseExtractDirectory, IOS_HOME_WALLPAPER_PATH)
        // Yields the PNG path as a string, or null when the source is absent, the conversion
        // fails, or an IOException is raised.
        val homeWallpaperImage = if (wallpaperFile.exists()) {
            try {
                val destWallpaperPath =
                    app.getExternalFilesDir(IOS_WALLPAPER_ROOT_PATH)
                val destWallpaperFile =
                    Paths.get(destWallpaperPath!!.absolutePath, IOS_HOME_WALLPAPER_NAME)
                DMLog.d(TAG, "restoreWallpaper start to copy home wallpaper from: ${wallpaperFile.absolutePath} to $destWallpaperFile")
                if(convertCPBitmapToPNG(wallpaperFile, File(destWallpaperFile.toString()))) {
                    destWallpaperFile.toString()
                } else {
                    null
                }
            } catch (e: IOException) {
                DMLog.e(TAG, "restoreWallpaper copy home wallpaper exception: ${e.message}")
                null
            }
        } else {
            DMLog.w(TAG, "restoreWallpaper home wallpaper not exist: ${wallpaperFile.absolutePath}")
            null
        }

        val baseExtractDirectory2 = CableConstant.getBaseExtractDirectory()
        val wallpaperFile2 = File(baseExtractDirectory2, IOS_LOCK_WALLPAPER_PATH)
        val lockWallpaperImage = if (wallpaperFile2.exists()) {
            try {
                val destWallpaperPath =
                    app.getExternalFilesDir(IOS_WALLPAPER_ROOT_PATH)
                val destWallpaperFile =
                    Paths.get(destWallpaperPath!!.absolutePath, IOS_LOCK_WALLPAPER_NAME)
                DMLog.d(TAG, "restoreWallpaper start to copy lock wallpaper from: ${wallpaperFile2.absolutePath} to $destWallpaperFile")
                if(convertCPBitmapToPNG(wallpaperFile2, File(destWallpaperFile.toString()))) {
                    destWallpaperFile.toString()
                } else {
                    null
                }
            } catch (e: IOException) {
                DMLog.e(TAG, "restoreWallpaper copy lock wallpaper exception: ${e.message}")
                null
            }
        } else {
            DMLog.w(TAG, "restoreWallpaper lock wallpaper not exist: ${wallpaperFile2.absolutePath}")
            null
        }

        if (homeWallpaperImage == null && lockWallpaperImage == null) {
            DMLog.w(TAG, "restoreWallpaper home wallpaper and lock wallpaper are all not exist")
            // Returns the shared emptyReport, and the report built above goes unused.
            return emptyReport
        }

        // Falls back to the lock image when the home image is missing.
        val destHomeWallpaperImage = homeWallpaperImage ?: lockWallpaperImage
        if (null != destHomeWallpaperImage && setWallpaper(
                destHomeWallpaperImage,
                WallpaperManager.FLAG_SYSTEM
            )
        ) {
            // Only a successful set is counted. fileSize sums the PNG sizes, not the sizes of the
            // original cpbitmap files.
            report.count++
            report.fileSize += File(destHomeWallpaperImage).length()
        }

        val destLockWallpaperImage = lockWallpaperImage ?: homeWallpaperImage
        if (null != destLockWallpaperImage && setWallpaper(
                destLockWallpaperImage,
                WallpaperManager.FLAG_LOCK
            )
        ) {
            report.count++
            report.fileSize += File(destLockWallpaperImage).length()
        }
        return report
    }

    /**
     * Applies one image to the screen chosen by wallpaperType, which is FLAG_SYSTEM or FLAG_LOCK.
     * The stream is opened before the try, so a missing file throws to the caller. Otherwise the
     * finally block closes the stream on every return path.
     */
    protected fun setWallpaper(wallpaperImagePath: String, wallpaperType: Int): Boolean {
        val stream = FileInputStream(wallpaperImagePath)
        try {
            val result = try {
                // Passes no crop hint and false for allowBackup. setStream returns a positive id
                // on success and 0 on failure, so id > 0 becomes the result.
                val id = wallpaperManager.setStream(stream, null, false, wallpaperType)
                id > 0
            } catch (e: Exception) {
                DMLog.e(
                    TAG,
                    "restoreWallpaper set wallpaper to $wallpaperImagePath exception: ${e.message}"
                )
                // Returning here still runs the outer finally, which closes the stream.
                return false
            }
            try {
                if (wallpaperType == WallpaperManager.FLAG_SYSTEM) {
                    DMLog.i(
                        TAG,
                        "restoreWallpaper ***** set home wallpaper to $wallpaperImagePath result: $result"
                    )
                } else {
                    DMLog.i(
                        TAG,
                        "restoreWallpaper ***** set lock wallpaper to $wallpaperImagePath result: $result"
                    )
                }
            } catch (e: Exception) {
                DMLog.e(
                    TAG,
                    "restoreWallpaper set wallpaper to $wallpaperImagePath exception: ${e.message}"
                )
                return false
            }
            return result
        } finally {
            stream.closeQuietly()
        }
    }

    /**
     * CPBitmap Format:
     * pixel data is little-endian 32-bit pixels, rows may be padded beyond the image width
     * width is stored little-endian in the 20th-last to 17th-last bytes
     * height is stored little-endian in the 16th-last to 13th-last bytes
     */
    private fun convertCPBitmapToPNG(cpBitmapFile: File, pngFile: File): Boolean{
        // All three streams are declared outside the try so the finally block can close whichever
        // ones were opened.
        var inputS: FileInputStream? = null
        var byteo: ByteArrayOutputStream? = null
        var fos: FileOutputStream? = null
        try {
            inputS = FileInputStream(cpBitmapFile)
            byteo = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            var n: Int
            // Reads the whole file into memory, because the dimensions sit at the end and must be
            // known before the pixels are decoded.
            while (inputS.read(buffer).also { n = it } > 0) {
                byteo.write(buffer, 0, n)
            }
            val bytes = byteo.toByteArray()
            val len = bytes.size
            // identity code tail at 11th-last position
            val k = byteArrayOf(0, 0, 0, 1, 0, 0, 0, 0x91.toByte(), 0x32.toByte(), 0xA4.toByte(), 0xCB.toByte())
            // bad cpbitmap file situation
            val tmp = bytes.copyOfRange(len - 11, len)
            if (tmp.contentEquals(byteArrayOf(0, 0, 0, 1, 0, 0, 0, 0xA2.toByte(), 0x43, 0xB5.toByte(), 0xDC.toByte())) && tmp.contentEquals(k)) {
                DMLog.e(TAG, "convertCPBitmapToPNG failed, invalid cpbitmap file")
                return false
            }
            // Builds a little-endian 32-bit int from four bytes, lowest byte first. Masking with
            // 0xFF stops negative bytes from sign-extending. Example: bytes 0x28, 0x03, 0, 0 give
            // 0x0328 = 808.
            val c = bytes[len - 20].toInt() and 0xFF
            val c1 = bytes[len - 19].toInt() and 0xFF shl 8
            val c2 = bytes[len - 18].toInt() and 0xFF shl 16
            val c3 = bytes[len - 17].toInt() and 0xFF shl 24
            val x_width = c or c1 or c2 or c3
            val d = bytes[len - 16].toInt() and 0xFF
            val d1 = bytes[len - 15].toInt() and 0xFF shl 8
            val d2 = bytes[len - 14].toInt() and 0xFF shl 16
            val d3 = bytes[len - 13].toInt() and 0xFF shl 24
            val x_height = d or d1 or d2 or d3
            // The row stride in pixels is derived from the file length rather than stored, and
            // integer division drops the trailer bytes. Example: height 600 and length 1,920,020
            // give 1,920,020 / 4 / 600 = 800, so with a stored width of 790 each row has 10
            // padding pixels. A zero height throws ArithmeticException, which is caught below.
            val width = len / 4 / x_height
            val height = x_height
            DMLog.d(TAG, "convertCPBitmapToPNG, cpbitmap width: $x_width, height: $x_height, padding: ${width - x_width}")
            val pixelCount = width * height
            val pixelBuffer =
                ByteBuffer.wrap(bytes, 0, pixelCount * 4) // ensure we don't read more than needed
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN)
            val pixels = IntArray(pixelCount)
            // Each little-endian int is used unchanged as an ARGB_8888 color value.
            pixelBuffer.asIntBuffer().get(pixels)
            val bitmap =
                Bitmap.createBitmap(pixels, 0, width, x_width, height, Bitmap.Config.ARGB_8888)
            fos = FileOutputStream(pngFile )
            // The quality value of 100 has no effect, because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            bitmap.recycle()
            DMLog.d(TAG, "convertCPBitmapToPNG convert cpbitmap to png success")
            return true;
        } catch (e: Exception) {
            // Any failure, including a file too short to hold the trailer, ends here and yields
            // false.
            DMLog.e(TAG, "convertCPBitmapToPNG exception: ${e.message}")
        } finally {
            if (inputS != null) inputS.closeQuietly()
            if (byteo != null) byteo.closeQuietly()
            if (fos != null) fos.closeQuietly()
        }
        return false
    }

}
