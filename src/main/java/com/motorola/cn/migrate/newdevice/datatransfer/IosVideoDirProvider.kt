/*
 * Returns the external-storage folder for videos received from an iPhone, creating it and any
 * missing parents on each call when it is absent.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.os.Environment

import com.motorola.cn.migrate.universal.DMLog

import java.io.File

private object IosVideoDirProvider : () -> File {
    private const val TAG = "FileUploadMgr"
    override fun invoke(): File {
        return File(
            Environment.getExternalStorageDirectory(), "MotoMover/iPhone_video"
        ).apply {
            if (!exists()) {
                // A failed mkdirs is only logged, and the File is returned anyway.
                if (!mkdirs()) {
                    DMLog.e(TAG, "Error mkdirs: $this")
                }
            }
        }
    }
}

internal fun createIosVideoDir(): File = IosVideoDirProvider()
