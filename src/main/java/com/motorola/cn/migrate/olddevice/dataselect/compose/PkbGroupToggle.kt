/*
 * Requests the inverse of the flag captured at construction for group index 3; later changes to
 * the source value are not seen.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

internal class PkbGroupToggle(
    private val groupCheckCallback: (Int, Boolean) -> Unit,
    private val isPkbChecked: Boolean,
): () -> Unit {
    override fun invoke() = groupCheckCallback(
        3,
        isPkbChecked.not(),
    )
}
