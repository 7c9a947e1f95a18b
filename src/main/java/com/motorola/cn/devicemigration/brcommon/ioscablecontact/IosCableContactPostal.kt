/*
 * Holds one contact postal address. Every text field defaults to empty, and only the integer type
 * must be given.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

data class IosCableContactPostal(
    val country: String = "",
    val state: String = "",
    val city: String = "",
    val subLocality: String = "",
    val street: String = "",
    val postalCode: String = "",
    val type: Int,
    val customLabel: String = ""
)
