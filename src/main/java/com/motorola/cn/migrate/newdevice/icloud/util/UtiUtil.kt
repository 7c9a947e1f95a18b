/*
 * Maps type identifier strings such as public.jpeg to file extensions and tells whether an
 * identifier is a drawing type. getUti lowercases its input and checks the image, video, empty and
 * iWork tables in that order, returning the first match, optionally uppercased. Each table is a
 * map filled once when the object is created.
 */
package com.motorola.cn.migrate.newdevice.icloud.util

import com.motorola.cn.migrate.universal.DMLog
import java.util.Locale

object UtiUtil {
    const val TAG = "UtiUtil"
    //image
    val imageUti = ImageUti()
    val videoUti = VideoUti()
    val emptyUti = EmptyUti()
    val iWorkUti = IWorkUti()

    /**
     * Empty input returns "" without logging. Example: "Public.PNG" with needUpper true is
     * lowercased to "public.png", found in imageUti as "png", then returned as "PNG".
     */
    fun getUti(uti: String, needUpper: Boolean): String {
        if (uti.isEmpty()) return ""

        // All table keys are lowercase, so the lookup must be lowercase too.
        val lowerUti = uti.toLowerCase(Locale.getDefault())
        // containsKey separates a known type whose extension is empty, such as public.url, from an
        // unknown one. Both return "", but only the unknown one is logged.
        var extension = if (imageUti.containsKey(lowerUti)) {
            imageUti[lowerUti] ?: ""
        } else if (videoUti.containsKey(lowerUti)) {
            videoUti[lowerUti] ?: ""
        } else if (emptyUti.containsKey(lowerUti)) {
            emptyUti[lowerUti] ?: ""
        } else if (iWorkUti.containsKey(lowerUti)) {
            iWorkUti[lowerUti] ?: ""
        } else {
            DMLog.e(TAG, "failed to get ext from uti[$lowerUti]")
            ""
        }
        if (needUpper) {
            extension = extension.toUpperCase(Locale.getDefault())
        }
        return extension
    }

    /**
     * The match ignores case, so "COM.APPLE.PAPER" gives true, while null gives false. Each of
     * these four identifiers also maps to an empty extension in IWorkUti.
     */
    fun isDrawingUti(uti: String?): Boolean {
        return "com.apple.notes.sketch".equals(uti, ignoreCase = true) ||
                "com.apple.drawing".equals(uti, ignoreCase = true) ||
                "com.apple.drawing.2".equals(uti, ignoreCase = true) ||
                "com.apple.paper".equals(uti, ignoreCase = true)
    }

    class ImageUti : HashMap<String, String>() {
        init {
            put("public.jpeg", "jpg")
            put("public.png", "png")
            put("public.heic", "heic")
            put("public.camera-raw-image", "raw")
            put("com.compuserve.gif", "gif")
            put("com.microsoft.bmp", "bmp")
            put("public.tiff", "tiff")
            put("public.jpeg-2000", "jp2")
            put("com.adobe.raw-image", "dng")
            put("org.webmproject.webp", "webp")
        }
    }

    class VideoUti : HashMap<String, String>() {
        init {
            put("com.apple.quicktime-movie", "mov")
            put("public.mpeg-4", "mp4")
            put("public.mpeg-2-transport-stream", "ts")
            put("public.avi", "avi")
        }
    }

    class EmptyUti : HashMap<String, String>() {
        init {
            put("public.url", "")
        }
    }

    /**
     * Besides the three iWork document types, this table holds m4a audio and several Notes
     * attachment types, most of which map to no extension.
     */
    class IWorkUti : HashMap<String, String>() {
        init {
            put("com.apple.iwork.keynote.key", "key")
            put("com.apple.iwork.pages.pages", "pages")
            put("com.apple.iwork.numbers.numbers", "numbers")
            put("com.apple.m4a-audio", "m4a")
            put("com.apple.drawing", "")
            put("com.apple.drawing.2", "")
            put("com.apple.paper", "")
            put("com.apple.notes.sketch", "")
            put("com.apple.notes.gallery", "")
            put("com.apple.notes.table", "")
            put("com.apple.notes.inlinetextattachment.hashtag", "")
            put("com.apple.notes.inlinetextattachment.mention", "")
        }
    }
}
