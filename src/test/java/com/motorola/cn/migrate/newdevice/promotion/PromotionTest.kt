/*
 * Tests the promotion notification end to end. A boot broadcast enqueues WorkManager work, the
 * test driver forces each initial delay to pass, and the worker chain posts the notification once
 * the setup flags allow it. The shared boot helper drains every enqueued item, while the
 * not-set-up case drives a fixed number of rounds instead. The notification's buttons are
 * exercised by sending their PendingIntents and resolving the intents they wrap.
 */
package com.motorola.cn.migrate.newdevice.promotion

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.motorola.cn.devicemigration.DelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The promotion: boot → wait for setup → reminders → one notification, whose buttons work. */
@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        // With a SynchronousExecutor, work runs on the calling thread, so a worker runs inside
        // setInitialDelayMet and its results are visible at the next query.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Granted up front so posting is not refused for lack of the notification permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Boots the phone, then lets every delay that work waits for pass. */
    private fun boot() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        // Draining the main looper lets the boot receiver run and enqueue its work before the
        // driver looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // A worker freed here may enqueue another delayed one, so the loop repeats until nothing
        // is ENQUEUED. It would never return if a worker kept requeueing itself, which is why the
        // before-setup test does not call it.
        while (true) {
            val waiting = WorkManager.getInstance(app)
                .getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
            if (waiting.isEmpty()) return
            waiting.forEach { driver.setInitialDelayMet(it.id) }
        }
    }

    @Test
    fun bootPostsThePromotionOnceSetupIsDone() {
        // Both setup flags are set because the test relies on them to let the worker post.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.USER_SETUP_COMPLETE, 1)
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVICE_PROVISIONED, 1)
        boot()
        assertEquals(1, notifications.allNotifications.size)
        // Succeeded work after the first boot; the second boot must add exactly one item, the
        // boot-triggered one.
        val done = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.SUCCEEDED)).get().size
        boot()
        // A second boot schedules no more reminders.
        assertEquals(done + 1, WorkManager.getInstance(app)
            .getWorkInfos(WorkQuery.fromStates(WorkInfo.State.SUCCEEDED)).get().size)
        assertEquals(1, notifications.allNotifications.size)

        val actions = notifications.getNotification(MoverPromotionNotification.NOTIFICATION_ID).actions
        // 'Got it' cancels the notification.
        actions[0].actionIntent.send()
        // The action's broadcast is handled on the main looper, so the looper is drained before
        // the count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, notifications.allNotifications.size)

        // 'Move data' opens the new-phone entry, which cancels it and opens the app.
        MoverPromotionNotification().post(app)
        // savedIntent is the intent the PendingIntent wraps; resolving it against the manifest
        // shows which activity it targets.
        val entry = shadowOf(notifications.getNotification(MoverPromotionNotification.NOTIFICATION_ID)
            .actions[1].actionIntent).savedIntent
        val resolved = app.packageManager.resolveActivity(entry, 0)!!.activityInfo
        assertEquals(DelegateActivity::class.java.name, resolved.name)
        // setup() takes the activity through create, start and resume, so the cancel and the
        // launch have both happened before the asserts.
        val delegate = Robolectric.buildActivity(DelegateActivity::class.java, entry).setup().get()
        assertEquals(0, notifications.allNotifications.size)
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component,
            shadowOf(delegate).nextStartedActivity.component)
    }

    @Test
    fun noPromotionBeforeSetupIsDone() {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.USER_SETUP_COMPLETE, 0)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // Three rounds are driven instead of calling boot(), because the delay worker requeues
        // itself each round and draining until empty would never end.
        repeat(3) {
            WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
                .forEach { driver.setInitialDelayMet(it.id) }
        }
        // The delay worker waits on: it has queued itself again, and nothing is shown.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get().size)
        assertEquals(0, notifications.allNotifications.size)
    }
}
