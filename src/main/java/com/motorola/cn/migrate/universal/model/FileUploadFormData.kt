/*
 * Holds one file's category, path and name for an upload form.
 */
package com.motorola.cn.migrate.universal.model

import com.motorola.cn.migrate.universal.models.FileCategory

data class FileUploadFormData(
    val dataCategory: FileCategory,
    val filePath: String,
    val fileName: String
)
