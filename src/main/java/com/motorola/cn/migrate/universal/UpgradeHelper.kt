/*
 * Decides whether to offer an app upgrade and shows the upgrade dialogs, each built on the host's
 * activity and made non-cancelable. upgradeIfNeeded compares the installed version code with an
 * online one and with the once-ignored code kept in preferences, then may open the optional
 * dialog. Callers invoke forceUpgradeDialog and notifyUpgradeRemoteDialog directly. Store buttons
 * go through goToUpgrade, which opens the store app or the store web page and then reports
 * onUpgradeConfirmed. The ignored version in preferences is the only state kept between calls.
 */
package com.motorola.cn.migrate.universal

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.motorola.myui.dialog.MotoAlertDialog

/*
* Shows the upgrade dialogs and opens the app store page for this app.
* */

object UpgradeHelper {
    const val TAG: String = "UpgradeHelper"
    /**
     * Default upgradeType for the host callbacks when none is given.
     */
    const val TYPE_DEFAULT = -1
    const val TYPE_FORCE_UPGRADE = 502 // should show force upgrade dialog
    const val TYPE_OPTIONAL_UPGRADE = 501 // should show optional upgrade dialog
    const val TYPE_UPGRADE_CLIENT = 503
    const val TYPE_UPGRADE_SERVER = 504
    /**
     * Worked cases, with a missing key read as 0. Installed 10, online 12, nothing ignored: the
     * key is removed and the optional dialog shows. Ignored 12, online 12: nothing happens.
     * Ignored CHECK_UPDATE, installed 12, online 12: a toast appears and the key is cleared.
     * Ignored CHECK_UPDATE, installed 10, online 12: the else branch runs and the dialog shows.
     */
    fun upgradeIfNeeded(host: UpgradeDialogHost, onlineVerCode: Long) {
        val activity = host.getHostActivity()
        val cvc = CommonUtils.getCurrentVerCode(activity)
        val ignoreVerCode = CommonUtils.readSp(UniversalConst.KEY_IGNORED_VERSION, 0L)
        DMLog.d(TAG, "CVC : $cvc -> OVC : $onlineVerCode -> IGN : $ignoreVerCode")
        // Equal codes mean the user already ignored this exact version, so nothing is shown and
        // the stored code stays until a different online code arrives.
        if (ignoreVerCode != onlineVerCode) {
            if (ignoreVerCode == UniversalConst.CHECK_UPDATE && cvc >= onlineVerCode) {
                Toast.makeText(activity, R.string.already_update, Toast.LENGTH_SHORT).show()
                CommonUtils.removeSp(UniversalConst.KEY_IGNORED_VERSION)
            } else {
                // Any older ignored code or the sentinel is cleared first. If the online code is
                // not newer, no dialog follows.
                CommonUtils.removeSp(UniversalConst.KEY_IGNORED_VERSION)
                if (onlineVerCode > cvc) {
                    optionalUpgradeDialog(host, onlineVerCode)
                }

            }

        }
    }


    /**
     * Tells the user that the other device must upgrade. isCurrentNewDevice selects the message,
     * and the single button reports onUpgradeConfirmed with the given type.
     */
    fun notifyUpgradeRemoteDialog(host: UpgradeDialogHost, isCurrentNewDevice: Boolean, upgradeType: Int) {
        val activity = host.getHostActivity()
        // A dialog window cannot be attached to a destroyed activity, so each dialog method
        // returns early here without calling the host.
        if (activity.isDestroyed) {
            // can't proceed
            return
        }
        val appName = activity.getString(R.string.app_name)
        val title = activity.getString(R.string.app_needs_upgrade, appName)
        val content = if (isCurrentNewDevice) {
            activity.getString(R.string.old_device_need_upgrade_msg, appName)
        } else {
            activity.getString(R.string.new_device_need_upgrade_msg, appName)
        }
        val builder = MotoAlertDialog.Builder(activity)
        builder.setTitle(title).setMessage(content).setPositiveButton(activity.getString(R.string.got_it)) { dialog, _ ->
            dialog?.dismiss()
            host.onUpgradeConfirmed(upgradeType)
        }
        val dialog = builder.create()
        // With cancel disabled, back press or an outside touch cannot close the dialog, so the
        // host always hears through a button callback. The other dialogs do the same.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * The store button is always added. The peer-download button is added only when
     * buildTypeCompatible is true, and it dismisses the dialog before calling onDownloadFromPeer.
     */
    fun forceUpgradeDialog(host: UpgradeDialogHost, buildTypeCompatible: Boolean) {
        val activity = host.getHostActivity()
        if (activity.isDestroyed) {
            // can't proceed
            return
        }
        val title = activity.getString(R.string.version_upgrade)
        val desc = activity.getString(R.string.version_upgrade_desc)
        val builder = MotoAlertDialog.Builder(activity)
        builder.setTitle(title).setMessage(desc)
        builder.setNegativeButton(activity.getString(R.string.app_center_upgrade)) { d, _ ->
            goToUpgrade(host, d, TYPE_FORCE_UPGRADE)
        }
        if (buildTypeCompatible) {
            builder.setPositiveButton(activity.getString(R.string.instant_upgrade)) { d, _ ->
                d.dismiss()
                host.onDownloadFromPeer()
            }
        }

        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun optionalUpgradeDialog(host: UpgradeDialogHost, onlineVerCode: Long) {
        val activity = host.getHostActivity()
        if (activity.isDestroyed) {
            // can't proceed
            return
        }
        val title = activity.getString(R.string.app_needs_upgrade, activity.getString(R.string.app_name))
        val desc = activity.getString(R.string.app_upgrade_message)
        val builder = MotoAlertDialog.Builder(activity)
        // Ignore once tells the host first and then stores the online code, which keeps
        // upgradeIfNeeded silent for that same version later.
        builder.setTitle(title).setMessage(desc).setNegativeButton(activity.getString(R.string.ignore_once)) { _, _ ->
            host.onUpgradeCanceled(TYPE_OPTIONAL_UPGRADE)
            CommonUtils.writeSp(UniversalConst.KEY_IGNORED_VERSION, onlineVerCode)
        }.setPositiveButton(activity.getString(R.string.upgrade_now)) { d, _ ->
            goToUpgrade(host, d, TYPE_OPTIONAL_UPGRADE)
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Both branches send ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK: the store-app URI when
     * SystemUtils reports that app installed, otherwise the web page. The dialog is then dismissed
     * and the type reported, which is TYPE_FORCE_UPGRADE or TYPE_OPTIONAL_UPGRADE from its two
     * callers.
     */
    private fun goToUpgrade(host: UpgradeDialogHost, dialog: DialogInterface?, upgradeType: Int) {
        val activity = host.getHostActivity()
        if (SystemUtils.isMotoAppCenterInstalled(activity)) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(UniversalConst.LE_STORE_URI)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } else {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(UniversalConst.LE_STORE_WEB_URL)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
        dialog?.dismiss()
        host.onUpgradeConfirmed(upgradeType)
    }
}
