/*
 * Holds one contact relation. Name is required, type defaults to 0 and label to empty.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

data class IosCableContactRelation(
    val type: Int = 0,
    val name: String,
    val label: String = "",
)
