/*
 * Adapts the two-argument item callback into a one-argument check listener by fixing the
 * SettingsItem given at construction.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import com.motorola.cn.migrate.brcore.settings.SettingsItem

internal class PersonalizeItemCheck(
    private val itemCheckCallback: (SettingsItem, Boolean) -> Unit,
    private val item: SettingsItem,
): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = itemCheckCallback(
        item,
        p1,
    )
}
