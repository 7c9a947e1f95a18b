/*
 * Maps an apply-state list to its entry count; an empty list maps to 0.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.universal.room.ApplyStatePOJO

private object ApplyWallpaperSizeMapper : (List<ApplyStatePOJO>) -> Int {
    override fun invoke(list: List<ApplyStatePOJO>): Int {
        return list.size
    }
}
