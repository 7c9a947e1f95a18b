/*
 * Holds one contact email address with an integer type and an optional custom label.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

data class IosCableContactEmail(
    val type: Int,
    val address: String,
    val label: String = ""
)
