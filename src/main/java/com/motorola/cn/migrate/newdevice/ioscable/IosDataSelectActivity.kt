/*
 * Shows a checklist of data categories to copy from an iPhone, either over a cable or from iCloud,
 * and forwards the checked categories to the next screen. onCreate reads the source type and iOS
 * version from the intent and builds the rows: two header rows, then data rows. It then attaches a
 * RecyclerView adapter whose change callback enables or disables a Compose footer button. Pressing
 * that button runs a chain of checks: battery, a confirmation dialog, free space and, for apps,
 * network on the cable path; battery and Wi-Fi on the iCloud path. Every successful route passes
 * the checked categories as a JSON list and finishes this activity, while a USB detach broadcast
 * closes it through a dialog.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.ListContainerBinding
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudDataRestoreActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.myui.dialog.MotoAlertDialog

/**
 * Extends IosErrorHandlingActivity and relies on its onError, initFooterView, getActivityTitle and
 * releaseRes hooks, which this class calls or overrides.
 */
class IosDataSelectActivity : IosErrorHandlingActivity() {

    companion object {
        const val TAG = "IosDataSelect"
        const val FOOTER_NOT_TRANSLATABLE = 100
        /**
         * setComposeView acts on this value from the cable footer callback and ignores any other
         * value.
         */
        const val FOOTER_START_TRANSFER = 200

        /**
         * The L on the last factor makes the final multiplication Long: 15 * 1024 * 1024 is
         * 15,728,640 as an Int, then times 1024L gives 16,106,127,360, which would not fit in an
         * Int (max 2,147,483,647).
         */
        const val SIZE_15_GB = 15 * 1024 * 1024 * 1024L

        const val EXTRA_SOURCE_TYPE = "ios_source_type"
        const val EXTRA_IOS_VER = "ios_version"
        /**
         * Default for EXTRA_SOURCE_TYPE when the intent lacks it; any other value read from the
         * intent is kept as is.
         */
        const val SRC_TYPE_CABLE = 1
        const val SRC_TYPE_ICLOUD = 2

        /**
         * System settings are only offered for iOS versions below this one.
         */
        const val IOS_VERSION_NOT_SUPPORT_WIFI = 17.0

        /**
         * Intent key under which addExtra writes a JSON array of the checked categories' enum
         * names for every next screen.
         */
        const val EXTRA_SELECTED_TYPES = "ios_selected_types"
    }

    private lateinit var binding: ListContainerBinding
    private lateinit var mAdapter: SelectDataAdapter
    /**
     * Chooses both the category list built in initView and which footer setComposeView renders.
     */
    private var sourceType = SRC_TYPE_CABLE
    private var iosVer = ""
    private var isDoNotInstallApp = false
    /**
     * Holds every row shown, including the summary row at index 0 and the "deselect all" row at
     * index 1. The same list is handed to SelectDataAdapter and read back by the footer callback,
     * addExtra and the restore checks, so row order and isChecked values are shared.
     */
    private val selectedCategory = arrayListOf<IosDataTypeItem>()
    /**
     * Null until the base class calls initFooterView; the adapter callback skips the footer update
     * while it is null.
     */
    private var footerCompose: ComposeView? = null

