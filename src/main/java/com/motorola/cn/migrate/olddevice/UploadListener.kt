/*
 * Callbacks for a failed file upload and a failed transfer-list upload.
 */
package com.motorola.cn.migrate.olddevice

interface UploadListener {
    fun onFileUploadFailed()
    fun onTransferListUploadFailed()
}
