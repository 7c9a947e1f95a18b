/*
 * A function object that returns the number of entries in a UniSimplePOJO list.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.universal.room.UniSimplePOJO

private object ApplyDataPojoCount : (List<UniSimplePOJO>) -> Int {
    override fun invoke(it: List<UniSimplePOJO>): Int {
        return it.size
    }

}
