package com.motorola.cn.migrate.newdevice.ioscable

import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.stubs.HostWallpaperManager
import com.motorola.cn.stubs.IPhoneStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Plugging the iPhone in: the companion opens the entry screen, the app pairs, the data choice
 * opens, then the app choice with the iPhone's apps that the store has.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IPhoneStandIn.Daemon::class, HostWallpaperManager::class], instrumentedPackages = [CABLE_ENTRY, CABLE_USBMUX])
class CablePairingTest {
    private val phone = CablePhone()

    @After
    fun tearDown() = phone.close()

    @Test
    fun pairsOnceTrustedAndOpensTheDataChoice() {
        // The owner taps Trust only after the app's second try.
        phone.start(fill = false) { pendingTrustTries = 2 }

        val select = phone.pair(phone.attach())

        assertTrue(select is IosDataSelectActivity)
        assertEquals(1, select!!.intent.getIntExtra(IosDataSelectActivity.EXTRA_SOURCE_TYPE, 0))
        assertEquals("16.7", select.intent.getStringExtra(IosDataSelectActivity.EXTRA_IOS_VER))
        assertEquals(0, phone.iphone.pendingTrustTries)
        assertEquals(1, phone.iphone.pairedHosts.size)
        assertTrue(phone.iphone.pairRecords.containsKey(phone.iphone.udid))
        assertEquals(listOf(phone.iphone.udid), phone.companion.started.map { it.serialNumber })
    }

    @Test
    fun turningThePhoneOnTheAppChoiceShowsEachAppOnce() {
        phone.start()
        val select = phone.pair(phone.attach()) as IosDataSelectActivity
        val choice = phone.chooseAll(select) as CableAppSelectActivity
        phone.host.idleUntil("the iPhone's apps", 60) { choice.footerBinding.installSelectApp.isEnabled }

        val turned = phone.host.recreate(choice) as CableAppSelectActivity
        phone.host.idleUntil("the apps again", 60) { turned.footerBinding.installSelectApp.isEnabled }
        phone.host.idle()

        // The two header rows and a row for each of the two apps.
        assertEquals(2 + phone.apps.size, turned.findViewById<RecyclerView>(R.id.choose_list).adapter!!.itemCount)
    }
}
