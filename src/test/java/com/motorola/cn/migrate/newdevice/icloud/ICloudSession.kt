package com.motorola.cn.migrate.newdevice.icloud

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.result.LoginResult
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.ICloudVerificationVM
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.LoginICloudVM
import com.motorola.cn.migrate.universal.NetUtil
import com.motorola.cn.stubs.ICloudServer
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

/**
 * One stand-in iCloud for all the tests of a sandbox: ICloudManager, a singleton, builds its
 * clients once and reads debug.mover.server only then, so every test must reach the same server.
 * Each test adds its own account.
 */
object ICloudSession {
    val server: ICloudServer by lazy { ICloudServer() }
    private val accounts = AtomicInteger()

    /** Points the app at the stand-in (the setting is reset after each test). */
    fun useStandIn() = ShadowSystemProperties.override(NetUtil.SERVER_OVERRIDE_PROP, server.baseUrl)

    fun newAccount(twoFactor: Boolean = true) = server.addAccount(
        ICloudServer.Account("user${accounts.incrementAndGet()}@icloud.com", PASSWORD, twoFactor = twoFactor)
    )

    /** What the login screen's view model reports for these credentials. */
    fun login(appleId: String, password: String = PASSWORD): IError =
        awaitResult { LoginICloudVM().apply { setLoginResultListener(it) }.login(app, appleId, password) }

    /** What the verify screen's view model reports for this code (the sign-in must be pending). */
    fun verify(code: String): IError =
        awaitResult { ICloudVerificationVM().apply { setLoginResultListener(it) }.verifyPassCode(code) }

    /** A two-factor account signed in as the screens do it (password, then code, then preflight). */
    fun signedIn(account: ICloudServer.Account): ICloudServer.Account {
        // -29 is the answer that sends a two-factor account on to the code screen; any other
        // answer fails here.
        assertEquals(-29, login(account.appleId).code)
        assertEquals(false, verify(account.securityCode).isError())
        return account
    }

    private fun awaitResult(start: (LoginResult) -> Unit): IError {
        var result: IError? = null
        start(object : LoginResult {
            // Set by the view model's callback; idleUntil checks it after each round of looper
            // work.
            override fun onLoginResult(iError: IError) { result = iError }
        })
        idleUntil { result != null }
        return result!!
    }

    const val PASSWORD = "correct horse"
    /**
     * A getter, not a stored value, so each call gets the current test's Application rather than
     * one kept by this long-lived object.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
}

/** Runs the main looper (the view models answer on it from their IO work) until [done] is true. */
fun idleUntil(done: () -> Boolean) {
    // Up to 600 rounds of 100 ms of looper time plus a 50 ms real sleep, so at most 60 s of posted
    // work and about 30 s of wall time before it fails. The sleep lets background IO threads move
    // on between rounds.
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("not reached")
}
