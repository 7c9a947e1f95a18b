package com.motorola.cn.migrate.universal.room

/**
 * A plain class rather than a data class, so equality compares references.
 */
class CategoryTransferredPOJO(
    val id: Int, val fileName: String, val isApplied: Boolean, val errorType: Int,
    var totalCount: Int, var transferredCount: Int
)
