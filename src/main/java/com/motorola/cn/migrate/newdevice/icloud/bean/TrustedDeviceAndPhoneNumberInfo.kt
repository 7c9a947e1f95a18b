/*
 * Holds trusted devices and phone numbers as raw JSON arrays, with flags and session values; every
 * field has a default, so it can be built with no arguments.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

import org.json.JSONArray

data class TrustedDeviceAndPhoneNumberInfo(var noTrustedDevices: Boolean = false,
                                           var trustedDevices: JSONArray? = null,
                                           var trustedPhoneNumbers: JSONArray? = null,
                                           var isfsaVerification: Boolean = false,
                                           var scnt: String = "",
                                           var sessionId: String = "",
)
