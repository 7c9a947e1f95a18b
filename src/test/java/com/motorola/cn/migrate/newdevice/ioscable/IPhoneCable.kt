/*
 * Drives the whole iPhone cable flow through CablePhone, each step handing the screen it reached
 * to the next: attach, pair, choose categories, pick an app, restore. Pairing is the one step that
 * may end the run early.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import com.motorola.cn.stubs.HostWallpaperManager
import com.motorola.cn.stubs.IPhoneStandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The iPhone cable path from the plug (not part of the test run; the README gives the command):
 * the phone has the companion app; the stand-in iPhone, holding two of each kind of data and two
 * apps, is plugged in; the companion opens the app's cable screens, and each is followed as a
 * person does: pairing, every category kept, one app picked, the backup, the import, the report.
 * It prints each screen, then what the phone holds. With the property iphone.denyPairing=true the
 * iPhone's owner taps Don't Trust, and it ends with that dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IPhoneStandIn.Daemon::class, HostWallpaperManager::class], instrumentedPackages = [CABLE_ENTRY, CABLE_USBMUX])
class IPhoneCable {
    @Test
    fun run() {
        CablePhone().use { phone ->
            phone.start { denyPairing = System.getProperty("iphone.denyPairing") == "true" }
            val connected = phone.attach()
            val select = phone.pair(connected)
            // A null screen after pairing is accepted only when denial was asked for; otherwise
            // the assertion fails the run.
            if (select == null) {
                println("[phone] pairing ended with the dialog above")
                assertTrue(phone.iphone.denyPairing)
                return
            }
            // The casts throw ClassCastException if a step lands on any other screen.
            val appChoice = phone.chooseAll(select as IosDataSelectActivity)
            val restore = phone.pickApp(appChoice as CableAppSelectActivity, phone.apps[1].second)
            val report = phone.restore(restore)
            assertTrue("no report", report is CableReportActivity)
            phone.holdings().forEach { println("[phone] $it") }
        }
    }
}
