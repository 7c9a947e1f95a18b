package com.motorola.cn.migrate.olddevice

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.devicemigration.R as DmR
import com.motorola.cn.migrate.olddevice.dataselect.DataSelectActivity
import com.motorola.cn.migrate.olddevice.report.SendingReportActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.stubs.CameraStandIn
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

/**
 * The old phone, driven as a person does from the app's start: 'This is the old phone', the
 * camera on the new phone's QR code ([qr], a picture), the data to send, then start.
 */
class OldPhone(val host: PhoneHost = PhoneHost("old phone")) {

    /** From the home screen to [until] (the data selection unless told), following each screen. */
    fun <T : Activity> connect(qr: File, until: Class<T>, from: Activity? = null): T {
        host.serviceFor(ClientService::class.java.name)
        CommonUtils.writeSp("is_cta_granted", true)
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
        ShadowSystemProperties.override(CameraStandIn.PICTURE_PROP, qr.path)
        // When from is given, the walk resumes from that screen; otherwise it launches the app and
        // taps the old-phone entry.
        var screen = from ?: host.launch().apply { findViewById<View>(DmR.id.entry_old_phone).performClick() }
        while (!until.isInstance(screen)) {
            val current = screen
            // idleUntil repeats follow until it yields the next screen, allowing 60 for each step.
            screen = host.idleUntil("the screen after ${current.javaClass.simpleName}", 60) { host.follow(current) }
        }
        return until.cast(screen)
    }

    fun connect(qr: File): DataSelectActivity = connect(qr, DataSelectActivity::class.java)

    /** Waits for every category's scan, unticks the ones [keep] refuses, and taps Next. */
    fun choose(select: DataSelectActivity, keep: (String) -> Boolean): Activity {
        val list = select.findViewById<RecyclerView>(R.id.choose_list)
        host.idleUntil("the data scan", 60) {
            // Row 0 is skipped here and in the loop below. The scan counts as done when every
            // other category has finished its query or is unselected.
            select.viewModel.getCategoryState().value?.drop(1)?.all { it.isQueryComplete || !it.isSelected }
        }
        for (position in 1 until list.adapter!!.itemCount) {
            // Scrolling first gets the row laid out; a row still without a holder is skipped.
            list.scrollToPosition(position)
            host.idle()
            val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: continue
            val name = row.findViewById<TextView>(R.id.category_name).text.toString()
            val check = row.findViewById<CheckBox>(R.id.item_check)
            // Only enabled, ticked rows are clicked, so keep can untick categories but never tick
            // one.
            if (check.isEnabled && check.isChecked && !keep(name)) check.performClick()
            host.idle()
        }
        host.print(select)
        select.findViewById<View>(R.id.footer_button).performClick()
        return host.idleUntil("the transfer instructions", 60) { host.follow(select) }
    }

    /**
     * Taps [button] (Start) on [start] and follows the screens to the report; [watch] sees each
     * screen while it waits.
     */
    fun send(start: Activity, button: Int = R.id.footer_button, watch: (Activity) -> Unit = {}): SendingReportActivity {
        start.findViewById<View>(button).performClick()
        var screen = start
        while (screen !is SendingReportActivity) {
            val current = screen
            screen = host.idleUntil("the screen after ${current.javaClass.simpleName}", 120) {
                // watch and tapPositive run on every poll, not once per screen; the result of
                // follow decides whether the wait is over.
                watch(current)
                // A notice on the way (the connection lost) is acknowledged.
                host.tapPositive()
                host.follow(current)
            }
        }
        host.idle()
        host.print(screen)
        return screen
    }
}
