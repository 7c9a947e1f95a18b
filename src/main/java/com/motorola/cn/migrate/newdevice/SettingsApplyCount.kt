/*
 * Maps a list of settings categories to its size, counting duplicate rows too.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.brcore.settings.SettingsCategoryPOJO

internal object SettingsApplyCount : (List<SettingsCategoryPOJO>) -> Int {
    override fun invoke(it: List<SettingsCategoryPOJO>): Int = it.size
}
