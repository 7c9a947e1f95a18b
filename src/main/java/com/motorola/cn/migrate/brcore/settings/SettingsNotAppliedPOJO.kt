/*
 * Projection from queryNotAppliedSettings with the id, category and errorType of rows still
 * pending.
 */
package com.motorola.cn.migrate.brcore.settings

data class SettingsNotAppliedPOJO(
    val id: Int,
    val category: String,
    val errorType: Int
)
