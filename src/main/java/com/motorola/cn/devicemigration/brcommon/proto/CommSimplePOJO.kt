package com.motorola.cn.devicemigration.brcommon.proto

/**
 * Projection of a row's id column, returned by the queryAll of the SMS, event and call-log DAOs.
 */
data class CommSimplePOJO(val id: Int = 0)
