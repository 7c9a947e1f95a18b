/*
 * Holds only the isApplied flag that SmsDao.queryApplied maps from each sms row.
 */
package com.motorola.cn.devicemigration.brcommon.proto

data class CommAppliedPOJO(val isApplied: Boolean)
