/*
 * Sends each new checked value to the group callback with the fixed group index 2.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

internal class WlanGroupCheck(
    private val groupCheckCallback: (Int, Boolean) -> Unit,
): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = groupCheckCallback(
        2,
        p1,
    )
}
