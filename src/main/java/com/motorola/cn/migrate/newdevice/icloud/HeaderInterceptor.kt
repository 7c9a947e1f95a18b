/*
 * Adds locale headers to outgoing requests and adjusts the host for the build region before
 * passing them on; header values are read from ICloudConstant on every call, so changes to LOCAL
 * or LANGUAGE apply to the next request.
 */
package com.motorola.cn.migrate.newdevice.icloud

import com.motorola.cn.migrate.universal.SystemUtils
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()

        val local = ICloudConstant.LOCAL
        val language = ICloudConstant.LANGUAGE

        val headersBuilder = request.headers.newBuilder()

        // Only requests to the Apple auth host get the locale header.
        if(url.length > 0 && url.contains("idmsa.apple.com")){
            headersBuilder.add("X-Apple-Locale" , local)
        }

        if(url.length > 0 ){
            headersBuilder.add("Accept-Language" , language)
        }

        // Outside PRC builds, strip ".cn" from the url
        val newUrl = if (SystemUtils.isMotoPRC()) {
            url
        } else {
            url.replace(".cn", "")
        }
        val newRequest =
            request.newBuilder().headers(headersBuilder.build())
                .url(newUrl).build()

        return chain.proceed(newRequest)
    }
}
