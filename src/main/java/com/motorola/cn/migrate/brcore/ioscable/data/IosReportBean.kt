package com.motorola.cn.migrate.brcore.ioscable.data

class IosReportBean(
    val successNum : Int,
    val dataSize : Long
)

/**
 * Shared zero report with no successes and no data size.
 */
val emptyReport = IosReportBean(0, 0)
