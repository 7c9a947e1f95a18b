/*
 * Shows the items to migrate from the old device, both installed APKs and app-data entries, as
 * selectable rows, and reports every selection change through one no-argument callback. Selection
 * state lives on the AppDetailsPOJO objects themselves, so the list passed to setDataSource is
 * changed in place. Rows bind inside coroutines on the adapter's main scope. APK rows first load
 * their label and icon on the IO dispatcher into a shared id-keyed cache. WeChat
 * ("com.tencent.mm") data needs a one-time confirmation dialog, saved in shared preferences,
 * before it can be selected, and selecting that data also selects the matching WeChat APK row.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.olddevice.R
import com.motorola.cn.migrate.olddevice.router.IconLibProvider
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.databinding.AppSelectItemBinding
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.AppDetailsPOJO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Delegating CoroutineScope to MainScope makes every launch in the view holders start on the main
 * thread, so view updates after an IO switch land back on the UI thread.
 */
class SelectApksAdapter(private val canDownloadList: ArrayList<DownloadAppItem>) :
    RecyclerView.Adapter<SelectApksAdapter.AppGridVH>(), CoroutineScope by MainScope() {

    companion object {
        const val TAG = "AppSelectAdapter"
        const val ICON_SIZE = 128
    }

    /**
     * Carries no data; the listener has to read apkList itself. It fires after row taps,
     * select-all and a confirmed WeChat dialog.
     */
    private var itemClickCallback: (() -> Unit)? = null
    /**
     * Set in onCreateViewHolder from the parent context and read by updateAppInfo, so it is filled
     * before any bind needs it.
     */
    private var launcher: LauncherApps? = null
    private var moverIsSysApp: Boolean = false
    internal var apkList: ArrayList<AppDetailsPOJO> = ArrayList()
    /**
     * Written from IO threads in updateAppInfo and read on the main thread in bind, hence the
     * concurrent map. Entries are never removed, and a failed lookup caches a placeholder, so each
     * id is resolved once.
     */
    internal val iconMap: MutableMap<Long, Pair<String, Drawable>> = ConcurrentHashMap()

    /**
     * Swaps the reference without notifying the RecyclerView; the caller must trigger a refresh.
     */
    fun setDataSource(newData: ArrayList<AppDetailsPOJO>) {
        apkList = newData
    }

    /**
     * No payload-aware onBindViewHolder is overridden, so the item passed as payload still causes
     * a full bind of each row.
     */
    fun refreshAll() {
        apkList.forEachIndexed { index, apkItem ->
            notifyItemChanged(index, apkItem)
        }
    }

    // App data entries are never blocked; APKs of another user or with zero size are
    internal fun isBlocked(item: AppDetailsPOJO): Boolean {
        if (item.category == FileCategory.APP_DATA.name) return false
        // Compares the item's user id with this process's user; an item recorded for user 10 while
        // the app runs as user 0 is blocked.
        val isOldDeviceSysApp = item.userId != android.os.Process.myUserHandle().identifier
        val isZeroApk = item.size == 0L
        return isOldDeviceSysApp || isZeroApk
    }

    /**
     * Only selecting can prompt; deselecting all never shows the dialog. If the dialog is
     * cancelled, nothing is selected.
     */
    fun toggleSelectAll(context: Context, selectAll: Boolean) {
        if (selectAll && needWechatConfirm()) {
            showCustomDialog(context) { doSelectAll(true) }
        } else {
            doSelectAll(selectAll)
        }
    }

    /**
     * Blocked rows are ignored, so a list whose only unselected item is blocked returns false.
     */
    fun hasAnyUnselected(): Boolean {
        return apkList.any { !isBlocked(it) && !it.isSelected }
    }

    /**
     * True only while the confirmation preference is unset and a WeChat app-data entry is still
     * unselected.
     */
    private fun needWechatConfirm(): Boolean {
        if (CommonUtils.readSp("key_is_wechat_confirmed", false)) {
            return false
        }
        return apkList.any {
            it.category == FileCategory.APP_DATA.name &&
                    it.fileName == "com.tencent.mm" &&
                    !it.isSelected
        }
    }

    /**
     * Notifies only rows whose state actually flips, but calls the callback once at the end even
     * when nothing changed.
     */
    private fun doSelectAll(select: Boolean) {
        apkList.forEachIndexed { index, item ->
            if (!isBlocked(item) && item.isSelected != select) {
                item.isSelected = select
                notifyItemChanged(index, item)
            }
        }
        itemClickCallback?.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppGridVH {
        val binding = AppSelectItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        launcher = parent.context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        moverIsSysApp = SystemUtils.isSystemAPK(parent.context)
        return AppGridVH(binding.root, binding)
    }

    override fun onBindViewHolder(holder: AppGridVH, position: Int) {
        holder.bind(apkList[position])
    }

    override fun getItemCount(): Int {
        return apkList.size
    }

    fun setOnItemClickListener(callback: () -> Unit) {
        itemClickCallback = callback
    }

    /**
     * Only ever selects, never clears. This keeps the rule that selected WeChat data implies the
     * selected WeChat APK.
     */
    internal fun syncWechatAppSelectionState() {
        apkList.forEachIndexed { index, apkItem ->
            if (apkItem.category == FileCategory.APKS.name && apkItem.fileName == "com.tencent.mm") {
                apkItem.isSelected = true
                notifyItemChanged(index, apkItem)
            }
        }
    }

    // Asks the user to confirm migrating WeChat data before it can be selected
    private fun showCustomDialog(context: Context, onConfirm: (() -> Unit)? = null) {
        // The size and device name are read from preferences; a blank name falls back to
        // "Motorola".
        val appSize = CommonUtils.readSp("key_wechat_size", 0L)
        val newDeviceName = CommonUtils.readSp("key_new_device_name", "").takeIf {
            it.isNotBlank()
        } ?: "Motorola"
        val sizeTxt = CommonUtils.sizeToReadableText(appSize)
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.wechat_notice_dialog, null, false)
        val checkbox = dialogView.findViewById<CheckBox>(R.id.wechat_confirm_checkbox)
        val message = dialogView.findViewById<TextView>(R.id.wechat_dialog_msg)
        val confirmBtn = dialogView.findViewById<Button>(R.id.btn_confirm)
        val cancelBtn = dialogView.findViewById<Button>(R.id.btn_cancel)
        val dialog = MaterialAlertDialogBuilder(context)
            .setView(dialogView)
            .create()
        message.text = context.getString(R.string.wechat_confirm_message, newDeviceName, sizeTxt)
        // After the first change the confirm button follows the checkbox; its starting enabled
        // state comes from the layout.
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            confirmBtn.isEnabled = isChecked
        }
        confirmBtn.setOnClickListener {
            // With this flag saved, needWechatConfirm returns false and later taps on the data row
            // toggle it directly.
            CommonUtils.writeSp("key_is_wechat_confirmed", true)
            // The sync and the callback run once per matching WeChat data entry.
            apkList.forEachIndexed { index, apkItem ->
                if (apkItem.category == FileCategory.APP_DATA.name && apkItem.fileName == "com.tencent.mm") {
                    apkItem.isSelected = true
                    notifyItemChanged(index, apkItem)
                    syncWechatAppSelectionState()
                    itemClickCallback?.invoke()
                }
            }
            // Runs after the WeChat data is selected, so a select-all continues from a state where
            // WeChat is already selected.
            onConfirm?.invoke()
            dialog.dismiss()
        }
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Resolves a row's label and icon only when the id is not cached yet, and is called off the
     * main thread from bind. With INTERACT_ACROSS_USERS it looks the package up under the item's
     * user, otherwise under the current user. Any exception, such as a package not installed here,
     * caches the "unknown" label with the placeholder icon.
     */
    internal fun updateAppInfo(holder: AppGridVH, apkItem: AppDetailsPOJO) {
        val context = holder.itemView.context
        if (!iconMap.containsKey(apkItem.id)) {
            try {
                val packageManager = context.packageManager
                val id = apkItem.id
                val iconLibProvider = ARouter.getInstance().build("/appRouter/IconLibProvider")
                    .navigation() as IconLibProvider
                val info: ApplicationInfo =
                    if (CommonUtils.hasPermission("android.permission.INTERACT_ACROSS_USERS")) {
                        packageManager.getApplicationInfoAsUser(
                            apkItem.fileName,
                            PackageManager.GET_META_DATA,
                            apkItem.userId
                        )
                    } else {
                        packageManager.getApplicationInfo(
                            apkItem.fileName,
                            PackageManager.GET_META_DATA
                        )
                    }
                // When this app is a system app, the themed icon of the package's first launcher
                // activity for the current user is used. Without such an activity it falls back to
                // the package icon.
                val d: Drawable = if (moverIsSysApp) {
                    val activityList = launcher?.getActivityList(
                        apkItem.fileName,
                        android.os.Process.myUserHandle()
                    )
                    if (!activityList.isNullOrEmpty()) {
                        iconLibProvider.getMotoThemeIcon(context, activityList[0])
                    } else {
                        info.loadIcon(context.packageManager)
                    }
                } else {
                    info.loadIcon(context.packageManager)
                }
                // Both kinds of icon are scaled to ICON_SIZE by ICON_SIZE (128 by 128) before
                // caching.
                val drawable =
                    iconLibProvider.scaleDrawable(context.resources, d, ICON_SIZE, ICON_SIZE)
                val apkName = packageManager.getApplicationLabel(info).toString()
                iconMap[id] = Pair(apkName, drawable)
            } catch (e: Exception) {
                DMLog.e(TAG, "Get APK info error: " + e.message)
                val s = context.resources.getString(R.string.category_unknown)
                val drawable: Drawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_apk_ph)!!
                iconMap[apkItem.id] = Pair(s, drawable)
            }
        }
    }

    inner class AppGridVH(itemView: View, val binding: AppSelectItemBinding) :
        RecyclerView.ViewHolder(itemView) {
        private var bindJob: Job? = null
        fun bind(bindingItem: AppDetailsPOJO) {
            // Computed once before the coroutine starts; the click handler checks again at tap
            // time.
            val isBlocked = isBlocked(bindingItem)
            // Cancels the previous item's job so that a recycled holder does not get the old
            // item's results written over the new row.
            bindJob?.cancel()
            bindJob = launch {
                // App-data rows skip the icon lookup and show only their size text.
                if (bindingItem.category == FileCategory.APP_DATA.name) {
                    binding.root.isEnabled = true
                    binding.root.alpha = 1f
                    binding.disableMask.visibility = View.GONE
                    binding.groupForApk.visibility = View.GONE
                    binding.appDataSize.visibility = View.VISIBLE
                    binding.appDataSize.text = String.format(
                        itemView.context.getString(R.string.app_data_size),
                        CommonUtils.sizeToReadableText(bindingItem.size)
                    )
                    binding.checkbox.visibility = View.VISIBLE
                    binding.checkbox.isChecked = bindingItem.isSelected
                    // The checkbox ignores taps so that the row's handler is the only path that
                    // flips it, keeping the view and the model in step.
                    binding.checkbox.isClickable = false

                    binding.root.setOnClickListener {
                        val isConfirmed = CommonUtils.readSp("key_is_wechat_confirmed", false)
                        // Unselecting is always allowed. Selecting needs the saved confirmation;
                        // otherwise the dialog opens, and its confirm button does the selecting.
                        if (bindingItem.isSelected || isConfirmed) {
                            binding.checkbox.isChecked = !binding.checkbox.isChecked
                            bindingItem.isSelected = !bindingItem.isSelected
                            if (bindingItem.isSelected) {
                                syncWechatAppSelectionState()
                            }
                            itemClickCallback?.invoke()
                        } else {
                            this@SelectApksAdapter.showCustomDialog(itemView.context)
                        }
                    }
                    return@launch
                }

                binding.groupForApk.visibility = View.VISIBLE
                binding.appDataSize.visibility = View.GONE

                // Suspends until the cache holds this id. If the job was cancelled meanwhile,
                // resuming throws cancellation, so the UI writes below are skipped.
                withContext(Dispatchers.IO) {
                    updateAppInfo(this@AppGridVH, bindingItem)
                }

                if (!isBlocked) {
                    binding.root.isEnabled = true
                    binding.root.alpha = 1f
                    binding.disableMask.visibility = View.GONE
                    binding.appName.text = iconMap[bindingItem.id]?.first
                    binding.apkSize.text = CommonUtils.sizeToReadableText(bindingItem.size)
                    binding.appIcon.setImageDrawable(iconMap[bindingItem.id]?.second)
                    binding.checkbox.visibility = View.VISIBLE
                    binding.checkbox.isChecked = bindingItem.isSelected
                    binding.checkbox.isClickable = false

                    binding.root.setOnClickListener {
                        // Checks again at tap time, because the item could have become blocked
                        // since the row was bound.
                        if (isBlocked(bindingItem)) {
                            return@setOnClickListener
                        }
                        binding.checkbox.isChecked = !binding.checkbox.isChecked
                        bindingItem.isSelected = !bindingItem.isSelected
                        // Unchecking the WeChat APK also unchecks its data entries; checking it
                        // leaves the data alone, so data is never selected without the app.
                        if (bindingItem.fileName == "com.tencent.mm") {
                            if (bindingItem.isSelected) {
                                DMLog.d(TAG, "Wechat checked, do not sync Wechat data")
                            } else {
                                apkList.forEachIndexed { index, apkItem ->
                                    if (apkItem.category == FileCategory.APP_DATA.name && apkItem.fileName == "com.tencent.mm") {
                                        apkItem.isSelected = bindingItem.isSelected
                                        notifyItemChanged(index, apkItem)
                                    }
                                }
                            }
                        }
                        itemClickCallback?.invoke()
                    }
                } else {
                    // Blocked rows are disabled and faded to 40% opacity. The checkbox becomes
                    // INVISIBLE rather than GONE, which keeps its space in the layout.
                    binding.root.isEnabled = false
                    binding.disableMask.visibility = View.VISIBLE
                    binding.root.alpha = 0.4f
                    binding.checkbox.visibility = View.INVISIBLE
                    binding.appName.text = iconMap[bindingItem.id]?.first
                    // The size slot shows the reason instead. Clone apps get their own message,
                    // and every other blocked item, including a zero-size APK, gets the
                    // incompatible message.
                    binding.apkSize.text = if (bindingItem.isClone) {
                        itemView.context.getString(R.string.cannot_migrate_clone_app)
                    } else {
                        itemView.context.getString(R.string.cannot_migrate_incompatible)
                    }
                    binding.appIcon.setImageDrawable(iconMap[bindingItem.id]?.second)
                }
            }
        }
    }
}
