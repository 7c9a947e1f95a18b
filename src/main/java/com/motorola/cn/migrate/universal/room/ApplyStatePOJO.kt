/*
 * Pairs an id with an applied flag and a plain Int errorType code.
 */
package com.motorola.cn.migrate.universal.room

data class ApplyStatePOJO(val id: Int, val isApplied: Boolean, val errorType: Int)
