/*
 * Holds a Long size, a file name and a transfer flag, all required because none has a default.
 */
package com.motorola.cn.migrate.universal.room

data class SendingDataPOJO(
    val size: Long,
    var isTransferred: Boolean,
    var fileName: String
)
