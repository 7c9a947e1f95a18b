package com.motorola.cn.migrate.brcore.transport.bean

import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus

/***
 * @param currentPkg backup restore of app package name.
 * @param status App backs up or recovers status.
 */
data class BackupRestoreInfo(
    val currentPkg: String = "",
    val progressMax: Long = 0,
    val progress: Int = 0,
    val status: BackupRestoreStatus = BackupRestoreStatus.INITIAL
) {
    val packageName: String get() = currentPkg
}
