/*
 * A stateless constraint block shared as a single object that pins an element to the parent's end
 * and centres it vertically.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.constraintlayout.compose.ConstrainScope

internal object HeaderEndConstraints: (ConstrainScope) -> Unit {
    override fun invoke(
        scope: ConstrainScope,
    ) {
        scope.run {
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
