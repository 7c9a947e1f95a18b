/*
 * Constrains an element to stretch from the parent's start to 8dp before the divider reference,
 * centred vertically in the parent.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class HeaderDividerConstraints(
    private val divider: ConstrainedLayoutReference,
): (ConstrainScope) -> Unit {
    override fun invoke(
        scope: ConstrainScope,
    ) {
        scope.run {
            start.linkTo(parent.start)
            end.linkTo(divider.start, 8.dp)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // fillToConstraints sets the width to the space between the start and end anchors
            // rather than the content width.
            width = Dimension.fillToConstraints
        }
    }
}
