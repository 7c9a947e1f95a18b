/*
 * Immutable holder of one postal address's parts, each a non-null string, compared by value.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

data class AddressPOJO(
    val country: String,
    val state: String,
    val city: String,
    val subLocality: String,
    val subAdministrativeArea: String,
    val street: String,
    val postalCode: String,
    val isoCountryCode: String
)
