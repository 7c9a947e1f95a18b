/*
 * Holds the session values read from a sign-in response's headers.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

data class SignAppleResult(var sessionToken: String, var sessionId: String, var accountCountry: String, var scnt: String)
