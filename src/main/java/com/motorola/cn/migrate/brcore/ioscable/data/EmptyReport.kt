package com.motorola.cn.migrate.brcore.ioscable.data

/**
 * A fresh zero report (no successes, no data size) for restores that found nothing; unlike the
 * shared [emptyReport] it is a new bean on every call. Kept in its own file because the
 * [emptyReport] getter of IosReportBean.kt has the same JVM name.
 */
fun getEmptyReport(): IosReportBean = IosReportBean()
