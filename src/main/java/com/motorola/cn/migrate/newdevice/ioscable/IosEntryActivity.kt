/*
 * Entry screen for a cable transfer from an iOS device. It watches USB attach and detach
 * broadcasts plus its own permission-result broadcast, asks for permission on each device, and
 * once permission is held starts the usbmux daemon through UsbMuxManager and opens
 * CableConnectedActivity. isReadyToRequest is set in onCreate and onResume and cleared in onPause,
 * so permission dialogs are only requested while the screen is active. mUsbDevice keeps the last
 * device that had permission, and detach uses it to stop the daemon. The footer offers two other
 * routes: a QR code screen or iCloud.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.ActivityIosEntryBinding
import com.motorola.cn.migrate.newdevice.icloud.activity.ICloudActivity
import com.motorola.cn.migrate.newdevice.userguide.ShowQrActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.DMLog
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IosEntryActivity : BaseActivity() {

    companion object {
        const val TAG = "IosEntryActivity"
        const val ACTION_USB_PERMISSION = "com.motorola.usbmuxd.USB_PERMISSION"
    }

    private lateinit var binding: ActivityIosEntryBinding
    private lateinit var mUsbManager: UsbManager
    private var mUsbDevice: UsbDevice? = null
    private var isReadyToRequest = false

    /**
     * Runs when each instance is constructed, before onCreate, so the native library is loaded
     * before any daemon call.
     */
    init {
        System.loadLibrary("usbotg")
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this screen
     * exists.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            DMLog.d(TAG, "Receiver on action: $action")
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
                // From API 33 the typed getParcelableExtra is used; older releases fall back to
                // the untyped form.
                val device = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getParcelableExtra(
                        UsbManager.EXTRA_DEVICE,
                        UsbDevice::class.java
                    )
                } else {
                    intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                }
                if (device != null) {
                    checkUsbPermission(device)
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                val device = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getParcelableExtra(
                        UsbManager.EXTRA_DEVICE,
                        UsbDevice::class.java
                    )
                } else {
                    intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                }
                // Any detached device stops the daemon for mUsbDevice, whichever device actually
                // left.
                if (device != null) {
                    usbDetached()
                }
            } else if (ACTION_USB_PERMISSION == action) {
                // The result carried by the intent is not read; instead all attached devices are
                // rescanned, so a device that now has permission goes through checkUsbPermission
                // to usbAttached.
                synchronized(this) {
                    discoverUsbDevices()
                }
            }
        }
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        binding = ActivityIosEntryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        checkDirectory()
        register()
        mUsbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        // Set before the first scan so devices already plugged in at launch can be asked for
        // permission; onResume runs too late for this scan.
        isReadyToRequest = true
        discoverUsbDevices()
    }

    override fun onResume() {
        super.onResume()
        isReadyToRequest = true
    }

    override fun onPause() {
        super.onPause()
        isReadyToRequest = false
    }

    override fun onDestroy() {
        unregisterReceiver(usbReceiver)
        UsbMuxManager.destroy()
        if (mUsbDevice != null) {
            mUsbDevice = null
        }
        super.onDestroy()
    }

    private fun register() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_USB_PERMISSION)
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // The permission result arrives as a broadcast aimed at this package, so the receiver does
        // not need to be exported.
        registerReceiver(usbReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
    }

    private fun checkUsbPermission(device: UsbDevice) {
        DMLog.d(TAG, "checkUsbPermission")
        if (!mUsbManager.hasPermission(device)) {
            DMLog.d(TAG, "Do not have permission. Request it : $isReadyToRequest")
            // While paused no request is made, and onResume does not rescan, so such a device is
            // only picked up by a later attach or permission broadcast.
            if (isReadyToRequest) {
                val flag = PendingIntent.FLAG_IMMUTABLE
                // Request code 0 and the same action on each call, so the same broadcast
                // PendingIntent serves every device.
                val permissionIntent = PendingIntent.getBroadcast(
                    this, 0, Intent(
                        ACTION_USB_PERMISSION
                    ).setPackage(packageName), flag
                )
                mUsbManager.requestPermission(device, permissionIntent)
            }
        } else {
            DMLog.d(TAG, "Has permission.")
            usbAttached(device)
        }
    }

    private fun discoverUsbDevices() {
        DMLog.d(TAG, "discoverUsbDevices")
        val deviceList = mUsbManager.deviceList
        for (device in deviceList.values) {
            DMLog.d(TAG, "device name: ${device.deviceName}")
            checkUsbPermission(device)
        }
    }

    private fun usbAttached(device: UsbDevice) {
        mUsbDevice = device
        DMLog.d(TAG, "UsbAttached, Start daemon")
        // The two coroutines run independently: the next screen opens after a fixed 1000 ms
        // whether or not startDaemon has returned. Both are bound to lifecycleScope and are
        // cancelled if this activity is destroyed.
        lifecycleScope.launch {
            UsbMuxManager.startDaemon(mUsbManager, mUsbDevice!!)
        }
        lifecycleScope.launch {
            delay(1000L)
            startActivity(
                Intent(
                    this@IosEntryActivity,
                    CableConnectedActivity::class.java
                )
            )
        }
    }

    private fun usbDetached() {
        DMLog.i(TAG, "usbDetached")
        // mUsbDevice is still null here if no device ever reached usbAttached.
        UsbMuxManager.stopDaemon(mUsbDevice)
    }

    /**
     * Creates the "run" and "lib" folders directly under filesDir with a single-level mkdir;
     * onCreate calls it before any device can reach the daemon.
     */
    private fun checkDirectory() {
        val root = filesDir
        val usbmuxdDir = File(root, "run")
        if (!usbmuxdDir.exists()) {
            DMLog.d(TAG, "run does not exist")
            usbmuxdDir.mkdir()
        }
        val tmpDir = File(root, "lib")
        if (!tmpDir.exists()) {
            DMLog.d(TAG, "lib does not exist")
            tmpDir.mkdir()
        }
    }

    override fun initFooterView(): View {
        return ComposeView(this).apply {
            setContent {
                // Footer id 1 opens the QR screen with old_device_type 300, id 2 opens iCloud, and
                // both close this screen; any other id is ignored.
                IosGuidePageFooter { id ->
                    when (id) {
                        1 -> {
                            startActivity(Intent(this@IosEntryActivity, ShowQrActivity::class.java).apply {
                                putExtra("old_device_type", 300)
                            })
                            finish()
                        }

                        2 -> {
                            startActivity(Intent(this@IosEntryActivity, ICloudActivity::class.java))
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun getActivityTitle(): String = getString(R.string.start_connect)
}
