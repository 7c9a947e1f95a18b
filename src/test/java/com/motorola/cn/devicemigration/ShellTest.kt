/*
 * Robolectric tests of the screens reached from home's menu: About and its licences page, the
 * privacy page, the FAQ list and the developer switches in settings. openHome stores consent
 * first, so no consent dialog sits over home. follow builds each next screen from the intent the
 * previous one recorded, the way Android would.
 */
package com.motorola.cn.devicemigration

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.devicemigration.common.MainActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.WebContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private lateinit var home: MainActivity

    @Before
    fun openHome() {
        CommonUtils.writeSp("is_cta_granted", true)
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Follows the intent the current screen started, as Android would. */
    private inline fun <reified T : android.app.Activity> follow(from: android.app.Activity): T {
        val next = shadowOf(from).nextStartedActivity
        // The class name is checked before building, so a wrong target fails here with a clear
        // message.
        assertEquals(T::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(T::class.java, next).setup().get()
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheLicencesPage() {
        shadowOf(home).clickMenuItem(R.id.menu_about)
        val about = follow<AboutActivity>(home)
        // Drains posted main-thread work before the title is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(about.getString(R.string.about_app), about.title)

        about.findViewById<View>(R.id.about_button_right).performClick()
        val page = follow<WebContentActivity>(about)
        assertEquals(about.getString(R.string.open_source_licenses), page.title)
        assertEquals(
            "file:///android_asset/ThirdPartyNotices.txt",
            shadowOf(page.findViewById<WebView>(R.id.web_content)).lastLoadedUrl
        )
    }

    @Test
    fun privacyPageFromTheMenu() {
        shadowOf(home).clickMenuItem(R.id.menu_privacy)
        val page = follow<WebContentActivity>(home)
        assertEquals(
            WebContentActivity.ONLINE_PRIVACY,
            shadowOf(page.findViewById<WebView>(R.id.web_content)).lastLoadedUrl
        )
    }

    @Test
    fun faqOpensOneAnswerAtATime() {
        shadowOf(home).clickMenuItem(R.id.menu_faq)
        val faq = follow<FaqActivity>(home)
        val list = faq.findViewById<RecyclerView>(R.id.faq_list)
        val titles = faq.resources.getStringArray(R.array.faq_title_list)
        assertEquals(titles.size, list.adapter!!.itemCount)

        fun row(i: Int): View {
            // Robolectric does not lay out the list by itself, and holders exist only after
            // layout. A fixed 1080 by 10000 box is measured and laid out again on each call, so
            // visibility changes from clicks are picked up.
            list.measure(0, 0); list.layout(0, 0, 1080, 10000)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        fun detailShown(i: Int) = row(i).findViewById<TextView>(R.id.faq_item_detail).visibility == View.VISIBLE

        row(0).performClick()
        assertTrue(detailShown(0))
        row(1).performClick()
        // Opening row 1 closes row 0, so only one answer is shown at a time.
        assertEquals(listOf(false, true), listOf(detailShown(0), detailShown(1)))
        row(1).performClick()
        // Clicking an open row again closes it.
        assertEquals(false, detailShown(1))
    }

    @Test
    fun developerSwitchesAreStoredWhereTheBackupReadsThem() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The switch starts off, so one click turns it on.
        settings.findViewById<Switch>(R.id.switch_parse).performClick()
        val prefs = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSharedPreferences("device_migration_preference", 0)
        assertTrue(prefs.getBoolean("key_parse_all_map", false))
        // Only the switch that was clicked changes. The other key keeps its default.
        assertEquals(false, prefs.getBoolean("key_save_menu_map", false))
    }
}
