/*
 * Backs up or restores a given list of packages through Android's BackupManager, using this app's
 * MoverTransportService as the backup transport, and reports each step to one listener as
 * BackupRestoreInfo values. startBackup and startRestore both select that transport first, after a
 * fixed two-second sleep. They then raise the global backup agent timeouts and run the framework
 * request on an IO coroutine, where observer callbacks become listener events. The timeout string
 * in force before the raise is saved in a field and written back when a backup finishes or is
 * cancelled, or when a restore session is released. The listener and app lists are shared fields
 * that each start call overwrites.
 */
package com.motorola.cn.migrate.brcore.transport

import android.Manifest
import android.app.backup.BackupManager
import android.app.backup.BackupObserver
import android.app.backup.BackupProgress
import android.app.backup.RestoreObserver
import android.app.backup.RestoreSession
import android.app.backup.RestoreSet
import android.app.backup.SelectBackupTransportCallback
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.motorola.cn.migrate.brcore.transport.bean.BackupRestoreInfo
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackupRestoreManager(private val context: Context) {
    /**
     * Holds the setting read just before the override. Settings.Global.getString returns null when
     * the key is absent, and restoreTimeoutParams writes that null back unchanged.
     */
    private var mPreviousTimeoutParams: String? = ""
    /**
     * Set by startRestoreInternal and ended by releaseRestore. It is never reset to null, so it
     * keeps pointing at the last session begun.
     */
    private var mRestoreSession: RestoreSession? = null
    /**
     * Every callback reads this field at the moment it fires. A later start call, or an outside
     * assignment, therefore redirects the events of an operation already running.
     */
    var mListener: ((info: BackupRestoreInfo) -> Unit)? = null
    private var mBackupApps: List<String>? = null
    private var mRestoreApps: List<String>? = null
    var mBackupManager: BackupManager = BackupManager(context)

    /**
     * An empty list returns at once and gives the listener no event. Otherwise the transport
     * switch sleeps two seconds on the calling thread before anything else happens.
     */
    fun startBackup(backupApps: List<String>, listener: (info: BackupRestoreInfo) -> Unit) {
        if (backupApps.isEmpty()) {
            DMLog.e(TAG, "startBackup no need backup apps")
            return
        }
        mBackupApps = backupApps
        mListener = listener
        DMLog.i(TAG, "===>>>>>>>>> Start backup process: $backupApps")
        // The callback runs synchronously when MoverTransport is already current, and later from
        // SelectBackupTransportCallback when a switch is needed.
        setBackupTransportWithCallback { success ->
            if (success) {
                startBackupInternal()
            } else {
                mListener?.invoke(
                    BackupRestoreInfo(
                        status = BackupRestoreStatus.ERROR_SET_BACKUP_TRANSPORT
                    )
                )
            }
        }
    }

    private fun startBackupInternal() {
        // Relies on startBackup having set mBackupApps; a direct call before that would throw.
        val apps = mBackupApps!!
        val list = apps.toMutableList()
        // The timeouts are raised before the request is launched, so agents in this run get the
        // longer limits.
        setupBackupAgentTimeoutParams()
        CoroutineScope(Dispatchers.IO).launch {
            val name = Thread.currentThread().name
            DMLog.i(TAG, "start to backup: $list, on $name")
            // Both variables are captured by the observer below and persist across its callbacks.
            // One throttles logging and the other detects a change of package.
            var lastBytesTransferred: Long = 0
            var lastBackupPackage = ""
            mBackupManager.requestBackup(
                list.toTypedArray(),
                object : BackupObserver() {
                    override fun onUpdate(
                        currentBackupPackage: String?,
                        backupProgress: BackupProgress?
                    ) {
                        if (currentBackupPackage == null || backupProgress == null) {
                            DMLog.e(TAG, "onUpdate currentBackupPackage or backupProgress is null")
                        } else {
                            // Integer percentage of the bytes sent, for example 30 of 120 bytes
                            // gives 3000 / 120 = 25. An expected size of zero yields 0, which
                            // avoids dividing by zero.
                            var progress =
                                if (backupProgress.bytesExpected == 0L) 0 else (backupProgress.bytesTransferred * 100 / backupProgress.bytesExpected).toInt()
                            // Clamps the value when more bytes are reported than were expected.
                            if (progress > 100) {
                                progress = 100
                            }
                            // Logs only after more than 10% of the expected size has been sent
                            // since the last log, or on completion. With 1000 bytes expected, the
                            // next log comes once the total passes the last logged value plus 100.
                            if (backupProgress.bytesTransferred - lastBytesTransferred > backupProgress.bytesExpected * 0.1
                                || backupProgress.bytesTransferred == backupProgress.bytesExpected) {
                                lastBytesTransferred = backupProgress.bytesTransferred
                                DMLog.d(TAG,
                                    "onUpdate backup pkg: " + currentBackupPackage + ", progress(total: " + backupProgress.bytesExpected + ", transferred: " + backupProgress.bytesTransferred + "), progress: " + progress
                                )

                            }
                            // Only the first update for each package sends BACKUP_APP_START. The
                            // listener therefore sees the progress and size from that first
                            // update, not later ones.
                            if (currentBackupPackage != lastBackupPackage) {
                                lastBackupPackage = currentBackupPackage
                                mListener?.invoke(
                                    BackupRestoreInfo(
                                        currentPkg = currentBackupPackage,
                                        progressMax = backupProgress.bytesExpected,
                                        progress = progress,
                                        status = BackupRestoreStatus.BACKUP_APP_START
                                    )
                                )
                            }
                        }
                    }

                    override fun onResult(targetPackage: String?, status: Int) {
                        // Resets the logging baseline so the next package's 10% threshold counts
                        // from zero.
                        lastBytesTransferred = 0
                        if (status == BackupManager.SUCCESS) {
                            DMLog.d(TAG, "onResult backup pkg: $targetPackage, SUCCESS")
                            // On success progress is 100 and on failure it is -1. progressMax is 0
                            // in both cases, and a null package name becomes an empty string.
                            mListener?.invoke(
                                BackupRestoreInfo(
                                    currentPkg = targetPackage ?: "",
                                    progressMax = 0,
                                    progress = 100,
                                    status = BackupRestoreStatus.BACKUP_APP_SUCCESS
                                )
                            )
                        } else {
                            DMLog.e(TAG, "onResult backup pkg: $targetPackage, Failed code: $status")
                            mListener?.invoke(
                                BackupRestoreInfo(
                                    currentPkg = targetPackage ?: "",
                                    progressMax = 0,
                                    progress = -1,
                                    status = BackupRestoreStatus.BACKUP_APP_FAILED
                                )
                            )
                        }
                    }

                    // Restores the saved timeouts and sends BACKUP_COMPLETED whether the overall
                    // status succeeded or failed; the status is only logged.
                    override fun backupFinished(status: Int) {
                        if (status == BackupManager.SUCCESS) {
                            DMLog.d(TAG, "Backup finished SUCCEEDED")
                        } else {
                            DMLog.e(TAG, "Backup finished failed: $status")
                        }
                        restoreTimeoutParams()
                        mListener?.invoke(
                            BackupRestoreInfo(
                                status = BackupRestoreStatus.BACKUP_COMPLETED
                            )
                        )
                        DMLog.i(TAG, "===<<<<<<<<< End backup process: $list")
                    }
                },
                null,
                // non-incremental backup flag
                1
            )
        }
    }

    /**
     * Each call overwrites the saved value. Calls must therefore alternate with
     * restoreTimeoutParams, because a second call before restoring would save the raised string as
     * the previous one.
     */
    private fun setupBackupAgentTimeoutParams() {
        mPreviousTimeoutParams = Settings.Global.getString(
            context.getContentResolver(),
            "backup_agent_timeout_parameters"
        )
        DMLog.d(TAG, ">>> Prev params:\n    $mPreviousTimeoutParams")
        // Comma-separated key=value limits: the key/value agent timeout becomes 60000 ms (one
        // minute), and every other listed timeout becomes 3600000 ms (one hour).
        Settings.Global.putString(
            context.getContentResolver(), "backup_agent_timeout_parameters",
            "kv_backup_agent_timeout_millis=60000,full_backup_agent_timeout_millis=3600000,shared_backup_agent_timeout_millis=3600000,restore_agent_timeout_millis=3600000,restore_agent_finished_timeout_millis=3600000,restore_system_agent_timeout_millis=3600000,restore_session_timeout_millis=3600000,quota_exceeded_timeout_millis=3600000"
        )
        // Reads the setting back only to log what actually took effect.
        val curTimeoutParams = Settings.Global.getString(
            context.getContentResolver(), "backup_agent_timeout_parameters"
        )
        DMLog.d(TAG, ">>> Curr params:\n    $curTimeoutParams")
    }

    /**
     * Public so callers can reset the timeouts directly. Without WRITE_SECURE_SETTINGS, as
     * reported by CommonUtils.hasPermission, it returns silently and changes nothing.
     */
    fun restoreTimeoutParams() {
        if (!CommonUtils.hasPermission(Manifest.permission.WRITE_SECURE_SETTINGS)) return
        Settings.Global.putString(
            context.getContentResolver(), "backup_agent_timeout_parameters",
            mPreviousTimeoutParams
        )
        val curTimeoutParams = Settings.Global.getString(
            context.getContentResolver(),
            "backup_agent_timeout_parameters"
        )
        DMLog.d(TAG, ">>> Restore timeout params:\n   $curTimeoutParams")
    }

    /**
     * Blocks the calling thread for two seconds, then enables backup. If MoverTransport is already
     * current it reports success at once and skips the setAutoRestore(false) call. Otherwise it
     * turns auto-restore off and selects the transport asynchronously.
     */
    private fun setBackupTransportWithCallback(callback: (Boolean) -> Unit) {
        // Wait briefly before switching the backup transport
        Thread.sleep(2000)
        mBackupManager.setBackupEnabled(true)
        val moverTransportComp = getMoverTransport()
        val currentTransportComp = mBackupManager.currentTransportComponent
        DMLog.d(TAG, "Current transport is: $currentTransportComp")
        if (currentTransportComp == moverTransportComp) {
            DMLog.d(TAG, "Backup transport has already been set to MoverTransport")
            callback.invoke(true)
            return
        }
        mBackupManager.setAutoRestore(false)
        mBackupManager.selectBackupTransport(
            moverTransportComp, object : SelectBackupTransportCallback() {
                override fun onSuccess(transportName: String?) {
                    DMLog.i(TAG, "Success switch transport to: $transportName")
                    callback.invoke(true)
                }

                override fun onFailure(reason: Int) {
                    super.onFailure(reason)
                    DMLog.e(TAG, "Failed to switch transport, reason: $reason")
                    callback.invoke(false)
                }
            })
    }

    private fun getMoverTransport(): ComponentName {
        // Points at MoverTransportService inside this app's own package, which is the value
        // compared with the current transport.
        return ComponentName(context, MoverTransportService::class.java)
    }

    /**
     * Requests cancellation of pending backups and puts the saved timeouts back straight away.
     */
    fun cancelBackup() {
        mBackupManager.cancelBackups()
        restoreTimeoutParams()
    }

    /**
     * Ends the session if one was begun and always restores the timeouts. Because the field is not
     * cleared, the log reports true after any earlier session.
     */
    fun releaseRestore() {
        mRestoreSession?.endRestoreSession()
        restoreTimeoutParams()
        DMLog.i(TAG, "=========> End restore session: ${mRestoreSession != null}")
    }

    /**
     * Mirrors startBackup: an empty list returns silently, and a failed transport switch sends
     * ERROR_SET_BACKUP_TRANSPORT.
     */
    fun startRestore(restoreApps: List<String>, listener: (info: BackupRestoreInfo) -> Unit) {
        if (restoreApps.isEmpty()) {
            DMLog.e(TAG, "startRestore: no restore apps")
            return
        }

        mRestoreApps = restoreApps
        mListener = listener
        DMLog.i(TAG, "===>>>>>>>>> Start restore process: $restoreApps")
        setBackupTransportWithCallback { success ->
            if (success) {
                startRestoreInternal()
            } else {
                mListener?.invoke(
                    BackupRestoreInfo(
                        status = BackupRestoreStatus.ERROR_SET_BACKUP_TRANSPORT
                    )
                )
            }
        }
    }

    /**
     * Begins a restore session and asks it for the available restore sets. The restore of packages
     * itself starts only from the restoreSetsAvailable callback.
     */
    private fun startRestoreInternal() {
        setupBackupAgentTimeoutParams()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                mRestoreSession = mBackupManager.beginRestoreSession()
                val result: Any = mRestoreSession?.getAvailableRestoreSets(object : RestoreObserver() {
                    override fun restoreSetsAvailable(result: Array<RestoreSet>) {
                        DMLog.d(TAG, "getAvailableRestoreSets resultSets size: ${result.toList().size}")
                        // Proceeds to restore whatever the number of sets, zero included; the
                        // array is only counted for the log.
                        startToRestoreApps()
                    }
                }) ?: run {
                    DMLog.e(TAG, "Restore session is null")
                    Unit
                }
                if (result != 0) {
                    DMLog.e(TAG, "getAvailableRestoreSets return error: $result")
                    mListener?.invoke(
                        BackupRestoreInfo(
                            status = BackupRestoreStatus.ERROR_RESTORE_SET_NOT_AVAILABLE
                        )
                    )
                } else {
                    DMLog.d(TAG, "getAvailableRestoreSets success")
                }
            } catch (e: Exception) {
                DMLog.e(TAG, "startRestoreInternal exception: ${e.message}")
                mListener?.invoke(
                    BackupRestoreInfo(
                        status = BackupRestoreStatus.ERROR_RESTORE_START_FAILED
                    )
                )
            }
        }
    }

    private fun startToRestoreApps() {
        // Converting to a set drops duplicate package names. It relies on startRestore having set
        // mRestoreApps.
        val packages = mRestoreApps!!.toSet()
        CoroutineScope(Dispatchers.IO).launch {
            Log.d(TAG, "start to restore Apps")
            val observer: RestoreObserver = object : RestoreObserver() {
                override fun restoreStarting(numPackages: Int) {
                    DMLog.i(TAG, "on restore starting: numPackages: $numPackages")
                }

                // Sends RESTORE_APP_START on every update, with an empty string when the package
                // is null.
                override fun onUpdate(nowBeingRestored: Int, currentPackage: String?) {
                    DMLog.i(
                        TAG,
                        "on restore update: index: " + nowBeingRestored + ", currentPackage: " + currentPackage
                    )
                    mListener?.invoke(
                        BackupRestoreInfo(
                            currentPkg = currentPackage ?: "",
                            status = BackupRestoreStatus.RESTORE_APP_START
                        )
                    )
                }

                override fun restoreFinished(error: Int) {
                    // Ends the session and restores the timeouts before notifying, so the listener
                    // sees the settings already put back. An error of 0 means RESTORE_COMPLETED,
                    // and any other value means RESTORE_FAILED.
                    releaseRestore()
                    if (error == 0) {
                        DMLog.i(TAG, "on restore finished: SUCCESS")
                        mListener?.invoke(
                            BackupRestoreInfo(
                                status = BackupRestoreStatus.RESTORE_COMPLETED
                            )
                        )
                    } else {
                        DMLog.e(TAG, "on restore finished Failed: $error")
                        mListener?.invoke(
                            BackupRestoreInfo(
                                status = BackupRestoreStatus.RESTORE_FAILED
                            )
                        )
                    }
                }
            }

            // When no session exists nothing is requested, and the listener gets no event from
            // this step.
            mRestoreSession?.let { session ->
                for (pkg in packages) {
                    DMLog.d(TAG, "restorePackages: $pkg")
                }
                // Passes 1 as the restore set token along with the observer above. A nonzero
                // return is sent as ERROR_RESTORE_START_FAILED.
                val result = session.restorePackages(1, observer, packages)
                if (result != 0) {
                    DMLog.e(TAG, "on restore failed, result: $result")
                    mListener?.invoke(
                        BackupRestoreInfo(
                            status = BackupRestoreStatus.ERROR_RESTORE_START_FAILED
                        )
                    )
                } else {
                    DMLog.d(TAG, "restorePackages start succeeded")
                }
            }

        }
    }

    companion object {
        private const val TAG = "MoverBackupRestoreMgr"
    }
}
