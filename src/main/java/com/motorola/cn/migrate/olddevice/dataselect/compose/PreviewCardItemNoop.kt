/*
 * An item-check callback that ignores both arguments and does nothing when invoked.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import com.motorola.cn.migrate.brcore.settings.SettingsItem

private object PreviewCardItemNoop: (SettingsItem, Boolean) -> Unit {
    override fun invoke(
        item: SettingsItem,
        itemChanged: Boolean,
    ) = Unit
}
