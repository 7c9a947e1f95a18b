/*
 * Robolectric tests of the first start from the launcher. The manifest's launch intent must
 * resolve to MainActivity, and the application class must be DMApplication. Home must show both
 * entries and the four menu items, with the consent dialog on top. Accepting stores
 * is_cta_granted, after which the old-phone entry requests permissions with the TYPE_OLD code.
 * Declining finishes home without storing consent. Consent already stored means no dialog at all.
 */
package com.motorola.cn.devicemigration

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.devicemigration.common.MainActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.PermissionMgrActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The launcher's intent, as the launcher resolves it, opens the home screen. */
    private fun launch(): MainActivity {
        // Taken from the package manager, so the manifest's launcher filter is what gets tested.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun launcherOpensHomeWithBothEntriesAndMenuAfterConsent() {
        assertTrue(app is DMApplication)
        val home = launch()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(home.getString(R.string.app_name), home.title)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.entry_new_phone).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.entry_old_phone).visibility)
        val menu = home.findViewById<Toolbar>(R.id.toolbar).menu
        listOf(R.id.menu_about, R.id.menu_faq, R.id.menu_check_update, R.id.menu_privacy).forEach {
            assertTrue(menu.findItem(it) != null)
        }

        // The consent dialog is up first; accepting records it, and the old-phone entry then
        // asks for the old phone's permissions.
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)
        // button1 is the dialog's positive button.
        consent.findViewById<View>(android.R.id.button1).performClick()
        assertTrue(CommonUtils.readSp("is_cta_granted", false))
        home.findViewById<View>(R.id.entry_old_phone).performClick()
        // The request code tells which entry asked: TYPE_OLD for the old-phone entry.
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(PermissionMgrActivity.TYPE_OLD, request.requestCode)
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
    }

    @Test
    fun decliningConsentClosesTheApp() {
        val home = launch()
        // button2 is the negative button.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button2).performClick()
        assertTrue(home.isFinishing)
        assertFalse(CommonUtils.readSp("is_cta_granted", false))
    }

    @Test
    fun consentIsNotAskedAgainOnceGiven() {
        CommonUtils.writeSp("is_cta_granted", true)
        launch()
        // Null means no dialog was created at all during this test's start.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
