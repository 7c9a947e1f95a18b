/*
 * Constrains an element to span its parent vertically and end 24dp before the start edge of the
 * checkbox reference.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class HeaderCheckboxConstraints(
    private val checkbox: ConstrainedLayoutReference,
): (ConstrainScope) -> Unit {
    override fun invoke(
        scope: ConstrainScope,
    ) {
        scope.run {
            end.linkTo(checkbox.start, 24.dp)
            // Linking both top and bottom to the parent centres the element vertically.
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
