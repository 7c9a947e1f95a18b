/*
 * Fills one transaction's TransferListDB with two photos, one of which failed, and a contacts file
 * holding three records. It then opens ReceivingReportActivity on that transaction with a
 * WirelessService bound. The checks cover the category rows, the received size in the header, the
 * failed row's link to its details and the footer's home intent. The activity reads rows and
 * totals from the database, and idleUntil pumps the main looper because Room answers on other
 * threads. closeDb drops the database afterwards, so another test's transaction starts clean.
 */
package com.motorola.cn.migrate.newdevice

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.migrate.newdevice.report.ReceiveFailedDetailsActivity
import com.motorola.cn.migrate.newdevice.report.ReceivingReportActivity
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.TransferItem
import com.motorola.cn.migrate.universal.room.TransferListDB
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The receiving report lists each category's success / total and its footer goes home. */
@RunWith(RobolectricTestRunner::class)
class ReceivingReportTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A different id from the one ReceivingEndTest uses.
     */
    private val transId = "1765000000000_2"

    @After
    fun closeDb() {
        TransferListDB.getDatabase(app, transId).close()
        TransferListDB.invalidate()
    }

    @Test
    fun reportShowsCategoriesAndGoesHome() {
        // Setup is done, so the footer goes home rather than to the next OOBE step.
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVICE_PROVISIONED, 1)
        // With both DEVICE_PROVISIONED and USER_SETUP_COMPLETE set, the device counts as set up.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.USER_SETUP_COMPLETE, 1)
        val dao = TransferListDB.getDatabase(app, transId).itemDao()
        runBlocking {
            // Two photos, one of which never arrived; one contacts file holding 3 of 3 records.
            listOf("a.jpg" to true, "b.jpg" to false).forEach { (name, received) ->
                dao.insertItem(TransferItem(category = FileCategory.IMAGE.name, fileName = name,
                    path = "/storage/emulated/0/DCIM/$name", size = 1000, isTransferred = received,
                    isApplied = received, errorType = if (received) ErrorType.SUCCESS.value else ErrorType.NET_WORK_ERROR.value))
            }
            // For contacts the row counts records from totalCount and transferredCount, not items:
            // this single item shows as 3/3.
            dao.insertItem(TransferItem(category = FileCategory.CONTACTS.name, fileName = "contact_db_file",
                path = "contact_db_file", size = 4000, isTransferred = true, isApplied = true,
                errorType = ErrorType.SUCCESS.value, totalCount = 3, transferredCount = 3))
        }
        // Bound through service.binder. No transaction info is set on the service here, since the
        // report takes its id from the intent extras.
        val service = Robolectric.buildService(WirelessService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WirelessService::class.java), service.binder)

        // The extras the receiving screen gives the report.
        val intent = Intent(app, ReceivingReportActivity::class.java)
            .putExtra("extra_trans_id", transId).putExtra("extra_report_type", 0)
        val report = Robolectric.buildActivity(ReceivingReportActivity::class.java, intent).setup().get()
        val list = report.findViewById<RecyclerView>(R.id.report_list)
        // Both the adapter count and the laid-out children must be 2 before views are read by
        // position.
        idleUntil { list.adapter?.itemCount == 2 && list.childCount == 2 }
        // Failed categories come first.
        val rows = (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.category_title).text.toString() }
        assertEquals(listOf("Photos (1/2)", "Contacts (3/3)"), rows)
        // The header, filled once the service is bound, shows the size received (1000 + 4000 B).
        assertEquals("Received 5.0 KB", report.findViewById<TextView>(R.id.total_amount).text.toString())

        // The failed photo row opens its details for this transaction.
        list.getChildAt(0).performClick()
        // nextStartedActivity removes the intent it returns, so the next call below sees the home
        // intent.
        val details = shadowOf(report).nextStartedActivity
        assertEquals(ReceiveFailedDetailsActivity::class.java.name, details.component!!.className)
        // The details screen gets both the failed row's category and this transaction's id.
        assertEquals(FileCategory.IMAGE.name to transId, details.getStringExtra("extra_category") to details.getStringExtra("extra_trans_id"))

        report.findViewById<TextView>(R.id.transfer_complete_btn).performClick()
        val home = shadowOf(report).nextStartedActivity
        // An ACTION_MAIN intent with only CATEGORY_HOME is the launcher's home intent. The report
        // also finishes itself.
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertEquals(setOf(Intent.CATEGORY_HOME), home.categories)
        assertEquals(true, report.isFinishing)
    }

    /** Runs the main looper (Room answers on its own threads) until [done] is true. */
    private fun idleUntil(done: () -> Boolean) {
        // 200 rounds of 100 ms of looper time, which is about 20 s in all, with 20 ms of real
        // sleep so other threads can work.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("not reached")
    }
}
