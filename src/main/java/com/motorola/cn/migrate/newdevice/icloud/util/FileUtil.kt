/*
 * Provides file-name helpers and file-system helpers. The name helpers split a base name from its
 * extension, strip characters that are illegal in names, and number duplicate names. The
 * file-system helpers delete trees, rename, create directories and set timestamps. Every split
 * finds the last dot, which counts only if it is not the first character of the final path
 * segment. Failures are logged or caught and reported as false, an empty string or zero, not
 * thrown. rename and makeParentDirs build on delDir and mkdir.
 */
package com.motorola.cn.migrate.newdevice.icloud.util

import android.text.TextUtils

import com.motorola.cn.migrate.universal.DMLog

import java.io.File

/**
 * Swaps the extension, for example "a.txt" with "pdf" gives "a.pdf". An empty extension only
 * strips the existing one.
 */
fun getFileName(fileName: String, extension: String): String {
    if (TextUtils.isEmpty(fileName)) return fileName
    return if (TextUtils.isEmpty(extension)) {
        getFileName(fileName)
    } else {
        getFileName(fileName) + "." + extension
    }
}

fun getFileName(str: String): String {
    var lastIndexOf: Int
    lastIndexOf = if (!TextUtils.isEmpty(str)) {
        val lastIndexOf2 = str.lastIndexOf(File.separatorChar)
        val lastIndexOf3 = str.lastIndexOf(DOT)
        // For "dir/a.txt" the separator is at 3 and the dot at 5, and 5 > 4, so the result is
        // "dir/a". For "dir/.hidden" the dot at 4 fails, so the input is returned unchanged.
        if (lastIndexOf3 > 0 && lastIndexOf3 > lastIndexOf2 + 1) {
            lastIndexOf3
        } else {
            -1
        }
    } else {
        -1
    }
    return if (lastIndexOf > 0) {
        str.substring(0, lastIndexOf)
    } else {
        str
    }
}

@JvmName("fileExtensionOf")
fun String?.getFileExtension(): String = getFileExtension(this)

fun getFileExtension(fileName: String?): String {
    var lastIndexOf: Int
    lastIndexOf = if (!TextUtils.isEmpty(fileName)) {
        val lastIndexOf2 = fileName?.lastIndexOf(File.separatorChar) ?: -1
        val lastIndexOf3 = fileName?.lastIndexOf(DOT) ?: -1
        if (lastIndexOf3 > 0 && lastIndexOf3 > lastIndexOf2 + 1) {
            lastIndexOf3
        } else {
            -1
        }
    } else {
        -1
    }
    return if (lastIndexOf > 0) {
        fileName?.substring(lastIndexOf + 1) ?: ""
    } else {
        // With no qualifying dot, the whole input comes back, so "README" gives "README".
        fileName ?: ""
    }
}

//清除非法文件名的特殊字符,替换为_
fun formatFileName(fillName: String?): String? {
    // A null or empty name is returned as given. Otherwise each double quote, backslash, colon,
    // asterisk, question mark, newline, angle bracket, pipe and slash is replaced.
    return if (fillName.isNullOrEmpty()) fillName
    else fillName.replace(Regex("[\"\\\\:*?\\n<>|/]"), SPLIT4GDRIVE)
}


fun fileIsExists(file: File?): Boolean {
    return try {
        file?.exists() == true
    } catch (e: Exception) {
        false
    }
}

/**
 * Uses only the last path segment. A leading dot does not count as an extension, so ".hidden"
 * stays whole. A null or empty path gives "".
 */
fun getFileName(file: String?, removeExtension: Boolean): String {
    var str = ""
    if (!TextUtils.isEmpty(file)) {
        file?.let {
            val fileName = File(it).name
            if (!TextUtils.isEmpty(fileName)) {
                val index = fileName.lastIndexOf(DOT)
                str = if (removeExtension && index > 0) {
                    fileName.substring(0, index)
                } else {
                    fileName
                }
            }
        }
    }
    return str
}

/**
 * The caller owns the map, which counts repeats per original full name. Starting empty, "a"/"txt"
 * gives "a.txt" and stores 0. The next call gives "a(1).txt", then "a(2).txt".
 */
fun getDupFileName(fileName: String, extension: String?, map: MutableMap<String, Int>): String {
    val save =
        if (TextUtils.isEmpty(extension)) fileName else fileName.plus(DOT).plus(extension)
    var str = save
    if (map.containsKey(save)) {
        val count = map[save]!! + 1
        map[save] = count
        str = fileName.plus("(").plus(count).plus(")")
        if (!TextUtils.isEmpty(extension)) {
            str = str.plus(DOT).plus(extension)
        }
    } else {
        map[save] = 0
    }
    return str
}

/**
 * Returns true when the name is non-empty and its extension matches case-insensitively, or when no
 * extension is required.
 */
fun extensionIsSame(fileName: String?, extension: String?): Boolean {
    return getFileExtension(fileName).run {
        fileName?.isNotEmpty() == true &&
                (this.equals(extension, true) || extension.isNullOrEmpty())
    }
}

