/*
 * Holds one id's total and transferred counts, both mutable for in-place updates.
 */
package com.motorola.cn.migrate.universal.room

data class CategoryCountPOJO(val id: Int, var totalCount: Int, var transferredCount: Int)
