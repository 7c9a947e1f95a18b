/*
 * A group-check callback that discards its index and flag and returns Unit.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

private object PreviewCardNoop: (Int, Boolean) -> Unit {
    override fun invoke(
        p1: Int,
        p2: Boolean,
    ) = Unit
}
