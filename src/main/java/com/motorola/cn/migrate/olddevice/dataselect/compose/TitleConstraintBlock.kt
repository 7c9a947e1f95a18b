/*
 * Supplies a ConstraintLayout constraint block that places an element right after the given title,
 * reaching to the parent's end and centred vertically between the parent's top and bottom.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TitleConstraintBlock(
    private val title: ConstrainedLayoutReference
) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(title.end)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
