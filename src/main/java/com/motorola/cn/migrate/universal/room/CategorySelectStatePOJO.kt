/*
 * Holds a category's selected and applied flags, both changeable after construction.
 */
package com.motorola.cn.migrate.universal.room

data class CategorySelectStatePOJO(
    val id: Int, val category: String,
    var isSelected: Boolean, var isApplied: Boolean
)
