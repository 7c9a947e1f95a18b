/*
 * Lists settings that could not be applied on this device, one row per SettingsNotAppliedPOJO.
 * Each row looks up its icon and title in two maps keyed by SettingsCategory enum names, so a
 * POJO's category string must hold such a name to match. submitData fills the list, RecyclerView
 * binds rows through SettingsVH.onBind, and tapping a row's tail icon opens a MotoAlertDialog
 * titled with the reason that getFailedReason picks from the entry's error type.
 */
package com.motorola.cn.migrate.newdevice.report

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.motorola.cn.migrate.brcore.settings.SettingsCategory
import com.motorola.cn.migrate.brcore.settings.SettingsNotAppliedPOJO
import com.motorola.cn.migrate.newdevice.databinding.FailedSettingsItemBinding
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.myui.dialog.MotoAlertDialog

class FailedSettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList = ArrayList<SettingsNotAppliedPOJO>()
    /**
     * Maps a category name to its display string, keyed by the enum's name; for example, WIFI_INFO
     * maps to settings_wlan. Both maps hold the same nine keys.
     */
    private val categoryNameMap = hashMapOf(
        SettingsCategory.LAUNCHER.name to R.string.settings_launcher,
        SettingsCategory.RINGTONE.name to R.string.settings_ringtone,
        SettingsCategory.VOLUME.name to R.string.settings_volume,
        SettingsCategory.HOME_WALLPAPER.name to R.string.settings_desktop_wallpaper,
        SettingsCategory.LOCK_WALLPAPER.name to R.string.settings_lockscreen_wallpaper,
        SettingsCategory.FONT_SIZE.name to R.string.settings_font_scale,
        SettingsCategory.DISPLAY_SIZE.name to R.string.settings_display_size,
        SettingsCategory.WIFI_INFO.name to R.string.settings_wlan,
        SettingsCategory.PKB.name to R.string.moto_pkb_name,
    )

    /**
     * Drawable for each category, using the same keys as categoryNameMap; PKB uses the generic
     * ic_setting drawable.
     */
    private val categoryIconMap = hashMapOf(
        SettingsCategory.LAUNCHER.name to R.drawable.ic_launcher_app,
        SettingsCategory.RINGTONE.name to R.drawable.ic_icon_ring,
        SettingsCategory.VOLUME.name to R.drawable.ic_icon_volume,
        SettingsCategory.HOME_WALLPAPER.name to R.drawable.ic_icon_wallpaper_home,
        SettingsCategory.LOCK_WALLPAPER.name to R.drawable.ic_icon_wallpaper_lock,
        SettingsCategory.FONT_SIZE.name to R.drawable.ic_icon_font,
        SettingsCategory.DISPLAY_SIZE.name to R.drawable.ic_icon_display,
        SettingsCategory.WIFI_INFO.name to R.drawable.ic_icon_wlan,
        SettingsCategory.PKB.name to R.drawable.ic_setting,
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemBinding = FailedSettingsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SettingsVH(itemBinding)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettingsVH).onBind(dataList[position])
    }

    /**
     * Clears the list and then copies the given entries, so the adapter keeps its own list, and
     * later additions or removals in the caller's list do not reach it.
     */
    fun submitData(data: List<SettingsNotAppliedPOJO>) {
        dataList.clear()
        dataList.addAll(data)
    }

    inner class SettingsVH(private val itemBinding: FailedSettingsItemBinding): RecyclerView.ViewHolder(itemBinding.root) {

        fun onBind(settingsState: SettingsNotAppliedPOJO) {
            // A category missing from the map yields null, and the icon view then keeps whatever
            // it showed before.
            val iconRes = categoryIconMap[settingsState.category]
            if (iconRes != null) {
                itemBinding.settingsHeaderIcon.setImageResource(iconRes)
            }

            // Same lookup for the title; an unknown category leaves the title text unchanged.
            val resId = categoryNameMap[settingsState.category]
            if (resId != null) {
                itemBinding.settingsItemTitle.text = itemView.context.resources.getString(resId)
            }

            itemBinding.settingsTailIcon.setOnClickListener {
                var failedReason = getFailedReason(itemView.context, settingsState.errorType)
                val builder = MotoAlertDialog.Builder(itemView.context)
                // The reason becomes the dialog's title and no message is set, unlike the media
                // report dialog, which puts the reason in the message.
                builder.setTitle(failedReason)
                // got_it is taken from the newdevice module's R by its full name, because the R
                // imported in this file is the universal module's.
                builder.setPositiveButton(itemView.context.getString(com.motorola.cn.migrate.newdevice.R.string.got_it)) {di,_ ->
                    di?.dismiss()
                }
                builder.create().show()
            }
        }
    }

    /**
     * Compares the error code with each listed ErrorType value in turn and returns the string of
     * the first match; a code matching none of them gets settings_not_applicable. For example,
     * IS_SILENT_MODE gives cannot_apply_volume_settings, and NO_WIFI_PERM gives
     * failed_due_to_no_wifi_perm.
     */
    private fun getFailedReason(ctx: Context, errType: Int): String {
        return when {
            errType == ErrorType.PERMISSION_DENIED.value -> {
                ctx.getString(com.motorola.cn.migrate.newdevice.R.string.write_settings_no_perm)
            }
            errType == ErrorType.FILE_NOT_FOUND.value -> {
                ctx.getString(com.motorola.cn.migrate.newdevice.R.string.file_not_received)
            }
            errType == ErrorType.APPLY_FAILED.value -> {
                ctx.getString(com.motorola.cn.migrate.newdevice.R.string.data_migration_failed)
            }
            errType == ErrorType.IS_SILENT_MODE.value -> {
                ctx.getString(com.motorola.cn.migrate.newdevice.R.string.cannot_apply_volume_settings)
            }
            errType == ErrorType.NO_WIFI_PERM.value -> {
                ctx.getString(com.motorola.cn.migrate.newdevice.R.string.failed_due_to_no_wifi_perm)
            }
            errType == ErrorType.RINGTONE_NOT_SUPPORT.value -> {
                ctx.getString(com.motorola.cn.migrate.newdevice.R.string.failed_due_to_ringtone_not_support)
            }
            errType == ErrorType.NOT_HANDLED.value -> {
                ctx.getString(com.motorola.cn.migrate.newdevice.R.string.data_not_handled)
            }
            else -> {
                ctx.getString(com.motorola.cn.migrate.newdevice.R.string.settings_not_applicable)
            }
        }
    }
}
