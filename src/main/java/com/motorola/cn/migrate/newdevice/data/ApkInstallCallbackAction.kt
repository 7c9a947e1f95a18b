/*
 * Handles the result of one APK install by the package name given: reason 0 deletes the APK's
 * folder and marks its row applied, 1 marks the row failed, and other values change no row. While
 * unhandled APKs remain, it then asks the repository to install the next one.
 */
package com.motorola.cn.migrate.newdevice.data

import com.motorola.cn.migrate.brcore.BaseApkRepository
import com.motorola.cn.migrate.universal.CommonUtils

class ApkInstallCallbackAction(
    private val reason: Int,
    private val mgr: DataApplyMgr,
    private val pkgName: String
) {
    suspend fun run() {
        // reason: 0 = installed, 1 = install failed, -1 = install not done
        when (reason) {
            0 -> {
                // The `!!` throws if the APK file has no parent folder, before any row is updated.
                val apkDir =
                    BaseApkRepository.getApkFileByPkgName(mgr.hostService.application, pkgName)
                        .parentFile!!
                CommonUtils.deleteDir(apkDir)
                val apk = mgr.transferItemRepo.queryApkRow(pkgName)
                mgr.transferItemRepo.setAppliedByRowID(apk.id)
                if (mgr.transferItemRepo.getNotHandledAPKs().isNotEmpty()) {
                    mgr.baseApkRepo.installNextApk(true)
                }
            }
            -1 -> {
                if (mgr.transferItemRepo.getNotHandledAPKs().isNotEmpty()) {
                    mgr.baseApkRepo.installNextApk(false)
                }
            }
            1 -> {
                val apk = mgr.transferItemRepo.queryApkRow(pkgName)
                mgr.transferItemRepo.setApplyFailedByRowID(apk.id)
                if (mgr.transferItemRepo.getNotHandledAPKs().isNotEmpty()) {
                    // The flag is true after a real install result and false only when the install
                    // was not done.
                    mgr.baseApkRepo.installNextApk(true)
                }
            }
        }
    }
}
