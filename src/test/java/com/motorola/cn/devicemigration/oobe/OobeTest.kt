/*
 * Drives OOBEActivity through Robolectric as the setup wizard would start it. open() first checks
 * that the manifest resolves wizardIntent to OOBEActivity, then builds and sets up the activity
 * with that intent. The skip test checks what is handed back to the wizard; the second test serves
 * a filter list from AppStoreServer, binds WirelessService with its real binder, picks a phone
 * type, accepts the consent dialog, and follows the QR screen, the stored filter list and the
 * service stop.
 */
package com.motorola.cn.devicemigration.oobe

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.android.setupwizardlib.util.WizardManagerHelper
import com.motorola.cn.devicemigration.R
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.userguide.ShowQrActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.NetUtil
import com.motorola.cn.stubs.AppStoreServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties

/** The setup wizard's step: skip hands control back; a phone type leads to the QR screen. */
@RunWith(RobolectricTestRunner::class)
class OobeTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The step is expected to send actionId back to the wizard unchanged.
     */
    private val wizardIntent = Intent("com.motorola.cn.devicemigration.action.OOBE_ENTRY")
        .setPackage(app.packageName)
        .putExtra("actionId", "mover_step")
        .putExtra("scriptUri", "android.resource://wizard/raw/script")
    /**
     * Set only by the second test and closed after each test, even one that failed.
     */
    private var server: AppStoreServer? = null

    @After
    fun stop() {
        server?.close()
    }

    private fun open(): OOBEActivity {
        // The manifest routes the wizard's action to this step.
        val resolved = app.packageManager.resolveActivity(wizardIntent, 0)!!.activityInfo
        assertEquals(OOBEActivity::class.java.name, resolved.name)
        return Robolectric.buildActivity(OOBEActivity::class.java, wizardIntent).setup().get()
    }

    /**
     * Collects every Button in the view tree, depth first, so the skip button can be found by its
     * text.
     */
    private fun buttons(v: View): List<Button> = when (v) {
        is Button -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun skipHandsControlBackToTheWizard() {
        val oobe = open()
        // single fails the test if no button, or more than one, shows the skip text.
        buttons(oobe.window.decorView).single { it.text == oobe.getString(R.string.skip) }.performClick()

        val next = shadowOf(oobe).nextStartedActivityForResult
        // Request code, action and result code are pinned exactly, and actionId must come back
        // with them.
        assertEquals(10000, next.requestCode)
        assertEquals(WizardManagerHelper.ACTION_NEXT, next.intent.action)
        assertEquals(1000, next.intent.getIntExtra("com.android.setupwizard.ResultCode", 0))
        assertEquals("mover_step", next.intent.getStringExtra("actionId"))
    }

    @Test
    fun aPhoneTypeAfterConsentFetchesTheFilterListAndOpensTheQrScreen() {
        val srv = AppStoreServer(app).also { server = it }
        srv.filterList += "com.example.blocked"
        // Sets the property NetUtil.SERVER_OVERRIDE_PROP names to the local server's base URL,
        // where the filter list is fetched from.
        ShadowSystemProperties.override(NetUtil.SERVER_OVERRIDE_PROP, srv.baseUrl)
        // The system binds the real service (Robolectric hands over the binder it is given).
        val service = Robolectric.buildService(WirelessService::class.java).create().get()
        // Any bindService for WirelessService receives this instance's binder, so the test can
        // read what the step passed to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WirelessService::class.java), service.binder
        )

        val oobe = open()
        oobe.findViewById<View>(R.id.btn_type_other).performClick()
        // This flag is already written on the type click, before the consent dialog is answered.
        assertTrue(CommonUtils.readSp("is_mover_promoted", false))
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        // Drains the main looper so whatever the positive click queued runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(CommonUtils.readSp("is_cta_granted", false))
        val qr = shadowOf(oobe).nextStartedActivityForResult
        assertEquals(ShowQrActivity::class.java.name, qr.intent.component!!.className)
        assertEquals(200, qr.intent.getIntExtra("old_device_type", 0))
        // assertSame: the service must hold the very intent the activity was started with, not an
        // equal copy.
        assertSame(oobe.intent, service.binder.getOOBEIntent())

        val stored = """[{"packageName":"com.example.blocked"}]"""
        // Polls every 20 ms for up to 10 seconds; past the deadline the assertion after the loop
        // fails with the last value read.
        val end = System.currentTimeMillis() + 10_000
        // The preference is written first, then Settings.Secure: wait for the later one.
        while (Settings.Secure.getString(app.contentResolver, "mover_apk_filter_list") != stored &&
            System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertEquals(stored, Settings.Secure.getString(app.contentResolver, "mover_apk_filter_list"))

        // Back from the QR screen: the step lets the service go.
        shadowOf(oobe).receiveResult(qr.intent, Activity.RESULT_CANCELED, null)
        assertEquals(WirelessService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
