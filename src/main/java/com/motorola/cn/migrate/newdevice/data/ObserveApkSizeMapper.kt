/*
 * Maps an IsAppliedPOJO list to its entry count; an empty list maps to 0.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.universal.room.IsAppliedPOJO

private object ObserveApkSizeMapper : (List<IsAppliedPOJO>) -> Int {
    override fun invoke(list: List<IsAppliedPOJO>): Int {
        return list.size
    }
}
