/*
 * Carries one calendar's settings as an immutable value with generated equality, copy and string
 * form.
 */
package com.motorola.cn.devicemigration.brcommon.calendar

/**
 * Only id has a default of 0; every other argument must be passed, though any may be null.
 */
data class CalendarItem(
    val id: Int = 0,
    val rowId: Long?,
    val accountName: String?,
    val accountType: String?,
    val name: String?,
    val displayName: String?,
    val color: Int?,
    val accessLevel: Int?,
    val ownerAccount: String?,
    val syncEvents: Int?,
    val timeZone: String?,
    val allowedReminders: String?,
    val allowedAvail: String?,
    val allowedAttendees: String?
)
