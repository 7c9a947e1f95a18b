package com.motorola.cn.migrate.newdevice.ioscable

import android.content.DialogInterface
import android.widget.EditText
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.stubs.HostWallpaperManager
import com.motorola.cn.stubs.IPhoneStandIn
import com.motorola.myui.dialog.MotoAlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The iPhone's error answers, each shown as its dialog; confirming it closes the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IPhoneStandIn.Daemon::class, HostWallpaperManager::class], instrumentedPackages = [CABLE_ENTRY, CABLE_USBMUX])
class CableErrorDialogTest {
    private val phone = CablePhone()
    private val app get() = phone.app

    @After
    fun tearDown() = phone.close()

    /** Pairing ends with the dialog titled [title]; its button closes the connected screen. */
    private fun pairingEndsWith(title: Int) {
        val connected = phone.attach()
        // pair gives null when the connected screen showed a dialog instead of opening the next
        // screen.
        assertNull(phone.pair(connected))
        assertEquals(app.getString(title), phone.dialogTexts().first())
        phone.host.tapPositive()
        phone.host.idle()
        assertTrue(connected.isFinishing)
    }

    @Test
    fun userDeniedPairing() {
        phone.start(fill = false) { denyPairing = true } // 100300
        pairingEndsWith(R.string.user_denied_pairing)
    }

    @Test
    fun screenLocked() {
        phone.start(fill = false) { screenLocked = true } // 100208
        pairingEndsWith(R.string.screen_locked)
    }

    /** From the plug to the backup screen, all but Apps chosen. */
    private fun backupScreen(): CableRestoreActivity {
        val select = phone.pair(phone.attach()) as IosDataSelectActivity
        // Leaves Apps unticked so that chooseAll goes straight to the backup screen rather than
        // the app choice.
        return phone.chooseAll(select, except = setOf(app.getString(R.string.category_apps))) as CableRestoreActivity
    }

    @Test
    fun deviceLockedForBackups() {
        phone.start { deviceLocked = true } // 208
        val restore = backupScreen()
        // Allows 60 s, not the default 180 s, before the dialog must appear.
        assertNull(phone.restore(restore, 60))
        assertEquals(app.getString(R.string.pwd_locked), phone.dialogTexts().first())
        phone.host.tapPositive()
        phone.host.idle()
        assertTrue(restore.isFinishing)
    }

    @Test
    fun wrongBackupPasswordIsAskedAgain() {
        phone.start { backupPassword = "1234" }
        val restore = backupScreen()
        assertNull(phone.restore(restore, 60))
        val asked = phone.host.dialog() as MotoAlertDialog
        assertEquals(app.getString(R.string.backup_encryption_dialog_title), phone.dialogTexts().first())

        asked.findViewById<EditText>(R.id.ed_content)!!.setText("0000")
        asked.getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        // Waits for a different dialog instance, so the password being asked again is told apart
        // from the first dialog.
        val again = phone.host.idleUntil("the password asked again") { phone.host.dialog()?.takeIf { it !== asked } }
        assertNotSame(asked, again)
        assertEquals(app.getString(R.string.backup_encryption_dialog_title), phone.dialogTexts().first())
        assertEquals(app.getString(R.string.backup_encryption_pwd_error), ShadowToast.getTextOfLatestToast())
        assertEquals("1234", phone.iphone.backupPassword)
    }
}
