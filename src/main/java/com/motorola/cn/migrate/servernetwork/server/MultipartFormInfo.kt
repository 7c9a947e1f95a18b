package com.motorola.cn.migrate.servernetwork.server

/**
 * Carries one multipart upload's category, file name, file path and entity map, as passed to
 * onMultiPartUpload.
 */
data class MultipartFormInfo(
    val category: String,
    val fileName: String,
    val filePath: String,
    val fileEntities: Map<String, ArrayList<String>>,
)
