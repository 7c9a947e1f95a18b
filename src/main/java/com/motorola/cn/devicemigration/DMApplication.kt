/*
 * Application subclass that logs its startup and registers one ARouter provider route in code. It
 * also restarts a given service by stopping it and then starting it again. It extends
 * UniversalApp, and each override calls super before doing its own work.
 */
package com.motorola.cn.devicemigration

import android.app.Service
import android.content.Intent
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.motorola.cn.devicemigration.router.IconLibProviderImpl
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.UniversalApp

class DMApplication : UniversalApp() {
    companion object {
        const val TAG: String = "DMApplication"
    }

    override fun onCreate() {
        super.onCreate()
        DMLog.i(TAG, "onCreate DMApplication")
        // No annotation processing here: the route @Route names is registered by hand.
        ARouter.getInstance().addRouteGroup { atlas ->
            atlas["/appRouter/IconLibProvider"] = RouteMeta.build(RouteType.PROVIDER,
                IconLibProviderImpl::class.java, "/appRouter/IconLibProvider", "appRouter", -1, Int.MIN_VALUE)
        }
    }

    override fun initService(whichService: Class<out Service>) {
        // stopService runs before startService, so a running started instance is stopped and a new
        // start request follows it.
        stopService(Intent(INSTANCE, whichService))
        startService(Intent(INSTANCE, whichService))
    }

    override fun release(who: String) {
        // Logs which caller asked for the release after the base class has handled it.
        super.release(who)
        DMLog.i(TAG, "$who: requesting release DMApplication")
    }
}
