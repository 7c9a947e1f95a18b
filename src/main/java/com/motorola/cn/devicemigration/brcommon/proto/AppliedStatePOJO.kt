/*
 * Row id plus flag, used by SmsDao.updateApplyState to set isApplied.
 */
package com.motorola.cn.devicemigration.brcommon.proto

data class AppliedStatePOJO(val id: Int, val isApplied: Boolean)
