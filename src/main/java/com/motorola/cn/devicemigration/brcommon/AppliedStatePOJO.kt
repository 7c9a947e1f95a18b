/*
 * Carries a row id and an applied flag, as passed to updateApplyState.
 */
package com.motorola.cn.devicemigration.brcommon

data class AppliedStatePOJO(
    val id: Int,
    val isApplied: Boolean
)
