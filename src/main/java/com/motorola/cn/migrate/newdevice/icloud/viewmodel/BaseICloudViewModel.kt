/*
 * Shared base for the iCloud view models, giving them the service context singleton, fetched
 * lazily, and the manager's HTTP client.
 */
package com.motorola.cn.migrate.newdevice.icloud.viewmodel

import androidx.lifecycle.ViewModel

import com.motorola.cn.migrate.newdevice.icloud.ICloudManager
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext

import okhttp3.OkHttpClient

open class BaseICloudViewModel : ViewModel() {
    /**
     * Renaming the JVM getter avoids a signature clash with the explicit getMICloudContext
     * function below.
     */
    @get:JvmName("iCloudContext")
    protected val mICloudContext: ICloudServiceContext by lazy { ICloudServiceContext.getInstance() }
    protected fun getMICloudContext(): ICloudServiceContext = mICloudContext
    protected val httpClient: OkHttpClient = ICloudManager.getInstance().httpClient
}
