/*
 * Checks the iOS cable report screen. A report list is stored as JSON in the app's shared
 * preferences and the report activity is opened on it. Each laid-out row is read back as its title
 * plus its detail text, and tapping the footer button must finish the screen.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.olddevice.PhoneHost
import com.motorola.cn.migrate.universal.models.CableReportPOJO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cable report: one row per category of the report the cable service saved; Done leaves. */
@RunWith(RobolectricTestRunner::class)
class CableReportTest {
    private val host = PhoneHost("phone")

    @Test
    fun rowsOfTheSavedReport() {
        val report = listOf(
            CableReportPOJO("APKS", 1, 50_000_000), CableReportPOJO("IOS_CONTACT", 2, 2048),
            CableReportPOJO("IOS_SETTINGS", 2, 293), CableReportPOJO("IOS_AUDIO", 0, 0),
        )
        // commit() writes synchronously, so the saved report is in place before the screen is
        // opened and reads it.
        host.app.getSharedPreferences("device_migration_preference", Context.MODE_PRIVATE).edit()
            .putString(CableService.CABLE_REPORT_SP, Gson().toJson(report)).commit()

        val screen = host.open(Intent(host.app, CableReportActivity::class.java))

        val list = screen.findViewById<RecyclerView>(R.id.report_list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.category_title).text.toString() + ": " +
                it.findViewById<TextView>(R.id.failed_reason).text
        }
        // The expected text fixes the row format: the second field is the item count and the third
        // is a byte size. 50_000_000 bytes reads as 50.0 MB, so units step by 1000; 2048 then
        // gives 2.0 KB, and 293 stays in bytes.
        assertEquals(listOf("Apps: 1 items, 50.0 MB", "Contacts: 2 items, 2.0 KB",
            "System settings: 2 items, 293 B", "Music: 0 items, 0 B"), rows)

        screen.findViewById<TextView>(com.motorola.cn.migrate.universal.R.id.footer_button).performClick()
        // Idling lets the click's work run before isFinishing is checked.
        host.idle()
        assertTrue(screen.isFinishing)
    }
}
