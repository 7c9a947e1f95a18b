/*
 * Maps a list to its size, the key distinctUntilChangedBy uses to drop equal-size repeats.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.universal.room.UniSimplePOJO

object ListSizeMapper: (List<UniSimplePOJO>) -> Int  {
    override fun invoke(it: List<UniSimplePOJO>): Int {
        return it.size
    }

}
