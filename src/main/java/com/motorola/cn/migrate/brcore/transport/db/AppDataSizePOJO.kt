/*
 * Pairs an app record id with only its size value.
 */
package com.motorola.cn.migrate.brcore.transport.db

data class AppDataSizePOJO(
    val id: Int,
    val size: Long
)
