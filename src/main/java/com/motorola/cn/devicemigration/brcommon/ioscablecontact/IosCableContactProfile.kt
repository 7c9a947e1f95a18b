/*
 * Holds one contact profile entry. Only label may be omitted, and it defaults to empty.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

data class IosCableContactProfile(
    val username: String,
    val label: String = "",
    val protocolType: Int,
    val customProtocol: String
)
