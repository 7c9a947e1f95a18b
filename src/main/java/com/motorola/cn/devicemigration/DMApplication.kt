package com.motorola.cn.devicemigration

import android.app.Service
import android.content.Intent
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp

class DMApplication : UniversalApp() {
    companion object {
        const val TAG: String = "DMApplication"
    }

    override fun onCreate() {
        super.onCreate()
        DMLog.i(TAG, "onCreate DMApplication")
    }

    /**
     * Stops any running instance first so the service always gets a fresh start.
     */
    override fun initService(whichService: Class<out Service>) {
        stopService(Intent(INSTANCE, whichService))
        startService(Intent(INSTANCE, whichService))
    }

    override fun release(who: String) {
        super.release(who)
        DMLog.i(TAG, "$who: requesting release DMApplication")
    }
}
