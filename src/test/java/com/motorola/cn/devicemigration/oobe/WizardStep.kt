/*
 * Drives the data-moving step the way the setup wizard reaches it, on a simulated new phone whose
 * app store address is overridden to a local AppStoreServer. The wizard's entry intent is resolved
 * to an activity and opened, then the test clicks the 'other phone' type, accepts the consent
 * dialog, and waits until the step has gone on to ShowQrActivity. The steps must run in this order
 * because each one works on what the previous one put on screen.
 */
package com.motorola.cn.devicemigration.oobe

import android.content.Intent
import android.view.View
import com.motorola.cn.devicemigration.R
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.olddevice.PhoneHost
import com.motorola.cn.migrate.universal.NetUtil
import com.motorola.cn.stubs.AppStoreServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemProperties

/**
 * The setup wizard's step for moving data, started by the wizard's action (not part of the test
 * run; the README gives the command): 'Other Android phone', the consent, then the QR screen.
 * Each screen is printed.
 */
@RunWith(RobolectricTestRunner::class)
class WizardStep {
    @Test
    fun run() {
        val phone = PhoneHost("new phone")
        AppStoreServer(phone.app).use { store ->
            ShadowSystemProperties.override(NetUtil.SERVER_OVERRIDE_PROP, store.baseUrl)
            // The system creates the service the step binds.
            phone.serviceFor(WirelessService::class.java.name)
            val wizard = Intent("com.motorola.cn.devicemigration.action.OOBE_ENTRY")
                .putExtra("actionId", "mover_step")
                .putExtra("scriptUri", "android.resource://wizard/raw/script")
            // The intent is resolved inside the app's own package, so the activity that handles
            // the entry action comes from the manifest and is not named here; `!!` fails the test
            // if nothing handles it.
            val resolved = phone.app.packageManager.resolveActivity(wizard.setPackage(phone.app.packageName), 0)!!
            val step = phone.open(wizard.setClassName(phone.app, resolved.activityInfo.name))
            step.findViewById<View>(R.id.btn_type_other).performClick()
            // Idling runs the work the click posted, so the consent dialog exists before
            // `dialog()` is asked for it.
            phone.idle()
            phone.print(step)
            phone.dialog()!!.findViewById<View>(android.R.id.button1).performClick() // Agree
            phone.idle()
            // The next screen is not read once but waited for under the given label, because the
            // step moves on only after the consent has been handled.
            val qr = phone.idleUntil("the QR screen") { phone.follow(step) }
            assertTrue(qr.javaClass.simpleName == "ShowQrActivity")
        }
    }
}
