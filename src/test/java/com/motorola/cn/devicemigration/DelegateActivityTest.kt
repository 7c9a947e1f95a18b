/*
 * Robolectric tests that start DelegateActivity with different intents. A notification entry
 * cancels the notification whose id it carries, opens home and finishes. The remove-icon action
 * shows a refusal toast unless the package carries FLAG_SYSTEM; for a system app it disables
 * home's launcher component instead. A launcher start is logged through EventLogger only for a
 * system app. makeSystemApp edits the package record in place, so starts after it in the same test
 * see a system app.
 */
package com.motorola.cn.devicemigration

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.motorola.android.checkin.provider.CheckinEventWrapper
import com.motorola.cn.devicemigration.common.MainActivity
import com.motorola.cn.migrate.universal.checkin.EventLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DelegateActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The expected target of home starts, and also the component whose enabled state the
     * remove-icon action changes.
     */
    private val home = ComponentName(app, MainActivity::class.java)

    /**
     * Only create() is driven, so each check sees what the activity did during creation.
     */
    private fun start(intent: Intent) =
        Robolectric.buildActivity(DelegateActivity::class.java, intent).create().get()

    @Test
    fun notificationEntryCancelsItsNotificationAndOpensHome() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT))
        // Id 7 is posted here so the test can see it removed. The same id goes into the intent
        // extra below.
        nm.notify(7, Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_moto_mover).build())

        val activity = start(
            Intent("com.motorola.motomover.NEW_DEVICE_ENTRY")
                .putExtra("notification_action_type", "com.motorola.moto_mover.GO_MIGRATE")
                .putExtra("notification_id", 7)
        )
        assertNull(shadowOf(nm).getNotification(7))
        assertEquals(home, shadowOf(activity).nextStartedActivity.component)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun removeIconIsRefusedForAnInstalledApp() {
        val activity = start(Intent(DelegateActivity.ACTION_REMOVE_ICON))
        assertEquals(app.getString(R.string.remove_icon_not_allowed), ShadowToast.getTextOfLatestToast())
        // The default state means the launcher entry was left untouched.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.packageManager.getComponentEnabledSetting(home))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun makeSystemApp() {
        // This edits the package manager's own record, so later lookups see FLAG_SYSTEM. OR-ing
        // keeps the flags already set.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.let { it.flags = it.flags or ApplicationInfo.FLAG_SYSTEM }
    }

    @Test
    fun removeIconDisablesTheLauncherEntryOfASystemApp() {
        makeSystemApp()
        start(Intent(DelegateActivity.ACTION_REMOVE_ICON))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(home))
    }

    /** The launch is checked in (LnchL from the launcher) only by a system app; upload sends what was. */
    @Test
    fun launchIsCheckedInOnlyForASystemApp() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Clearing first ensures the first upload holds only what this test recorded.
        EventLogger.clearLogs()
        start(launcher)
        EventLogger.uploadLogs(app)
        val events = shadowOf(app.contentResolver).insertStatements
        // single() also proves that exactly one row was inserted even though nothing was logged.
        // Its data is empty.
        assertEquals("", events.single().contentValues.getAsString("data"))

        makeSystemApp()
        start(launcher)
        EventLogger.uploadLogs(app)
        // Insert statements accumulate across uploads, so last() is the row from the second
        // upload.
        val event = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(CheckinEventWrapper.CONTENT_URI, event.uri)
        assertEquals("MOT_MOVER", event.contentValues.getAsString("tag"))
        assertEquals("[LnchL=1]", event.contentValues.getAsString("data"))
    }
}
