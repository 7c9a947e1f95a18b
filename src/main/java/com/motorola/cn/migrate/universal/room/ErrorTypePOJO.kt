/*
 * Pairs an id with a raw integer error code.
 */
package com.motorola.cn.migrate.universal.room

data class ErrorTypePOJO(val id: Int, val errorType: Int)
