/*
 * Callbacks through which a server reports data pieces, websocket messages with a response writer,
 * and multipart uploads.
 */
package com.motorola.cn.migrate.servernetwork.server

interface ServerStatusInterface {
  fun onPieceOfData(size: Long)

  fun onWebSocketMessage(responseWriter: MessageResponseWriter, message: String)

  fun onMultiPartUpload(multipartFormInfo: MultipartFormInfo)
}
