/*
 * Holds a single USB connection to an attached device and runs a native daemon on its file
 * descriptor. startDaemon opens the device, marks the manager as in use and then waits on an IO
 * thread inside the native call. Once that call returns, the connection is closed and the manager
 * can be started again. The inited flag guards these steps, so a second start is refused and stop
 * or release act only while a connection is open.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Process
import com.motorola.cn.migrate.universal.DMLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UsbMuxManager {
    private const val TAG = "UsbMuxManager"
    private lateinit var usbManager: UsbManager
    private lateinit var usbDevice: UsbDevice
    private lateinit var usbDeviceConnection: UsbDeviceConnection
    /**
     * Set on the caller's thread and cleared on an IO thread by releaseRes, so it is volatile to
     * keep those writes visible to stopDaemon and later starts.
     */
    @Volatile
    private var inited = false

    suspend fun startDaemon(usbManager: UsbManager, usbDevice: UsbDevice) {
        if (inited) {
            DMLog.e(TAG, "State is illegal.")
            return
        }

        this.usbManager = usbManager
        this.usbDevice = usbDevice
        // openDevice returns null when the device cannot be opened, and the start is then
        // abandoned.
        usbDeviceConnection = usbManager.openDevice(usbDevice) ?: run {
            DMLog.e(TAG, "Fail to open device.")
            return
        }
        inited = true

        // Runs the native daemon until it stops, then releases the connection
        withContext(Dispatchers.IO) {
            DMLog.d(TAG, "Connection file descriptor: " + usbDeviceConnection.fileDescriptor)
            DMLog.d(TAG, "Uid: " + Process.myUid())
            // Calls the Int overload declared external below, which is implemented in native code,
            // passing it the raw connection descriptor.
            val ret = UsbMuxManager.startDaemon(usbDeviceConnection.fileDescriptor)
            if (ret < 0) {
                DMLog.e(TAG, "Fail to start daemon: $ret")
            } else {
                DMLog.d(TAG, "daemon is stopped")
            }
            releaseRes()
        }
    }

    fun stopDaemon(usbDevice: UsbDevice?) {
        // The device is compared by equality with the one given to startDaemon, so a null or
        // different device is ignored.
        if (!inited || usbDevice != this.usbDevice) {
            DMLog.e(TAG, "Not inited. May something is wrong.")
            return
        }

        stopDaemon()
    }

    external fun startDaemon(fd: Int): Int
    external fun stopDaemon()

    fun destroy() {
        releaseRes()
    }

    private fun releaseRes() {
        DMLog.i(TAG, "Release resource")
        // The guard keeps a second release from closing the connection twice, and keeps destroy
        // from touching the connection before any start.
        if (inited) {
            usbDeviceConnection.close()
            inited = false
        }
    }
}
