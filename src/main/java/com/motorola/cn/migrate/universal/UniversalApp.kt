/*
 * Serves as the abstract Application base. onCreate sets up ARouter, creates two shared mutexes,
 * publishes the instance and a MotoPrefsAnalytics object through the companion, then calls
 * CommonUtils.createIdentifier. Subclasses supply initService and may extend release.
 */
package com.motorola.cn.migrate.universal

import android.app.Activity
import android.app.Application
import android.app.Service

import com.alibaba.android.arouter.launcher.ARouter
import com.motorola.cn.migrate.universal.checkin.MotoPrefsAnalytics

import kotlinx.coroutines.sync.Mutex

abstract class UniversalApp : Application() {

    val activityStack = ArrayList<Activity>()

    companion object {

        const val TAG = "UniversalApp"

        // These companion lateinit fields are set only in onCreate, and reading them earlier
        // throws UninitializedPropertyAccessException.
        lateinit var INSTANCE : UniversalApp
            private set

        lateinit var CHECK_IN : MotoPrefsAnalytics
            private set

        lateinit var MUTEX : Mutex

        lateinit var DATA_RESTORE_MUTEX : Mutex
    }

    override fun onCreate() {
        super.onCreate()
        DMLog.i(TAG, "onCreate UniversalApp")
        ARouter.init(this)
        MUTEX = Mutex()
        DATA_RESTORE_MUTEX = Mutex()
        INSTANCE = this
        CHECK_IN = MotoPrefsAnalytics()

        CommonUtils.createIdentifier()

    }

    abstract fun initService(whichService : Class<out Service>)

    open fun release(who : String) {
        DMLog.i(TAG, "$who: requesting release UniversalApp")
    }
}
