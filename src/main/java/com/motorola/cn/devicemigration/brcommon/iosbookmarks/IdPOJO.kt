package com.motorola.cn.devicemigration.brcommon.iosbookmarks

/**
 * The id of one staged bookmark row still waiting to be applied; the observers only count these
 * rows.
 */
data class IdPOJO(val id: Int)
