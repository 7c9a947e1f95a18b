/*
 * Checks how ReceivingDataActivity ends. Rows are written straight into one transaction's
 * TransferListDB while the activity watches them. Its view model should step from receiving to
 * receive-complete to apply-complete, then start the report for that transaction. A second test
 * recreates the screen mid-transfer and checks the bound WirelessService keeps running.
 * boundService creates the service, gives it the transaction id and registers its binder so the
 * activity's bind reaches it. idleUntil pumps the main looper in 100 ms steps until a value turns
 * up, and closeDb closes and drops the database after each test.
 */
package com.motorola.cn.migrate.newdevice

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.ViewRootImpl
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.migrate.newdevice.receivingdata.ReceivingDataActivity
import com.motorola.cn.migrate.newdevice.receivingdata.ReceivingDataViewModel
import com.motorola.cn.migrate.newdevice.report.ReceivingReportActivity
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.IsTransferredPOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.TransferItem
import com.motorola.cn.migrate.universal.room.TransferListDB
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The end of the receiving screen: everything received and applied moves on to the report. */
@RunWith(RobolectricTestRunner::class)
class ReceivingEndTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One id serves the database, the service and the expected report extra alike.
     */
    private val transId = "1765000000000_1"

    @After
    fun closeDb() {
        // Reaches this transaction's database and closes it. invalidate then drops it, so the next
        // test opens its own.
        TransferListDB.getDatabase(app, transId).close()
        TransferListDB.invalidate()
    }

    @Test
    fun allReceivedAndAppliedEndsInTheReport() {
        val dao = TransferListDB.getDatabase(app, transId).itemDao()
        // insertItem returns each new row id as a Long. toInt gives the ids that the state updates
        // below take.
        val ids = runBlocking {
            listOf("a.jpg", "b.jpg").map {
                dao.insertItem(TransferItem(category = FileCategory.IMAGE.name, fileName = it,
                    path = "/storage/emulated/0/DCIM/$it", size = 1000, isTransferred = false,
                    isApplied = false, errorType = ErrorType.SUCCESS.value)).toInt()
            }
        }
        // Registered before the screen is built, so the bind the screen makes finds this service.
        boundService()

        val screen = Robolectric.buildActivity(ReceivingDataActivity::class.java).setup().get()
        val vm = screen.viewModel!!
        // The window manager shows the app's window, as on a phone (Robolectric leaves it GONE,
        // and Lottie plays only in a visible window).
        (screen.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        // The state updates below are made only after RECEIVING is reached, so the view model sees
        // them as changes.
        idleUntil { vm.receiveState.value == ReceivingDataViewModel.STATE_RECEIVING }

        // Both files arrive and the first is applied, as FileReceiveMgr and DataApplyMgr mark them.
        runBlocking {
            // With both files transferred but only the first applied, the state must reach
            // RECEIVE_COMPLETE and not yet APPLY_COMPLETE.
            ids.forEach { dao.updateTransferredState(IsTransferredPOJO(it, true)) }
            dao.updateItemAppliedState(ApplyStatePOJO(ids[0], true, ErrorType.SUCCESS.value))
        }
        idleUntil { vm.receiveState.value == ReceivingDataViewModel.STATE_RECEIVE_COMPLETE }
        assertEquals(true, vm.isReceiveComplete)

        // The last file is applied.
        runBlocking { dao.updateItemAppliedState(ApplyStatePOJO(ids[1], true, ErrorType.SUCCESS.value)) }
        // Applying the second file completes the set, which moves the state on to APPLY_COMPLETE.
        idleUntil { vm.receiveState.value == ReceivingDataViewModel.STATE_APPLY_COMPLETE }
        assertEquals(true, vm.isApplyComplete)

        // The completion animation ends in the report for this transaction.
        val started = idleUntil { shadowOf(screen).nextStartedActivity }
        assertEquals(ReceivingReportActivity::class.java.name, started.component!!.className)
        assertEquals(transId, started.getStringExtra("extra_trans_id"))
        // -1 as the default makes a missing extra fail the check; the screen is expected to send
        // 0.
        assertEquals(0, started.getIntExtra("extra_report_type", -1))
    }

    @Test
    fun turningThePhoneWhileReceivingKeepsTheTransferGoing() {
        runBlocking {
            TransferListDB.getDatabase(app, transId).itemDao().insertItem(TransferItem(category = FileCategory.IMAGE.name,
                fileName = "a.jpg", path = "/storage/emulated/0/DCIM/a.jpg", size = 1000, isTransferred = false,
                isApplied = false, errorType = ErrorType.SUCCESS.value))
        }
        val service = boundService()
        // The controller is kept rather than the activity, because recreate below needs it.
        val screen = Robolectric.buildActivity(ReceivingDataActivity::class.java).setup()
        idleUntil { screen.get().viewModel?.receiveState?.value == ReceivingDataViewModel.STATE_RECEIVING }

        // A configuration change recreates the screen; the receiving service goes on.
        screen.recreate()
        // One second of main-looper time lets any stop that the recreate sets off run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // isStoppedBySelf would be true had the service called stopSelf.
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    /** The service as the QR screen leaves it: the version handshake gave the transaction id. */
    private fun boundService(): WirelessService {
        // create() runs onCreate. setTransactionInfo then gives the service the id the version
        // handshake would have given.
        val service = Robolectric.buildService(WirelessService::class.java).create().get()
        service.setTransactionInfo(transId)
        // From here on, Robolectric hands this binder to any bindService for the component.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WirelessService::class.java), service.onBind(Intent()))
        return service
    }

    /** Runs the main looper (Room answers on its own threads) until [value] gives non-null/true. */
    private fun <T : Any> idleUntil(value: () -> T?): T {
        // 200 rounds of 100 ms of looper time, each followed by 20 ms of real sleep, which is
        // about 20 s of looper time in all.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // takeIf drops false, so a Boolean lambda waits for true, while any other non-null
            // value returns at once.
            value()?.takeIf { it != false }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("not reached")
    }
}
