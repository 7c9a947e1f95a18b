/*
 * Supplies a ConstraintLayout constraint block that pins an element to the parent's start, top and
 * bottom, and ends it at the given checkbox's start.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class CheckboxConstraintBlock(
    private val checkbox: ConstrainedLayoutReference
) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        constrainScope.end.linkTo(checkbox.start)
        // The width fills exactly the space between the parent's start and the checkbox, so long
        // content is limited to that space.
        constrainScope.width = Dimension.fillToConstraints
    }
}
