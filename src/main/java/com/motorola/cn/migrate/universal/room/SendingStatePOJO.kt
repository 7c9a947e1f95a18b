/*
 * Pairs a row id with its transfer flag and error code.
 */
package com.motorola.cn.migrate.universal.room

data class SendingStatePOJO(
    val id : Int,
    val isTransferred : Boolean,
    val errorType : Int
)
