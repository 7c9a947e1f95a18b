/*
 * Holds a size and file name with a mutable selection flag.
 */
package com.motorola.cn.migrate.universal.room

data class CategorySelectionPOJO(val size: Long, val fileName: String, var isSelected: Boolean)
