/*
 * Immutable label-and-date pair; the date stays an unparsed string.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

data class DatePOJO(
    val label: String,
    val date: String
)
