package com.motorola.cn.migrate.brcore.transport.bean

import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus

/***
 * @param packageName backup restore of app package name.
 * @param status App backs up or recovers status.
 */
data class BackupRestoreInfo(
    val packageName: String = "",
    val totalSize: Long = 0,
    val progress: Int = 0,
    val status: BackupRestoreStatus = BackupRestoreStatus.INITIAL
)
