package com.motorola.cn.migrate.newdevice.icloud

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.provider.ContactsContract
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.motorola.cn.devicemigration.brcommon.shutDownStandIns
import com.motorola.cn.devicemigration.brcommon.standIn
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudDataRestoreActivity
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudReportActivity
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.stubs.ContactsProviderStandIn
import com.motorola.cn.stubs.ICloudServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** The restore screen downloads what was chosen, then opens the report, which shows the counts. */
@RunWith(RobolectricTestRunner::class)
class ICloudReportTest {
    /**
     * Read per test instance, since Robolectric gives each test a fresh Application.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() = shutDownStandIns()

    @Test
    fun restoreScreenEndsOnTheReport() {
        ICloudSession.useStandIn()
        standIn(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        // Robolectric counts 4096-byte blocks, so 2,000,000 free blocks make about 8 GB free,
        // enough for the restore's space check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
        val account = ICloudSession.newAccount()
        // Two items of each chosen kind, so both report rows should read 2/2.
        account.contacts += listOf(JSONObject().put("firstName", "Ann"), JSONObject().put("firstName", "Bob"))
        account.photos += listOf(ICloudServer.Photo("IMG_0001.JPG", ByteArray(1500)), ICloudServer.Photo("IMG_0002.PNG", ByteArray(700)))
        ICloudSession.signedIn(account)
        val service = Robolectric.buildService(WirelessService::class.java).create().get()
        // Without this, the screen's bindService for WirelessService would not reach the service
        // built above; Robolectric hands back this binder instead.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, WirelessService::class.java), service.binder)

        // What the data selection screen hands over.
        val chosen = Gson().toJson(listOf(FileCategory.IOS_CONTACT.name, FileCategory.IOS_IMAGE.name))
        val restoring = Robolectric.buildActivity(ICloudDataRestoreActivity::class.java,
            Intent(app, ICloudDataRestoreActivity::class.java).putExtra("ios_selected_types", chosen)).setup()
        // The restore screen finishes itself once the downloads are done and it has started the
        // next screen.
        idleUntil { restoring.get().isFinishing }
        val next = shadowOf(restoring.get()).nextStartedActivity
        restoring.destroy()

        val report = Robolectric.buildActivity(ICloudReportActivity::class.java, next).setup().get()
        val list = report.findViewById<RecyclerView>(R.id.report_list)
        // Rows are bound asynchronously, so the test waits until exactly two children exist,
        // meaning both categories reached the list, before reading their titles.
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("Contacts (2/2)", "Photos (2/2)"),
            (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.category_title).text.toString() })
        assertEquals(app.getString(com.motorola.cn.migrate.newdevice.R.string.import_complete),
            report.findViewById<TextView>(R.id.header_title).text.toString())
    }
}
