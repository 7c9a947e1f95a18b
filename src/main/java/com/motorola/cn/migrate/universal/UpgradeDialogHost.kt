/*
 * Callback contract for the upgrade dialogs: the host supplies the activity and receives confirm,
 * cancel, peer-download and failure events.
 */
package com.motorola.cn.migrate.universal

import android.app.Activity

interface UpgradeDialogHost {
    companion object {
        const val TAG = "UpgradeDialogHost"
    }
    fun getHostActivity(): Activity
    fun onUpgradeConfirmed(upgradeType: Int = UpgradeHelper.TYPE_DEFAULT)
    fun onUpgradeCanceled(upgradeType: Int = UpgradeHelper.TYPE_DEFAULT)
    fun onDownloadFromPeer()
    fun onFailed() {
        DMLog.d(TAG, "Empty")
    }
}
