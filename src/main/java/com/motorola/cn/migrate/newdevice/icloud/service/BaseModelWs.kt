/*
 * Shared base for content services that holds the HTTP client, a lazily obtained service context,
 * and fetch counters that clear() resets.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import okhttp3.OkHttpClient

abstract class BaseModelWs(protected val httpClient: OkHttpClient) : ContentWs {
    protected val icloudContext by lazy { ICloudServiceContext.getInstance() }

    var isDataFetched = false
    var dataCount = 0
    var dataSize = 0L
    var transferSize = 0L

    override fun clear() {
        isDataFetched = false
        dataCount = 0
        dataSize = 0L
    }

    abstract val category: ICloudCategory
}
