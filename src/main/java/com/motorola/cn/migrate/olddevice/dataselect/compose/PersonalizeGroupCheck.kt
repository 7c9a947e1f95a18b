/*
 * Forwards the new checked value to the group callback with the fixed group index 0.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

internal class PersonalizeGroupCheck(
    private val groupCheckCallback: (Int, Boolean) -> Unit,
): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = groupCheckCallback(
        0,
        p1,
    )
}
