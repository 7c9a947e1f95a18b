/*
 * Builds a SignAppleResult from OkHttp response headers; the session token falls back to the
 * repair session token, and any header still missing becomes an empty string.
 */
@file:JvmName("SignAppleResultKt")

package com.motorola.cn.migrate.newdevice.icloud.bean

import okhttp3.Headers

fun createSignAppleResult(headers: Headers): SignAppleResult{
    val sessionToken = headers["X-Apple-Session-Token"]?: headers["X-Apple-Repair-Session-Token"]?: ""
    val sessionId = headers["X-Apple-ID-Session-Id"] ?: ""
    val accountCountry = headers["X-Apple-ID-Account-Country"] ?: ""
    val scnt = headers["scnt"] ?: ""

    return SignAppleResult(sessionToken, sessionId, accountCountry, scnt)
}
