/*
 * Checks whether a name or path ends in .heic, ignoring case.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

import java.io.File

object HeicUtils {

    fun isHeicFile(fileName: String): Boolean {
        return fileName.endsWith(".heic", ignoreCase = true)
    }

    fun isHeicFile(fileName: File): Boolean {
        return isHeicFile(fileName.absolutePath)
    }

}
