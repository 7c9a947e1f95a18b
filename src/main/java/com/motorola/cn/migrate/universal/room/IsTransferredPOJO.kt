/*
 * Pairs an id with a required flag telling whether that entry was transferred.
 */
package com.motorola.cn.migrate.universal.room

data class IsTransferredPOJO(
    val id: Int,
    val isTransferred: Boolean
)
