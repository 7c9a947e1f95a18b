/*
 * Tests the update check and the filter list against AppStoreServer, a local HTTP server. Its
 * address replaces NetUtil's server through a system property. store() sets the version the server
 * reports for this package and adds one filter list entry. It also grants consent, so home checks
 * on start. openHome waits until two new requests have arrived, one per answer, then lets the
 * replies reach the main thread. @After closes the last server a test made.
 */
package com.motorola.cn.devicemigration

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.devicemigration.common.MainActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.NetUtil
import com.motorola.cn.migrate.universal.UniversalConst
import com.motorola.cn.stubs.AppStoreServer
import java.security.KeyPairGenerator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast

/** The update check and the filter list against the app store's stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Holds the server most recently made by store(), so stop() can close it even when a test made
     * a second one.
     */
    private var server: AppStoreServer? = null

    /**
     * The default argument makes a fresh server. The filter-list test passes its own, built with a
     * different key.
     */
    private fun store(version: Long, srv: AppStoreServer = AppStoreServer(app)): AppStoreServer {
        srv.versions[app.packageName] = version
        srv.filterList += "com.example.blocked"
        ShadowSystemProperties.override(NetUtil.SERVER_OVERRIDE_PROP, srv.baseUrl)
        CommonUtils.writeSp("is_cta_granted", true)
        server = srv
        return srv
    }

    @After
    fun stop() {
        server?.close()
    }

    private fun waitUntil(what: () -> Boolean) {
        // Polls for up to 10 s, sleeping 20 ms and draining the main looper each round so
        // callbacks from the network threads run. The final assert fails the test if the deadline
        // passes first.
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(what())
    }

    /** Opens home (which checks once consent is given) and waits for both answers to arrive. */
    private fun openHome(srv: AppStoreServer): MainActivity {
        val before = srv.requests.size
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Counting from before ignores requests left over from earlier starts on the same server.
        waitUntil { srv.requests.size >= before + 2 }
        // A request arriving does not mean its reply has been handled. The short sleep and the
        // idle let the replies reach the main thread.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /**
     * Null when no dialog is showing or the dialog has no such button, for example when no update
     * is offered.
     */
    private fun shownButton(id: Int) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<Button>(id)?.text?.toString()

    @Test
    fun newerVersionIsOfferedUntilIgnoredAndUpdateOpensTheStore() {
        // These tests expect 900030 to be offered as newer. 900020 is treated as the installed
        // version.
        val srv = store(900030)
        val home = openHome(srv)
        assertEquals(home.getString(R.string.upgrade_now), shownButton(android.R.id.button1))

        // "Update now" opens the store's page (no store app on this phone).
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(UniversalConst.LE_STORE_WEB_URL, store.dataString)

        // Ignoring this version keeps the next start quiet.
        ShadowDialog.reset()
        openHome(srv)
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button2).performClick()
        // Declining stores the offered version, and the next start checks against it.
        assertEquals(900030L, CommonUtils.readSp(UniversalConst.KEY_IGNORED_VERSION, 0L))
        ShadowDialog.reset()
        openHome(srv)
        assertNull(shownButton(android.R.id.button1))
    }

    @Test
    fun userCheckOnTheSameVersionSaysUpToDate() {
        val srv = store(900020)
        val home = openHome(srv)
        assertNull(shownButton(android.R.id.button1))

        val before = srv.requests.size
        shadowOf(home).clickMenuItem(R.id.menu_check_update)
        waitUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.already_update) }
        assertTrue(srv.requests.size > before)
        // A manual check on the current version stores no ignored version, so the default 0 comes
        // back.
        assertEquals(0L, CommonUtils.readSp(UniversalConst.KEY_IGNORED_VERSION, 0L))
    }

    @Test
    fun filterListIsStoredOnlyWhenTheStoreAcceptsTheSignature() {
        openHome(store(900020))
        val stored = """[{"packageName":"com.example.blocked"}]"""
        // The same JSON string must reach both the shared preference and Settings.Secure.
        waitUntil { CommonUtils.readSp("key_app_filter_list", "") == stored }
        assertEquals(stored, Settings.Secure.getString(app.contentResolver, "mover_apk_filter_list"))

        // A store that does not know this phone's key refuses (status 401): nothing changes.
        server!!.close()
        // Setting a known value first lets the check below tell a refused answer from an accepted
        // one.
        CommonUtils.writeSp("key_app_filter_list", "[]")
        // A freshly generated RSA key, so the server cannot match this phone's signature.
        val stranger = KeyPairGenerator.getInstance("RSA").genKeyPair().public
        openHome(store(900020, AppStoreServer(app, publicKey = stranger)))
        // openHome has already waited for both requests and their replies, so the old value shows
        // that nothing was stored.
        assertEquals("[]", CommonUtils.readSp("key_app_filter_list", ""))
    }
}
