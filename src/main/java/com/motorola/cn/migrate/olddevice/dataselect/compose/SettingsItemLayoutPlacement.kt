/*
 * Placement step for a constraint layout: when run inside a placement scope, it passes that scope
 * and the stored measurables to the measurer, which positions each child.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

/**
 * Same pattern as [HeaderLayoutPlacement], for the settings item constraint layout.
 */
class SettingsItemLayoutPlacement(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
): (Placeable.PlacementScope) -> Unit {
    override fun invoke(layout: Placeable.PlacementScope) {
        measurer.performLayout(
            layout,
            measurables,
        )
    }
}
