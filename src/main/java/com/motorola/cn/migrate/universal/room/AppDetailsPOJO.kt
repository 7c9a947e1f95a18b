/*
 * Carries one app's details; only isSelected is mutable, so selection changes in place.
 */
package com.motorola.cn.migrate.universal.room

data class AppDetailsPOJO(
    val id: Long, val fileName: String, val size: Long, var isSelected: Boolean,
    val category: String, val isClone: Boolean, val userId: Int, val canMigrate: Boolean
)