    /**
     * Reacts to any USB device detach that carries a device extra, not only to one particular
     * device, and ends the selection through showUsbDisconnectedDialog.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (UsbManager.ACTION_USB_DEVICE_DETACHED == intent.action) {
                val device: UsbDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                }
                if (device != null) {
                    DMLog.d(TAG, "USB detached during selection → show dialog")
                    showUsbDisconnectedDialog()
                }
            }
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. The callback ignores the result code and always starts the iCloud
     * transfer when the launched screen returns.
     */
    private val iCloudActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        startICloudTransfer()
    }

    private fun registerUsbReceiver() {
        val filter = IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // Called at the end of onCreate; unregisterUsbReceiver in onDestroy removes it.
        registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED)
    }

    private fun unregisterUsbReceiver() {
        try {
            unregisterReceiver(usbReceiver)
        } catch (e: IllegalArgumentException) {
            // ignore if not registered
        }
    }

    /**
     * Not cancelable, so the confirm button is the only way out, and dismissing the dialog
     * finishes the activity.
     */
    private fun showUsbDisconnectedDialog() {
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.cable_device_disconnected_dialog_title)
        builder.setMessage(R.string.cable_device_disconnected_dialog_message)
        builder.setPositiveButton(R.string.confirm, null)
        builder.setOnDismissListener {
            finish()
        }
        builder.setCancelable(false)
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The extras are parsed before initView, because initView selects the category list from
        // sourceType and initCableCategories parses iosVer.
        intent?.also {
            sourceType = it.getIntExtra(EXTRA_SOURCE_TYPE, SRC_TYPE_CABLE)
            // A missing extra becomes "", and splitting "" yields one empty element, so iosVer
            // becomes "0". A version with no dot, such as "17", is kept as is. "17.2.1" becomes
            // "17.2", keeping only major and minor so the value parses as a float.
            val version = it.getStringExtra(EXTRA_IOS_VER) ?: ""
            val tmp = version.split(".")
            if (tmp.size < 2) {
                iosVer = tmp[0].ifEmpty { "0" }
            } else if (tmp.size >= 2) {
                iosVer = tmp[0] + "." + tmp[1]
            }
        }

        super.onCreate(savedInstanceState)
        binding = ListContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        registerUsbReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; the catch below keeps a second or missing registration from
        // crashing teardown.
        unregisterUsbReceiver()
    }

    override fun getActivityTitle(): String {
        return getString(R.string.cable_choose_data)
    }

    override fun releaseRes() {
        DMLog.d(TAG, "Release...")
    }

    private fun initView() {
        binding.chooseList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        when (sourceType) {
            SRC_TYPE_CABLE -> initCableCategories()
            SRC_TYPE_ICLOUD -> initIcloudCategories()
        }
        val desRes = if (sourceType == SRC_TYPE_CABLE) {
            R.string.cable_choose_data_desc
        } else {
            R.string.icloud_choose_data_summary
        }
        // The callback recomputes the footer state from the data rows only. Example: if contacts
        // is the only checked data row and the user unchecks it, any() returns false and the
        // footer is re-rendered with a disabled button.
        mAdapter = SelectDataAdapter(selectedCategory, desRes) {
            // the first two rows are the summary and the "deselect all" entry
            selectedCategory.subList(2, selectedCategory.size).any { item ->
                item.isChecked
            }.also { enabled ->
                footerCompose?.let { composeView ->
                    setComposeView(composeView, enabled)
                }
            }
        }
        (binding.chooseList.itemAnimator as DefaultItemAnimator).also {
            // Turns off the default cross-fade so a changed row is rebound in place.
            it.supportsChangeAnimations = false
        }
        binding.chooseList.adapter = mAdapter
    }

    /**
     * The footer starts enabled, before the adapter callback has run even once.
     */
    override fun initFooterView(): View {
        return ComposeView(this).also { composeView ->
            footerCompose = composeView
            setComposeView(composeView, true)
        }
    }

    /**
     * Confirming sets the userIsCanceled flag on the shared ICloudServiceContext for both source
     * types, then finishes; cancel only closes the dialog.
     */
    override fun onBackPressed() {
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.confirm_cable_exit)
        builder.setMessage(R.string.confirm_cable_exit_msg)
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog?.dismiss()
        }
        builder.setPositiveButton(R.string.confirm) { _, _ ->
            ICloudServiceContext.getInstance().userIsCanceled = true
            finish()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Each call replaces the ComposeView's whole content, which is how the enabled state reaches
     * the footer. The iCloud footer ignores the value its callback receives.
     */
    private fun setComposeView(composeView: ComposeView, isBtnEnabled: Boolean) =
        composeView.setContent {
            when (sourceType) {
                SRC_TYPE_CABLE -> {
                    CableDataSelectFooter(isBtnEnabled) {
                        if (it == FOOTER_START_TRANSFER) {
                            cableFooterAction()
                        }
                    }
                }

                SRC_TYPE_ICLOUD -> {
                    ICloudDataSelectFooter(isBtnEnabled) {
                        icloudFooterAction()
                    }
                }
            }
        }

    /**
     * Step one of the cable path: if the battery check fails, error code 10010 goes to the
     * inherited onError and no reminder is shown.
     */
    private fun cableFooterAction() {
        if (!CommonUtils.isBatteryAllowIosTransfer(this)) {
            onError(10010)
            return
        }

        showBatteryNotice()
    }

    /**
     * Step two: only "confirm and continue" moves on to actionIfBatterySufficient, and cancel
     * leaves the user on this screen.
     */
    private fun showBatteryNotice() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.important_reminder))
        builder.setMessage(getString(R.string.important_reminder_desc))
        builder.setPositiveButton(getString(R.string.confirm_and_continue)) { _, _ ->
           actionIfBatterySufficient()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Step three. Checks run in order: free space, then whether APKS is checked, then network.
     * Only when apps are checked and a network is available does the flow go to
     * CableAppSelectActivity instead of CableRestoreActivity.
     */
    private fun actionIfBatterySufficient() {
        // Before starting to restore, check the available space.
        if (SystemUtils.getAvailableSpace() < SIZE_15_GB) {
            // Stops with error code 105 from the inherited onError; no screen is opened.
            onError(105)
            return
        }

        // no apps selected: start to restore.
        if (selectedCategory.none {
                it.category == FileCategory.APKS && it.isChecked
        }) {
            startCableRestore()
            return
        }

        // apps are selected: app selection needs a network connection.
        if (hasNetwork()) {
            // The selected categories, APKS included, are forwarded to CableAppSelectActivity, and
            // this activity finishes.
            val intent = Intent(this, CableAppSelectActivity::class.java)
            addExtra(intent)
            startActivity(intent)
            finish()
        } else {
            // no network: show a dialog
            MotoAlertDialog.Builder(this).also {
                // This dialog is cancelable; opening network settings keeps this activity open, so
                // the user must press the footer again afterwards.
                it.setTitle(R.string.no_network)
                it.setMessage(R.string.no_network_desc)
                // no network dialog: settings panel
                it.setNegativeButton(R.string.connect_network) {
                        _, _ ->
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
                // no network dialog: restore without installing apps
                it.setPositiveButton(R.string.don_not_install) {
                        _, _ ->
                    isDoNotInstallApp = true
                    startCableRestore()
                }
            }.show()
        }
    }

    /**
     * Example: with APKS as the only checked row and isDoNotInstallApp true, CommonUtils.finishAll
     * runs. With APKS and contacts checked, CableRestoreActivity opens and both names are sent,
     * APKS included.
     */
    private fun startCableRestore() {
        // only apps were selected and the user chose not to install them: nothing to restore
        var selected = selectedCategory.filter {
            it.isChecked
        }
        if (selected.size == 1 &&
            selected[0].category == FileCategory.APKS &&
            isDoNotInstallApp) {
            CommonUtils.finishAll()
            return
        }

        // next page: ready to restore with others
        val intent = Intent(this, CableRestoreActivity::class.java)
        addExtra(intent)
        startActivity(intent)
        finish()
    }

    /**
     * True when the active network reports any capabilities; the transport type is not checked.
     */
    private fun hasNetwork(): Boolean {
        val connectivityManager = getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) != null
    }

    /**
     * True only when the active network has Wi-Fi transport. Null capabilities make the safe-call
     * yield null, and null == true is false.
     */
    private fun hasConnectWifi(): Boolean {
        val connectivityManager = getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(
            connectivityManager.activeNetwork)
        return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    /**
     * iCloud path: the low battery check blocks with a dialog that only dismisses. Without Wi-Fi
     * the user is asked first, and otherwise the transfer starts at once.
     */
    private fun icloudFooterAction() {
        if (!CommonUtils.isBatteryAllowTransfer(this)) {
            lowBatteryNotice(
                R.string.dialog_notice_low_battery_title, R.string.dialog_notice_low_battery_message
            )
            return
        }
        if (!hasConnectWifi()) {
            useWifiNotice()
            return
        }
        startICloudTransfer()
    }

    /**
     * Both texts are string resource IDs; the single button only closes the dialog, and the
     * activity stays open.
     */
    private fun lowBatteryNotice(title: Int, message: Int) {
        val builder = MotoAlertDialog.Builder(this).apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton(
                getString(R.string.dialog_notice_low_battery_button)) { dialog, _ ->
                dialog?.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Both buttons end in startICloudTransfer: the positive one after the Wi-Fi settings screen
     * returns, and the negative one right away, even without Wi-Fi.
     */
    private fun useWifiNotice() {
        val builder = MotoAlertDialog.Builder(this)
        builder.setTitle(R.string.icloud_use_wifi_notice_dialog_title)
        builder.setMessage(R.string.icloud_use_wifi_notice_dialog_message)
        // Opens the system Wi-Fi settings; the transfer starts once the user comes back.
        builder.setPositiveButton(
            getString(R.string.icloud_use_wifi_notice_dialog_positive_button)) { dialog, _ ->
            dialog?.dismiss()
            iCloudActivityResultLauncher.launch(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        builder.setNegativeButton(
            getString(R.string.icloud_use_wifi_notice_dialog_negative_button)) { dialog, _ ->
            dialog?.dismiss()
            startICloudTransfer()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Unlike the cable screens, ICloudDataRestoreActivity also gets EXTRA_SOURCE_TYPE set to
     * SRC_TYPE_ICLOUD.
     */
    private fun startICloudTransfer() {
        val intent = Intent(this, ICloudDataRestoreActivity::class.java)
        intent.putExtra(EXTRA_SOURCE_TYPE, SRC_TYPE_ICLOUD)
        addExtra(intent)
        startActivity(intent)
        finish()
    }

    /**
     * Example: with contacts and images checked on the cable list, the extra is
     * ["IOS_CONTACT","IOS_IMAGE"]. Header rows would appear as "UNKNOWN" if they were checked.
     */
    private fun addExtra(intent: Intent) {
        val selectedCategories = selectedCategory.filter { it.isChecked }
        val selected = selectedCategories.map { it.category.name }
        intent.putExtra(EXTRA_SELECTED_TYPES, Gson().toJson(selected))
    }

    /**
     * The order added here is the on-screen order. The first two rows must stay the summary and
     * "deselect all" rows, because the adapter callback skips exactly two rows.
     */
    private fun initCableCategories() {
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.cable_choose_data_desc), R.drawable.ic_placeholder, FileCategory.UNKNOWN
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.deselect_all), R.drawable.ic_placeholder, FileCategory.UNKNOWN
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_contacts), R.drawable.ic_contact, FileCategory.IOS_CONTACT
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_sms), R.drawable.ic_message, FileCategory.IOS_MESSAGE
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_apps), R.drawable.ic_application, FileCategory.APKS
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_calendar),
                R.drawable.ic_calendar,
                FileCategory.IOS_CALENDAR
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_bookmark),
                R.drawable.ic_bookmark,
                FileCategory.IOS_BOOKMARK
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_clock), R.drawable.ic_clock, FileCategory.IOS_ALARM
            )
        )
        // onCreate sets iosVer to "0" for a missing extra and keeps a version with no dot as is,
        // so iosVer parses as a float. Example: "16.7" gives 16.7 < 17.0, so the settings row is added.
        if (iosVer.toFloat() < IOS_VERSION_NOT_SUPPORT_WIFI) {
            selectedCategory.add(
                IosDataTypeItem(
                    getString(R.string.category_sys_settings),
                    R.drawable.ic_setting,
                    FileCategory.SETTINGS,
                )
            )
        }

        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_wallpaper),
                R.drawable.ic_personalize,
                FileCategory.IOS_WALLPAPER
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_image), R.drawable.ic_gallery, FileCategory.IOS_IMAGE
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_video), R.drawable.ic_video, FileCategory.IOS_VIDEO
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_audio), R.drawable.ic_audio, FileCategory.IOS_AUDIO
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_documents),
                R.drawable.ic_documents,
                FileCategory.IOS_DOC
            )
        )
    }

    /**
     * Uses the same two header rows as the cable list but offers fewer categories and no
     * version-dependent settings row. Documents use FileCategory.DOCUMENTS here rather than
     * IOS_DOC.
     */
    private fun initIcloudCategories() {
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.icloud_choose_data_summary), R.drawable.ic_placeholder, FileCategory.UNKNOWN
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.deselect_all), R.drawable.ic_placeholder, FileCategory.UNKNOWN
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_contacts), R.drawable.ic_contact, FileCategory.IOS_CONTACT
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_calendar),
                R.drawable.ic_calendar,
                FileCategory.IOS_CALENDAR
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_image), R.drawable.ic_gallery, FileCategory.IOS_IMAGE
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_video), R.drawable.ic_video, FileCategory.IOS_VIDEO
            )
        )
        selectedCategory.add(
            IosDataTypeItem(
                getString(R.string.category_documents),
                R.drawable.ic_documents,
                FileCategory.DOCUMENTS
            )
        )
    }
}
