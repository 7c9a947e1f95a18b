/*
 * Partial settings_table row that updateApplyState writes, matched by id.
 */
package com.motorola.cn.migrate.brcore.settings

data class SettingsApplyPOJO(val id: Int,
                             val isApplied: Boolean,
                             val errorType: Int)
