/*
 * Describes one selectable item by id, name, size and category.
 */
package com.motorola.cn.migrate.universal.room

data class DetailSelectionPOJO(
    val id: Int, val fileName: String,
    val size: Long, var isSelected: Boolean, val category: String
)
