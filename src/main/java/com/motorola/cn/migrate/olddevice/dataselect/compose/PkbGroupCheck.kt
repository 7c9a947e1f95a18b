/*
 * Passes the new checked value to the group callback with the fixed group index 3.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

internal class PkbGroupCheck(
    private val groupCheckCallback: (Int, Boolean) -> Unit,
): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = groupCheckCallback(
        3,
        p1,
    )
}
