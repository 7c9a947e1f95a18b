/*
 * Holds one contact URL. The url is required, type defaults to 1 and label to empty.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

data class IosCableContactUrl(
    val type: Int = 1,
    val url: String,
    val label: String = "",
)
