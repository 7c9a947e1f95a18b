/*
 * Immutable pair of a recurrence's occurrence count and end date string.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar

data class ReccEndPOJO(
    val occurrenceCount: Int,
    val endDate: String
)
