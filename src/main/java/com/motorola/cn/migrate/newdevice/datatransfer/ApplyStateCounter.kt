/*
 * Counts apply-state rows as a function object that returns the list's size, which is zero for an
 * empty list.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.universal.room.ApplyStatePOJO

internal object ApplyStateCounter : (MutableList<ApplyStatePOJO>) -> Int {
    override fun invoke(it: MutableList<ApplyStatePOJO>) = it.size
}
