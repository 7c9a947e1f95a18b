/*
 * Measures ConstraintLayout children with the shared Measurer, then hands the same measurer and
 * measurables to a placement block that positions them at the measured size. The two state reads
 * make any write to either state re-run this pass.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

class ConstraintLayoutMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Unit>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // State reads subscribe this measure pass to content and remeasure changes
        /*noinspection UnnecessaryExpressionValue*/contentTracker.value

        // Solves constraintSet against the incoming constraints and layout direction, passing
        // optimizationLevel straight to the solver; the returned size becomes this layout's width
        // and height.
        val size: IntSize = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            optimizationLevel
        )
        /*noinspection UnnecessaryExpressionValue*/remeasureRequesterState.value
        return layout(size.width, size.height, placementBlock = ConstraintLayoutPlacementBlock(measurer, measurables ))
    }
}
