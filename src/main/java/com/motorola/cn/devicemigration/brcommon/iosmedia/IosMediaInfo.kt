/*
 * Holds one media entry; originalFilename starts empty and is set later.
 */
package com.motorola.cn.devicemigration.brcommon.iosmedia

data class IosMediaInfo(
    val id: Int,
    val filename: String,
    val creationDate: Long,
    val additionalAttrId: Int
) {
    var originalFilename : String = ""
}