/**
 * Deletes recursively and skips any entry whose name appears in list, at every depth. Paths that
 * fail to delete are collected and logged once. A null or missing file returns false.
 */
fun delDir(file: File?, delOwn: Boolean, list: List<String?>?): Boolean {
    var ret = false
    val builder = StringBuilder()
    if (file != null && file.exists()) {
        file.listFiles()?.forEach { f ->
            if (list?.contains(f.name) != true) {
                ret = if (f.isDirectory) delDir(f, true, list) else f.delete()
                if (!ret) builder.append(f.absolutePath).append("\n")
            }
        }
        if (delOwn) {
            ret = file.delete()
        }
        if (builder.isNotEmpty()) {
            DMLog.d(TAG, "delDir failed List : $builder")
        }
        DMLog.d(TAG, "delDir ret[$ret], name[$file], delOwn[$delOwn]")
    }
    return ret
}

fun rename(srcFile: File?, newFile: File?, overwrite: Boolean): Boolean {
    if (srcFile == null) {
        DMLog.e(TAG, "renameTo srcFile is null in the renameTo method")
        return false
    }
    if (newFile == null) {
        DMLog.e(TAG, "renameTo newFile is null in the renameTo method")
        return false
    }
    if (srcFile == newFile) return true
    if (newFile.exists() && !overwrite) {
        DMLog.e(TAG, "renameTo newFile[${newFile.absolutePath}] exist")
        return false
    }
    var num = 1
    // Makes up to three delete attempts, each followed by a 1.5 s sleep, so this can block the
    // calling thread for about 4.5 s.
    while (newFile.exists() && overwrite && num <= 3) {
        delDir(newFile, true, null)
        try {
            Thread.sleep(1500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        num++
    }
    if (newFile.exists() && overwrite) {
        DMLog.e(TAG, "renameTo newFile[${newFile.absolutePath}] exist(failed to remove newFile)")
        return false
    }
    // The target's parent directory must exist before renameTo can move the file into it.
    mkdir(newFile.parentFile)
    return srcFile.renameTo(newFile)
}

fun mkdir(file: File?): Boolean {
    if (file == null) {
        DMLog.v(TAG, "dir is null")
        return false
    }
    if (file.exists()) {
        return true
    }
    val ret = file.mkdirs()
    DMLog.i(TAG, "mkDirs ($ret) ${file.absolutePath}")
    return ret
}

fun isFile(file: File?): Boolean {
    return file != null && file.isFile
}

fun makeParentDirs(file: File?): Boolean {
    if (file == null) return false
    try {
        var ret = false
        // A relative name such as "a.txt" has no parent, so the canonical path is used to find
        // one.
        val parentFile = file.parentFile ?: (file.canonicalFile.parentFile ?: run {
            DMLog.e(TAG, "failed to get the parent directory for file[${file.absolutePath}]")
            return false
        })
        if (parentFile.isDirectory) return true
        // A regular file sitting where the parent directory should be is deleted first so that the
        // directory can be created.
        if (fileIsExists(parentFile)) {
            ret = delDir(parentFile, true, null)
            if (!ret) {
                DMLog.e(
                    TAG,
                    "failed to delete non-directory parent file[${parentFile.absolutePath}] for file[${file.absolutePath}]"
                )
                return false
            }
        }
        mkdir(parentFile)
        if (parentFile != null && !parentFile.isDirectory) {
            DMLog.e(
                TAG,
                "failed to create the parent directory[${parentFile!!.absolutePath}] for file[${file.absolutePath}]"
            )
            return false
        }
        return true
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return false
}

/**
 * Returns 0 for null and for directories. Otherwise it returns File.length, which is also 0 for a
 * missing file.
 */
fun getFileSize(file: File?): Long {
    return if (file == null) {
        0
    } else if (file.isDirectory) {
        0
    } else {
        file.length()
    }
}

fun createParentFolder(file: File): Boolean {
    val parentFile = file.parentFile
    try {
        if (parentFile != null && !parentFile.exists()) {
            // The mkdirs result is not checked, so this returns true unless an exception is
            // thrown.
            parentFile.mkdirs()
        }
    } catch (t: Throwable) {
        t.printStackTrace()
        return false
    }
    return true
}

fun updateFileDate(file: File, date: Long): Boolean {
    // Returns false if the file is missing or setLastModified throws. Otherwise it returns the
    // result of setLastModified.
    return file.takeIf { it.exists() }?.let {
        runCatching {
            it.setLastModified(date).also { result ->
                DMLog.i(
                    TAG, "updateFileDate setLastModified[$result] date[$date] path[$file]"
                )
            }
        }.getOrElse { false }
    } ?: false
}

const val DOT: String = "."
const val SPLIT4GDRIVE: String = "_"

// 365.25 days in milliseconds
const val FILE_TIME_BASE_MILLIS: Long = 31557600000
private const val TAG = "FileUtil"
