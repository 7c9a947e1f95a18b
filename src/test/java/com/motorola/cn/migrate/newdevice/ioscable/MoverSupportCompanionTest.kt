package com.motorola.cn.migrate.newdevice.ioscable

import android.app.Application
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.stubs.MoverSupportCompanion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The cable path's host: the companion starts the entry screen when an iPhone is plugged in and
 * gets the two broadcasts the app sends it (as CableService and CableRestoreActivity send them).
 */
@RunWith(RobolectricTestRunner::class)
class MoverSupportCompanionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun attach(vendorId: Int) {
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(
            UsbManager.EXTRA_DEVICE, MoverSupportCompanion.usbDevice("/dev/bus/usb/001/002", vendorId, 0x12A8)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anAttachedIphoneOpensTheEntryScreenAndTheAppsBroadcastsReachTheCompanion() {
        MoverSupportCompanion().use { companion ->
            attach(0x18D1)
            assertNull(shadowOf(app).nextStartedActivity)

            attach(MoverSupportCompanion.APPLE_VENDOR_ID)
            val entry = shadowOf(app).nextStartedActivity
            assertEquals(IosEntryActivityName, entry.component!!.className)
            assertTrue(entry.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

            app.sendBroadcast(Intent(MoverSupportCompanion.ACTION_EXTRACT_STARTED).setPackage(MoverSupportCompanion.PACKAGE))
            app.sendBroadcast(Intent(MoverSupportCompanion.ACTION_CLOSE_IOSENTRYACTIVITY).setPackage(MoverSupportCompanion.PACKAGE))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(MoverSupportCompanion.ACTION_EXTRACT_STARTED, MoverSupportCompanion.ACTION_CLOSE_IOSENTRYACTIVITY),
                companion.received)
            assertTrue(companion.isSessionClosed)

            attach(MoverSupportCompanion.APPLE_VENDOR_ID)
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    private companion object {
        const val IosEntryActivityName = "com.motorola.cn.migrate.newdevice.ioscable.IosEntryActivity"
    }
}
