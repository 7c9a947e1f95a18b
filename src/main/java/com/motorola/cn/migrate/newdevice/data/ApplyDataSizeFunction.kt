/*
 * Maps an emitted list to its element count, so three rows give 3.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.universal.room.UniSimplePOJO

object ApplyDataSizeFunction : (List<UniSimplePOJO>) -> Int {
    override fun invoke(pojos: List<UniSimplePOJO>): Int {
        return pojos.size
    }
}
