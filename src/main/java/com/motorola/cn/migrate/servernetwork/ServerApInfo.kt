/*
 * Holds a server access point's type, SSID, passphrase, device name, security type, port (0 by
 * default) and a fingerprint that can be set later. Each companion key string equals one
 * property's name.
 */
package com.motorola.cn.migrate.servernetwork

data class ServerApInfo(
    val apType: Int,
    val ssid: String?,
    val passphrase: String?,
    val deviceName: String?,
    val secType: Int,
    val port: Int = 0,
    var fingerprint: String? = null
) {
    companion object {
        const val AP_TYPE = "apType"
        const val SSID = "ssid"
        const val PWD = "passphrase"
        const val DEVICE_NAME = "deviceName"
        const val PORT = "port"
        const val SEC_TYPE = "secType"
        const val FP = "fingerprint"
    }
}
