/*
 * Passes the stored SettingsItem as the first callback argument and hands on each new checked
 * value unchanged.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import com.motorola.cn.migrate.brcore.settings.SettingsItem

internal class PersonalizeItemCheckAlt(
    private val itemCheckCallback: (SettingsItem, Boolean) -> Unit,
    private val item: SettingsItem,
): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = itemCheckCallback(
        item,
        p1,
    )
}
