/*
 * Holds a file's category, display name and storage path together.
 */
package com.motorola.cn.migrate.universal.room

data class SendingItemPOJO(
    val category : String,
    val fileName : String,
    val path : String
)
