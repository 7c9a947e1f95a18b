package com.motorola.cn.migrate.newdevice.icloud

import android.app.Activity
import android.app.Application
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.icloud.ICloudSession.login
import com.motorola.cn.migrate.newdevice.icloud.ICloudSession.newAccount
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudActivity
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudVerifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sign-in to iCloud (SRP against the stand-in) and the two-factor code screen. */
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

    /** The login screen with [appleId] and [password] typed and Sign in tapped. */
    private fun signIn(appleId: String, password: String = ICloudSession.PASSWORD): Activity =
        Robolectric.buildActivity(ICloudActivity::class.java).setup().get().apply {
            findViewById<EditText>(R.id.icloud_account).setText(appleId)
            findViewById<EditText>(R.id.icloud_password).setText(password)
            findViewById<TextView>(R.id.icloud_login).performClick()
        }

    /** The message of the dialog the screen shows next (the progress dialog has none). */
    private fun shownMessage(): String {
        val message = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text }
        idleUntil { !message().isNullOrEmpty() }
        return message().toString().also { ShadowDialog.getLatestDialog().dismiss() }
    }

    @Test
    fun unknownAccountOrWrongPasswordIsRefused() {
        // -26: the login screen says the Apple ID or password is wrong.
        val refused = ApplicationProvider.getApplicationContext<Application>().getString(R.string.icloud_login_auth_fail_message)
        signIn("nobody@icloud.com")
        assertEquals(refused, shownMessage())
        signIn(newAccount(twoFactor = false).appleId, "wrong")
        assertEquals(refused, shownMessage())
        assertEquals(false, context.isFinishOpenSession())
    }

    /** A two-factor account: the password leads the login screen to the code screen (-29), once. */
    private fun verifyScreen(): Activity {
        val login = signIn(newAccount().appleId)
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val code = shadowOf(login).nextStartedActivity
        assertEquals(ICloudVerifyActivity::class.java.name, code.component!!.className)
        assertNull(shadowOf(login).nextStartedActivity)
        return Robolectric.buildActivity(ICloudVerifyActivity::class.java, code).setup().get()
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
        assertEquals("Incorrect verification code.", shownMessage())
        assertEquals(false, screen.isFinishing)
        assertEquals(false, context.isFinishOpenSession())
    }
}
