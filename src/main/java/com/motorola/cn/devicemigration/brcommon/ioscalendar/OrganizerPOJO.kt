package com.motorola.cn.devicemigration.brcommon.ioscalendar

/**
 * The organizer JSON of an iOS event; url is a "mailto:"-style URL whose part after the colon is
 * the organizer's address.
 */
data class OrganizerPOJO(
    val isCurrentUser: Boolean,
    val url: String,
)
