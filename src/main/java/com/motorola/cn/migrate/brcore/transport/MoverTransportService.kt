/*
 * Android bound service that hands the system a backup transport binder. onCreate builds one
 * MoverBackupTransport with this service as its context and keeps it for the life of the service.
 * onBind then asks that transport for its binder, and the Service lifecycle runs onCreate before
 * any bind.
 */
package com.motorola.cn.migrate.brcore.transport

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.motorola.cn.migrate.universal.DMLog

class MoverTransportService : Service() {
    private var mBackupTransport: MoverBackupTransport? = null

    override fun onCreate() {
        super.onCreate()
        DMLog.d(TAG, "MoverTransportService onCreate")
        mBackupTransport = MoverBackupTransport(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        DMLog.d(TAG, "MoverTransportService onBind")
        // Returns null if the transport was never created; each bind asks the single transport
        // built in onCreate.
        return mBackupTransport?.getBinder()
    }

    override fun onDestroy() {
        super.onDestroy()
        DMLog.d(TAG, "MoverTransportService onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DMLog.d(TAG, "MoverTransportService onStartCommand action: ${intent?.action}")
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        private const val TAG = "MoverTransportService"
    }
}
