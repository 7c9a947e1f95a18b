package com.motorola.cn.devicemigration.brcommon.iossms

/**
 * The id of one staged message row still waiting to be applied; the observers only count these
 * rows.
 */
data class IdPOJO(val id: Int)
