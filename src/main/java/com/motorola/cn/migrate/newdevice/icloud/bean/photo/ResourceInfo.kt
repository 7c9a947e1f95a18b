/*
 * Describes one resource: its link path, expected size and normalised extension, plus the local
 * file once that file exists. Assigning resFile keeps the file's path and length only when
 * fileIsExists reports the file present, and clears them otherwise. An existing file's length also
 * fills linkSize while linkSize is still zero.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

import com.motorola.cn.migrate.newdevice.icloud.util.fileIsExists
import com.motorola.cn.migrate.newdevice.icloud.util.getFileExtension
import java.io.File
import java.util.Locale

class ResourceInfo {

    var linkPath: String
        private set
    var linkSize: Long = 0
        private set
    var resFile: File? = null
        public set(value) {
            if (value != null && fileIsExists(value)) {
                field = value
                this.resFilePath = value.absolutePath
                this.resFileSize = value.length()
                if (linkSize == 0L) {
                    linkSize = value.length()
                }
            } else {
                field = null
                this.resFilePath = ""
                this.resFileSize = 0
            }
        }
    var resFilePath: String = ""
        private set
    var resExt: String = ""
        public set(ext) {
            // Uses the default locale and maps JPEG to JPG, so "jpeg" is stored as "JPG".
            field = ext.uppercase(Locale.getDefault())
            if (field == "JPEG") {
                field = "JPG"
            }
        }
    var resFileSize: Long = 0
        private set

    constructor(linkPath: String, linkSize: Long, resExt: String) {
        this.linkPath = linkPath
        this.linkSize = linkSize
        this.resExt = resExt
    }

    constructor(linkPath: String, resFile: File, resExt: String) {
        this.linkPath = linkPath
        // Here linkSize is still zero, so an existing file supplies it.
        this.resFile = resFile
        this.resExt = resExt
    }

    constructor(str: String, file: File) {
        this.linkPath = str
        this.resFile = file
        this.resExt = str.getFileExtension()
    }

    fun isHEIC(): Boolean {
        return "HEIC".equals(resExt, ignoreCase = true)
    }
}
