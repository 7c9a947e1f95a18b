/*
 * Row selection view; isSelected is mutable so updateItemSelection can write toggles back.
 */
package com.motorola.cn.migrate.brcore.settings

data class SettingsSelectionPOJO(
    val id: Int, val category: String, var isSelected: Boolean, val size: Long, val name: String
)
