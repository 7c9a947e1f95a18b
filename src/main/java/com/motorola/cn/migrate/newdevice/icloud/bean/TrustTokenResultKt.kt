/*
 * Builds a TrustTokenResult from OkHttp response headers. It reads the same session headers as
 * createSignAppleResult plus the trust token, and any missing header becomes an empty string.
 */
@file:JvmName("TrustTokenResultKt")

package com.motorola.cn.migrate.newdevice.icloud.bean

import okhttp3.Headers

fun createTrustTokenResult(headers: Headers): TrustTokenResult{
    val sessionToken = headers["X-Apple-Session-Token"]?: headers["X-Apple-Repair-Session-Token"]?: ""
    val sessionId = headers["X-Apple-ID-Session-Id"] ?: ""
    val accountCountry = headers["X-Apple-ID-Account-Country"] ?: ""
    val scnt = headers["scnt"] ?: ""
    val trustToken = headers["X-Apple-TwoSV-Trust-Token"] ?: ""

    return TrustTokenResult(sessionToken, sessionId, accountCountry, scnt, trustToken)
}
