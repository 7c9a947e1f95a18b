/*
 * Runs app-data backup and restore through BackupRestoreManager and passes each reported status to
 * a caller callback. Backup turns the manager's callback into a callbackFlow and suspends while
 * collecting it, until a failure, transport error or completion status closes the flow. Restore is
 * not suspending and forwards every status unfiltered. Backup and restore each build a new manager
 * per call, while cancellation uses the manager held in the field.
 */
package com.motorola.cn.migrate.brcore

import android.content.Context
import com.motorola.cn.migrate.brcore.transport.BackupRestoreManager
import com.motorola.cn.migrate.brcore.transport.BackupRestoreStatus
import com.motorola.cn.migrate.brcore.transport.bean.BackupRestoreInfo
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow

class AppDataRepository(private val context: Context) {

    companion object{
        private const val TAG="AppDataRepository"
    }

    private val mBackupRestoreManager = BackupRestoreManager(context)

    suspend fun startBackupNew(pkgName:String?,rstCallback: (BackupRestoreInfo) -> Unit) {
        callbackFlow<BackupRestoreInfo> {
            // A null or empty name backs up only "@pm@"; otherwise "@pm@" comes first, followed by
            // the package.
            val data= if(pkgName.isNullOrEmpty()){
                listOf("@pm@")
            }else{
                listOf("@pm@",pkgName)
            }
            BackupRestoreManager(context).startBackup(data) {
                when(it.status) {
                    BackupRestoreStatus.BACKUP_APP_SUCCESS -> {
                        trySendBlocking(it)
                    }
                    // These statuses end the backup: the status is sent first, then close() ends
                    // the flow, so collect returns.
                    BackupRestoreStatus.BACKUP_APP_FAILED,
                    BackupRestoreStatus.ERROR_SET_BACKUP_TRANSPORT,
                    BackupRestoreStatus.BACKUP_COMPLETED -> {
                        trySendBlocking(it)
                        close()
                    }
                    else->{}
                }
            }
            // Keeps the flow open until close() runs above; callbackFlow fails if its block ends
            // without awaitClose.
            awaitClose {
                DMLog.d(TAG,"backupFLow closed: $pkgName")
            }
        }.collect{
            rstCallback.invoke(it)
        }
    }

    fun startRestoreNew(pkgName: String,restoreCB: (BackupRestoreInfo) -> Unit){
        val data= listOf("@pm@",pkgName)
        BackupRestoreManager(context).startRestore(data) {
            restoreCB.invoke(it)
        }
    }

    fun cancelBackup() {
        // Without the BACKUP permission, cancelling does nothing.
        if (!CommonUtils.hasPermission("android.permission.BACKUP")) {
            return
        }
        mBackupRestoreManager.cancelBackup()
    }


    fun cancelRestore() {
        mBackupRestoreManager.releaseRestore()
    }
}
