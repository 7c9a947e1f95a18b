/*
 * Not an assertion test. It resolves the package's launch intent, fully starts whichever activity
 * it names and drains the main looper. It then prints the visible text, toolbar menu items and any
 * showing dialog, and saves PNG screenshots of each. NATIVE graphics mode makes draw() produce
 * real pixels for the screenshots.
 */
package com.motorola.cn.devicemigration

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app the way the launcher does and prints what the first screen shows (not part of
 * the test run; the README gives the command). Screenshots go to app/target/screen-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStart {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // !! fails at once if the manifest has no launcher entry.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("application: ${app.javaClass.name}")
        println("launcher intent: ${intent.component!!.flattenToShortString()}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Drains posted main-thread work, so a dialog posted during start is already showing.
        shadowOf(Looper.getMainLooper()).idle()

        println("== screen: ${activity.title}")
        dump(activity.window.decorView)
        (activity.findViewById<View>(R.id.toolbar) as? Toolbar)?.menu?.let { menu ->
            for (i in 0 until menu.size()) println("  menu item: ${menu.getItem(i).title}")
        }
        shot(activity.window.decorView, "screen-home")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog on top")
            dump(it.window!!.decorView)
            shot(it.window!!.decorView, "screen-dialog")
        }
    }

    private fun dump(v: View) {
        // A hidden view skips its whole subtree.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) {
            // Button extends TextView, so buttons pass the check above and are labelled separately
            // here.
            println("  ${if (v is Button) "button" else "text"}: ${v.text}")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i))
    }

    private fun shot(v: View, name: String) {
        // createBitmap rejects a zero width or height, so a view that was never laid out is
        // skipped.
        if (v.width == 0 || v.height == 0) return
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        // The relative path resolves against the test run's working directory.
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
