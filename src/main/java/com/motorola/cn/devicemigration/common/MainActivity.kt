/*
 * Starts one of two migration paths from the home screen. The new phone goes on to choose its old
 * device, while the old phone passes the permission step and then opens the QR scanner. Every
 * creation shows the consent dialog, and the update check starts here only if consent was already
 * stored. A stored instant-upgrade marker reopens the old-phone path once. The options menu opens
 * the about, FAQ and privacy pages and can start an update check that the user asked for.
 */
package com.motorola.cn.devicemigration.common

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.motorola.cn.devicemigration.AboutActivity
import com.motorola.cn.devicemigration.FaqActivity
import com.motorola.cn.devicemigration.R
import com.motorola.cn.migrate.newdevice.ChooseOldDeviceActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.PermissionMgrActivity
import com.motorola.cn.migrate.universal.UniversalConst
import com.motorola.cn.migrate.universal.WebContentActivity
import com.motorola.cn.migrate.universal.qrcode.ScanQrActivity

/**
 * Home screen: the user says whether this is the new phone or the old one. The consent dialog
 * comes first; the update check runs once consent is given.
 */
class MainActivity : PermissionMgrActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<View>(R.id.entry_new_phone).setOnClickListener {
            startActivity(Intent(this, ChooseOldDeviceActivity::class.java))
        }
        findViewById<View>(R.id.entry_old_phone).setOnClickListener {
            // The scan is handed to runWithPermissions together with TYPE_OLD instead of being
            // started directly.
            runWithPermissions(TYPE_OLD) { startScan() }
        }

        // Consent is read before the dialog is shown, so on a first launch this onCreate does not
        // start the update check itself.
        val ctaGranted = CommonUtils.readSp("is_cta_granted", false)
        showCtaDialog()
        if (ctaGranted) {
            checkForUpgrade()
        }

        // Set before the app installed the upgrade that the new phone sent: go straight back to
        // the old-phone path.
        if (CommonUtils.readSp("key_instant_upgrade", "") == "val_upgrade_old_phone") {
            // The marker is cleared before the scan starts, so a later launch does not enter this
            // path again.
            CommonUtils.writeSp("key_instant_upgrade", "")
            runWithPermissions(TYPE_OLD) { startScan() }
        }
    }

    /**
     * Override for the old-phone permission result; it leads to the same scanner as the old-phone
     * button.
     */
    override fun onPermForOldResult() {
        startScan()
    }

    private fun startScan() {
        startActivity(Intent(this, ScanQrActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_about -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.menu_faq -> startActivity(Intent(this, FaqActivity::class.java))
            R.id.menu_check_update -> {
                // Marks the check as the user's own, so "already up to date" is shown too.
                CommonUtils.writeSp(UniversalConst.KEY_IGNORED_VERSION, UniversalConst.CHECK_UPDATE)
                checkForUpgrade()
            }
            R.id.menu_privacy -> startActivity(
                Intent(this, WebContentActivity::class.java)
                    .putExtra(WebContentActivity.EXTRA_URL, WebContentActivity.ONLINE_PRIVACY)
                    .putExtra(WebContentActivity.EXTRA_TITLE, getString(R.string.privacy_file_title))
            )
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item returns true, and unknown ids are passed on to the base class above.
        return true
    }

    /**
     * The screen's title is the app's name.
     */
    override fun getActivityTitle(): String = getString(R.string.app_name)
}
