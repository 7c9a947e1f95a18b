package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.brcore.settings.SettingsCategoryPOJO

/**
 * Counts settings-category entries as a function object that returns the list's size, so an empty
 * list gives zero.
 */
internal object SettingsCategoryCounter : (MutableList<SettingsCategoryPOJO>) -> Int {
    override fun invoke(it: MutableList<SettingsCategoryPOJO>) = it.size
}
