/*
 * Holds one key and value under a parent multi-value; the label is set afterwards.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

data class IosABMultiValueEntry(
    val parentId: Int,
    val key: Int,
    val value: String
) {
    var label: String = ""
}
