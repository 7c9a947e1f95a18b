package com.motorola.cn.migrate.newdevice.icloud

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.icloud.ICloudSession.login
import com.motorola.cn.migrate.newdevice.icloud.ICloudSession.newAccount
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudVerifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** I1/I2: sign-in to iCloud (SRP against the stand-in) and the two-factor code screen. */
@RunWith(RobolectricTestRunner::class)
class ICloudSignInTest {
    private val context = ICloudServiceContext.getInstance()

    @Before
    fun standIn() = ICloudSession.useStandIn()

    @Test
    fun knownAccountSignsIn() {
        val account = newAccount(twoFactor = false)
        assertEquals(false, login(account.appleId).isError())
        assertTrue(context.isFinishOpenSession())
        assertEquals(account.dsid to account.appleId, context.dsid to context.account)
    }

    @Test
    fun unknownAccountOrWrongPasswordIsRefused() {
        // -26: the login screen shows "wrong Apple ID or password" (icloud_login_auth_fail_message).
        assertEquals(-26, login("nobody@icloud.com").code)
        assertEquals(-26, login(newAccount(twoFactor = false).appleId, "wrong").code)
        assertEquals(false, context.isFinishOpenSession())
    }

    /** A two-factor account: the password leads to the code screen (-29); the code is typed there. */
    private fun verifyScreen(): Activity {
        assertEquals(-29, login(newAccount().appleId).code)
        return Robolectric.buildActivity(ICloudVerifyActivity::class.java).setup().get()
    }

    private fun Activity.enter(code: String) {
        findViewById<EditText>(R.id.icloud_passcode).setText(code)
        findViewById<TextView>(R.id.icloud_login).performClick()
    }

    @Test
    fun rightCodeFinishesSignIn() {
        val screen = verifyScreen()
        screen.enter("123456")
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(context.isFinishOpenSession())
        // The preflight ran: storage usage and the calendar time zone are known.
        assertEquals("America/Los_Angeles", context.parseTimeZoneFromKeyValueInfo())
        assertTrue(context.userDeviceInfo.get() != null)
    }

    @Test
    fun wrongCodeIsShown() {
        val screen = verifyScreen()
        screen.enter("654321")
        // The progress dialog gives way to the error dialog with the server's message.
        val message = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message) }
        idleUntil { message() != null }
        assertEquals("Incorrect verification code.", message()!!.text.toString())
        assertEquals(false, screen.isFinishing)
        assertEquals(false, context.isFinishOpenSession())
    }
}
