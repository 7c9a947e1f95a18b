/*
 * Mutable count and byte total; emptyReport is one shared zero-valued instance.
 */
package com.motorola.cn.migrate.brcore.ioscable.data

class IosReportBean(
    var count : Int = 0,
    var fileSize : Long = 0
)

val emptyReport = IosReportBean(0, 0)
