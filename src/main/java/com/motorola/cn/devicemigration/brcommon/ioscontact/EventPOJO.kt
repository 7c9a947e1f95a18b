/*
 * Immutable record of an integer type, a date string and a label.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

data class EventPOJO(
    val type: Int,
    val date: String,
    val label: String
)
