package com.motorola.cn.devicemigration.brcommon.ioscontact

/**
 * One row still waiting to be applied in a received iOS database (its id or fingerprint); the
 * observers only count these rows.
 */
data class IdPOJO(val id: String)
