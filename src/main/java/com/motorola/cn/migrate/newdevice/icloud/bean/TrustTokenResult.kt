/*
 * Holds sign-in session header values plus the two-step trust token.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

data class TrustTokenResult(var sessionToken: String, var sessionId: String, var accountCountry: String, var scnt: String, var trustToken: String)
