/*
 * Id and category pair emitted by observeNotApplied for selected, unapplied rows.
 */
package com.motorola.cn.migrate.brcore.settings

data class SettingsCategoryPOJO(val id: Int,
                                val category: String)
