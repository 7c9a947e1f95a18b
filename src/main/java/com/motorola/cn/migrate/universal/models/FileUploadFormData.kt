/*
 * Immutable upload description whose fileSize defaults to 0 when the caller omits it.
 */
package com.motorola.cn.migrate.universal.models

data class FileUploadFormData (
    val dataCategory : FileCategory,
    val filePath: String,
    val fileName: String,
    val fileSize: Long = 0L,
)
