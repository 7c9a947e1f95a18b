/*
 * Maps a settings category list to its size, usable as a function value.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.brcore.settings.SettingsCategoryPOJO

internal object SettingsCountMapper : (List<SettingsCategoryPOJO>) -> Int {
    override fun invoke(it: List<SettingsCategoryPOJO>): Int = it.size
}
