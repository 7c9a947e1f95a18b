package com.motorola.cn.migrate.universal.room

/**
 * Projection of a transfer item's id column.
 */
data class UniSimplePOJO(val id: Int)
