/*
 * Reacts to one reported outcome for a package by updating its record in transferItemRepo and,
 * while work remains, asking baseApkRepo to install the next APK. Install success and failure look
 * up the package's APK row, while data outcomes look up its data row instead. A successful install
 * also deletes the package's APK folder on the IO dispatcher before the row is marked applied. A
 * reason matching none of the branches changes nothing.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.content.pm.PackageInstaller
import com.motorola.cn.migrate.brcore.BaseApkRepository
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DataApplyMgr.handleApkInstallResult(reason: Int, pkgName: String) {
    when (reason) {
        -1 -> {
            val notApplied = transferItemRepo.getNotAppliedApks()
            if (notApplied.isNotEmpty()) {
                baseApkRepo.installNextApk(false)
            } else {
                DMLog.w("DataApplyMgr", "$pkgName is already applied")
            }
        }
        PackageInstaller.STATUS_SUCCESS -> {//packageInstalled
            // The whole parent folder of the package's APK file is removed, not only the file.
            val apkFile =
                BaseApkRepository.getApkFileByPkgName(hostService.application, pkgName).parentFile
            // Directory deletion is blocking file I/O, so it runs on the IO dispatcher and the
            // handler resumes once it is done.
            withContext(Dispatchers.IO) {
                if (apkFile?.exists() == true) {
                    CommonUtils.deleteDir(apkFile)
                }
            }
            val row = transferItemRepo.queryApkRow(pkgName)
            transferItemRepo.setAppliedByRowID(row.id)
            // For this one package, a successful install also triggers applying its transferred
            // data if that is ready.
            if (pkgName == "com.tencent.mm") {
                DMLog.d("DataApplyMgr", "Wechat installed, start to apply data")
                applyWechatDataIfReady()
            }
            // Success and failure both continue with installNextApk(true) while unhandled APKs
            // remain; once none remain the chain stops here.
            val notHandled = transferItemRepo.getNotHandledAPKs()
            if (notHandled.isNotEmpty()) {
                baseApkRepo.installNextApk(true)
            }
        }
        PackageInstaller.STATUS_FAILURE -> {//failed to install
            val row = transferItemRepo.queryApkRow(pkgName)
            transferItemRepo.setApplyFailedByRowID(row.id)
            val notHandled = transferItemRepo.getNotHandledAPKs()
            if (notHandled.isNotEmpty()) {
                baseApkRepo.installNextApk(true)
            }
        }
        // Data outcomes update the package's data row, not its APK row, and never start another
        // install.
        BaseApkRepository.STATUS_DATA_APPLIED -> {
            DMLog.d("DataApplyMgr", "Data applied: $pkgName")
            val row = transferItemRepo.queryDataRow(pkgName)
            transferItemRepo.setAppliedByRowID(row.id)
        }
        BaseApkRepository.STATUS_DATA_FAILED -> {
            DMLog.e("DataApplyMgr", "Data apply failed: $pkgName")
            val row = transferItemRepo.queryDataRow(pkgName)
            transferItemRepo.setApplyFailedByRowID(row.id)
        }
    }
}
