/*
 * Calls the group callback for index 2 with the inverse of the flag captured at construction.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

internal class WlanGroupToggle(
    private val groupCheckCallback: (Int, Boolean) -> Unit,
    private val isWlanChecked: Boolean,
): () -> Unit {
    override fun invoke() = groupCheckCallback(
        2,
        isWlanChecked.not(),
    )
}
