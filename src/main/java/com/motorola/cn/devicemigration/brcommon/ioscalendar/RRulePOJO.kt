/*
 * Immutable value holder for one recurrence rule, with a nullable end.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar

/**
 * Three fields are typed Any, so readers must cast them.
 */
data class RRulePOJO(
    val frequency:Int,
    val interval: Int,
    val recurrenceEnd: ReccEndPOJO?,
    val daysOfTheWeek: List<DoWPojo>,
    val daysOfTheMonth: List<Int>,
    val daysOfTheYear: Any,
    val firstDayOfTheWeek: Int,
    val weeksOfTheYear: Any,
    val monthsOfTheYear: Any,
    val setPositions: List<Int>
)
