/*
 * Shows package entries as a grid of checkable tiles and keeps each entry's isSelected flag in
 * step with its checkbox. A tap flips both and then runs the click callback, so the host can
 * recount. Each bind loads the package's label and icon on an IO thread, scales the icon to
 * ICON_SIZE pixels square and caches both in iconMap by item id, then fills the views back on the
 * main scope. setDataSource swaps the list without notifying, so refreshAll has to follow before
 * the grid redraws.
 */
package com.motorola.cn.migrate.olddevice

import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.universal.databinding.AppSelectItemBinding
import com.motorola.cn.migrate.universal.room.DetailSelectionPOJO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

class ApkSelectAdapter : RecyclerView.Adapter<ApkSelectAdapter.AppGridVH>(), CoroutineScope by MainScope() {

    companion object {
        const val TAG = "AppSelectAdapter"
        const val IMG_VIEW_SIZE = 52
        const val ICON_SIZE = 128
    }

    /**
     * Holds the caller's list object itself, so selection flips made by tiles change the same
     * entries the caller sees.
     */
    private var apkList: ArrayList<DetailSelectionPOJO> = arrayListOf()
    private var itemClickCallback: (() -> Unit)? = null

    /**
     * Concurrent because entries are written from IO threads and read on the main thread. Each
     * value is the label and the scaled icon. Entries are only added here, so a later bind of the
     * same id skips the package manager.
     */
    val iconMap: MutableMap<Int, Pair<String, Drawable>> = ConcurrentHashMap()

    fun setDataSource(newData: ArrayList<DetailSelectionPOJO>) {
        apkList = newData
    }

    fun refreshAll() {
        // Passing the item as payload still runs the plain onBindViewHolder, because the payload
        // overload is not overridden, so every row is rebound fully.
        apkList.forEachIndexed { index, it ->
            notifyItemChanged(index, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppGridVH {
        val binding = AppSelectItemBinding.inflate(LayoutInflater.from(parent.context))
        return AppGridVH(binding.root, binding)
    }

    override fun onBindViewHolder(holder: AppGridVH, position: Int) {
        val apkItem = apkList[position]
        holder.bind(apkItem)
    }

    override fun getItemCount() = apkList.size

    fun setOnItemClickListener(callback: () -> Unit) {
        this.itemClickCallback = callback
    }

    inner class AppGridVH(itemView: View, val binding: AppSelectItemBinding) :
        RecyclerView.ViewHolder(itemView) {
        private val outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline?) {
                val density = itemView.resources.displayMetrics.density
                // The corner radius is a third of the 52 dp image size, in pixels; at density 3
                // that is 3 * 52 / 3 = 52 px.
                val radius = density * IMG_VIEW_SIZE / 3.0f
                if (null != outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
        }

        /**
         * The item from the latest bind, compared by identity once the load below finishes.
         */
        private var boundItem: DetailSelectionPOJO? = null

        fun bind(apkItem: DetailSelectionPOJO) {
            boundItem = apkItem
            binding.checkbox.isChecked = apkItem.isSelected
            // The listener captures this bind's item and is replaced on the next bind, so a tap
            // flips the item the tile currently shows.
            binding.root.setOnClickListener {
                binding.checkbox.isChecked = !(binding.checkbox.isChecked)
                apkItem.isSelected = !apkItem.isSelected
                itemClickCallback?.invoke()
            }

            //从缓存中获取应用程序名和图标
            launch {
                withContext(Dispatchers.IO) {
                    // A package that cannot be found makes getApplicationInfo throw; that item
                    // is left without a name and icon.
                    if (!iconMap.containsKey(apkItem.id)) {
                        try {
                        val ai = itemView.context.packageManager.getApplicationInfo(
                            apkItem.fileName,
                            PackageManager.GET_META_DATA
                        )
                        val icon = ai.loadIcon(itemView.context.packageManager)
                        val scaledIcon = scaleDrawable(
                            itemView.context.resources,
                            icon,
                            ICON_SIZE,
                            ICON_SIZE
                        )
                        val appName = itemView.context.packageManager.getApplicationLabel(ai)
                        iconMap[apkItem.id] = Pair(appName.toString(), scaledIcon)
                        } catch (e: PackageManager.NameNotFoundException) {
                        }
                    }
                }

                // The view may have been rebound to another item by now; if so, the newer
                // bind fills it instead.
                if (boundItem !== apkItem) return@launch
                // When the lookup failed there is no entry, so both calls set null and clear
                // whatever a previous item left on the recycled tile.
                binding.appName.text = iconMap[apkItem.id]?.first
                binding.appIcon.setImageDrawable(iconMap[apkItem.id]?.second)
                // Clipping to the outline rounds the icon's corners with the radius computed
                // above.
                binding.appIcon.outlineProvider = outlineProvider
                binding.appIcon.clipToOutline = true
            }
        }
    }

    fun scaleDrawable(res: Resources, d: Drawable, w: Int, h: Int): Drawable {
        val width = d.intrinsicWidth; val height = d.intrinsicHeight
        val oldbmp = drawableToBitmap(d)
        val matrix = Matrix()

        // Each axis is scaled separately to the target size. A 192 by 96 icon gets 128/192 ≈ 0.67
        // and 128/96 ≈ 1.33, and ends up as a stretched 128 by 128 bitmap.
        val scaleWidth = w.toFloat() / width; val scaleHeight = h.toFloat() / height
        matrix.postScale(scaleWidth, scaleHeight); val newbmp =
            Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true)
        return BitmapDrawable(res, newbmp)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth; val height = drawable.intrinsicHeight
        // ARGB_8888 keeps the icon's transparency. Setting the drawable's bounds to the bitmap
        // size makes it fill the bitmap exactly.
        val config = Bitmap.Config.ARGB_8888; val bitmap = Bitmap.createBitmap(width, height, config)
        val canvas = Canvas(bitmap); drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

}
