package com.motorola.cn.devicemigration.brcommon.iosalarm

/**
 * The id of one staged alarm row still waiting to be applied; the observers only count these rows.
 */
data class IdPOJO(val id: Int)
