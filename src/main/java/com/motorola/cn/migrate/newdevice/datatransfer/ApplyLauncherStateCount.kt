/*
 * A function object that maps a list of ApplyStatePOJO to its size; an empty list gives zero.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.motorola.cn.migrate.universal.room.ApplyStatePOJO

private object ApplyLauncherStateCount : (List<ApplyStatePOJO>) -> Int {
    override fun invoke(it: List<ApplyStatePOJO>): Int {
        return it.size
    }
}
