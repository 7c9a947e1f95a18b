/*
 * Maps a settings-category list to its entry count; an empty list maps to 0.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.brcore.settings.SettingsCategoryPOJO

private object ApplySettingsSizeMapper : (List<SettingsCategoryPOJO>) -> Int {
    override fun invoke(list: List<SettingsCategoryPOJO>): Int {
        return list.size
    }
}
