/*
 * Immutable label-and-address pair for one email entry, compared by value.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

data class EmailPOJO(
    val label: String,
    val address: String
)
