package com.motorola.cn.migrate.universal.models

import io.netty.handler.codec.http.multipart.FileUpload

/**
 * 记录本次HTTP请求的信息
 *
 */
data class MoverHttpRequestInfo(
    /** 请求的URI */
    var requestUri: String = "",
    /** 请求的Content Length */
    var contentLen: Long = 0,
    /** 原始请求的分类 */
    var fileCategory: FileCategory = FileCategory.UNKNOWN,
    /** 原始存储的路径 */
    var fullPath: String = "",
    /** 保存Request内容的临时缓存 */
    var fileUpload: FileUpload? = null,
    /** 原始文件名 (只包含文件名) */
    var fileName: String = "",
    /** 经过处理以后保存文件的下载名字 */
    var downloadName: String = "",
    /** 下载的类别: 通讯录、短信等 */
    var downloadType: String = "",
    var dlCategory: String = "",
    /** 本条记录的状态: 等待传输、正在传输、传输完毕、出错 */
    var itemState: TransferItemState = TransferItemState.ERROR
)
