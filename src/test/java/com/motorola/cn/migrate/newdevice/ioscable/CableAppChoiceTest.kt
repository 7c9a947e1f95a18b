package com.motorola.cn.migrate.newdevice.ioscable

import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.stubs.HostWallpaperManager
import com.motorola.cn.stubs.IPhoneStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app choice: the iPhone's apps that the store has, each once. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IPhoneStandIn.Daemon::class, HostWallpaperManager::class], instrumentedPackages = [CABLE_ENTRY, CABLE_USBMUX])
class CableAppChoiceTest {
    private val phone = CablePhone()

    @After
    fun tearDown() = phone.close()

    @Test
    fun turningThePhoneShowsEachAppOnce() {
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
