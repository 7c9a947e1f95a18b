/*
 * Holds a single applied flag, with no row id attached.
 */
package com.motorola.cn.devicemigration.brcommon

data class CommAppliedPOJO(
    val isApplied: Boolean
)
