package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

/**
 * Placement block for the group-header constraint layout; delegates to the measurer.
 */
class HeaderLayoutPlacement(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
): (Placeable.PlacementScope) -> Unit {
    /**
     * Runs in the placement pass, so the measurer must already have measured these measurables; it
     * places them at the positions it computed.
     */
    override fun invoke(layout: Placeable.PlacementScope) {
        measurer.performLayout(
            layout,
            measurables,
        )
    }
}
