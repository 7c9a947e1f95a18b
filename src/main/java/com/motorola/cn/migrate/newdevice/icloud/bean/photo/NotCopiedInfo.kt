/*
 * Captures a media file's record name and restore file name at construction, along with a failure
 * reason and an error code that defaults to -1.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

class NotCopiedInfo(mediaFile: MediaFile, val reason: String, val errorCode: Int) {
    val recordName: String = mediaFile.recordName
    val fileName: String = mediaFile.getFileName()
    constructor(mediaFile: MediaFile, reason: String) : this(mediaFile, reason, -1)

    enum class Reason(val reason:String) {
        Unknown("Unknown"),
        LackOfMemory("Lack Of Memory"),
        DownloadFail("Download Fail"),
        CopyFail("Copy Fail"),
    }
}
