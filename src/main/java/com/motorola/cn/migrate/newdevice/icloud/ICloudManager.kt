/*
 * Owns the OkHttp clients for iCloud requests and the cookie store behind them, exposed as one
 * lazily created instance. Both clients run the header interceptor, then the interceptors of a
 * client from NetUtil, then a logger, and share one cookie map, so a cookie set through one client
 * is sent by the other. clearAllCookie resets that state for both.
 */
package com.motorola.cn.migrate.newdevice.icloud

import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.NetUtil
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class ICloudManager {
    // OkHttpClient global management
    var cookieMap: HashMap<String, Cookie> = HashMap()

    /**
     * Application interceptors run in the order added, so the logger sees the url and headers
     * after HeaderInterceptor has rewritten them.
     */
    val httpClient: OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .apply { NetUtil.newHttpClient().interceptors.forEach { addInterceptor(it) } }
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .cookieJar(object: CookieJar{
                // Returns each stored cookie whose domain, path and secure flag fit the url; an
                // empty list sends no Cookie header.
                override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
                    val cookies = mutableListOf<Cookie>()
                    cookieMap.entries.forEach {
                        if (it.value.matches(url)) {
                            cookies.add(it.value)
                        }
                    }
                    return cookies
                }

                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    cookies.forEach { cookie ->
                        cookieMap[cookie.name] = cookie
                    }
                }

            })
            .build()
    // Same as httpClient, but without logging and sharing the same cookies
    val downloadHttpClient: OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .apply { NetUtil.newHttpClient().interceptors.forEach { addInterceptor(it) } }
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .cookieJar(object: CookieJar {
                override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
                    val cookies = mutableListOf<Cookie>()
                    cookieMap.entries.forEach {
                        if (it.value.matches(url)) {
                            cookies.add(it.value)
                        }
                    }
                    return cookies
                }

                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    cookies.forEach { cookie ->
                        cookieMap[cookie.name] = cookie
                    }
                }

            })
            .build()




    companion object {
        const val TAG = "ICloudManager"

        /**
         * Lazily created single instance of [ICloudManager].
         */
        @get:JvmName("sharedInstance")
        private val instance: ICloudManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ICloudManager()
        }

        fun getInstance(): ICloudManager = instance
    }


    fun clearAllCookie(){
        cookieMap.clear()
    }

    fun getWebAuthValidateToken(): String{
        // Returns an empty string when the cookie is absent or holds no t= marker. Example: a
        // value of v=1:t=AB12 followed by a double quote yields AB12, the text between t= and the
        // next quote; with no closing quote the rest of the value is taken.
        val webAuthToken = cookieMap["X-APPLE-WEBAUTH-VALIDATE"] ?: return ""
        val token = webAuthToken.value
        var resultToken = ""
        val sub = "t="
        val tokenIndex = token.indexOf(sub)
        if(token.isNotEmpty() && tokenIndex != -1){
            val lastIndex = token.indexOf('"', tokenIndex + sub.length)
            resultToken = if(lastIndex < 0){
                token.substring(tokenIndex + sub.length)
            }else{
                token.substring(tokenIndex + sub.length, lastIndex)
            }
        }
        // Logs only the length so the token itself stays out of the log.
        DMLog.i(TAG, "parseWebAuthToken[length=${resultToken.length}]")
        return resultToken
    }

}
