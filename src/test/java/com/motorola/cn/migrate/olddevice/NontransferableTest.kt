/*
 * Opens the non-transferable apps screen with one app passed as a JSON extra and checks the first
 * grid row. The row's label must be the package name, and its icon must come back as a bitmap 128
 * pixels wide.
 */
package com.motorola.cn.migrate.olddevice

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.olddevice.dataselect.NontransferableActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The apps that cannot be moved, drawn through the icon library that the app registers with ARouter. */
@RunWith(RobolectricTestRunner::class)
class NontransferableTest {
    @Test
    fun listsTheAppsThatCannotMoveWithTheirScaledIcons() {
        val host = PhoneHost("old phone")
        // The extra is a JSON array; each entry gives a package name, a clone flag and a user id.
        val screen = host.open(Intent(host.app, NontransferableActivity::class.java).putExtra(
            "extra_cannot_migrate", """[{"pkgName":"com.example.maps","isClone":false,"userId":0}]"""))
        val grid = screen.findViewById<RecyclerView>(R.id.apk_grid)
        // The !! fails the test if row 0 has not been laid out by the time open returns.
        val row = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("com.example.maps", row.findViewById<TextView>(R.id.name_cannot_migrate).text.toString())
        val icon = row.findViewById<ImageView>(R.id.icon_cannot_migrate).drawable as BitmapDrawable
        assertEquals(128, icon.bitmap.width)
    }
}
